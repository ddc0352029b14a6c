/*
 * The same icon-above-text button as MyButtomButton under another class name; it adds no behavior
 * of its own.
 */
package cn.com.selberel.efangtong.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页底部的标签按钮: 上面图标, 下面文字, 与底部工具栏按钮相同.
 */
public class MainButton extends MyButtomButton {

	public MainButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
