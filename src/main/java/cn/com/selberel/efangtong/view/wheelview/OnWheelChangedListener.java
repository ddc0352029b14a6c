package cn.com.selberel.efangtong.view.wheelview;

/**
 * 滚轮当前项改变时的回调.
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel 改变的滚轮
	 * @param oldValue 原来的项
	 * @param newValue 新的项
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
