/*
 * Gallery whose fling does not scroll by velocity; instead it sends one arrow-key press, so each
 * fling moves one item.
 */
package cn.com.selberel.efangtong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 大图画廊: 一次滑动只翻一张.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向左滑看下一张, 向右滑看上一张
		int keyCode = velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		// Returning true marks the fling as handled, so the default velocity scroll does not also
		// run.
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
