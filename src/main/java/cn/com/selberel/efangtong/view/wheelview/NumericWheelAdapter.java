package cn.com.selberel.efangtong.view.wheelview;

/**
 * 滚轮的数字项: 从 minValue 到 maxValue (都包含), 第 0 项为 minValue.
 */
public class NumericWheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	int getItemsCount() {
		return maxValue - minValue + 1;
	}

	String getItem(int index) {
		return String.valueOf(minValue + index);
	}
}
