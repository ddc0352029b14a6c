/*
 * Image view built in code with a preferred size. Measuring reports that size as limited by the
 * parent, and FIT_CENTER scales the picture inside it.
 */
package cn.com.selberel.efangtong.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 画廊里的大图: 按比例缩放到控件内居中显示. 给定的宽高是没有父控件限制时的大小.
 */
public class MyImageView extends ImageView {
	private int imageWidth;
	private int imageHeight;

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the given size under AT_MOST when it fits, takes the exact size under
		// EXACTLY, and caps at the limit otherwise; 800 wide with an AT_MOST 720 spec measures
		// 720.
		setMeasuredDimension(resolveSize(imageWidth, widthMeasureSpec), resolveSize(imageHeight, heightMeasureSpec));
	}
}
