/*
 * A vertical LinearLayout that builds its own icon and label children in the constructor. It
 * exposes setters that pass the image, text, color and size to those children. The layout is
 * clickable itself, so click listeners are set on it.
 */
package cn.com.selberel.efangtong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部工具栏按钮: 上面图标, 下面文字.
 */
public class MyButtomButton extends LinearLayout {
	private ImageView imageView;
	private TextView textView;

	public MyButtomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Clickable, so the whole button, not just a child, gets press and click events.
		setClickable(true);
		imageView = new ImageView(context);
		textView = new TextView(context);
		// The default label size is 12 sp; setTextSize replaces it with a raw pixel size that
		// density does not scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setGravity(Gravity.CENTER);
		addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}

	public void setTextViewText(String text) {
		textView.setText(text);
	}

	/** 文字颜色 (ARGB 颜色值) */
	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	/** 文字大小 (像素) */
	public void setTextSize(float px) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}
}
