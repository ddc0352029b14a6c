/*
 * Number wheel drawn entirely in onDraw from a NumericWheelAdapter, with the current item in a
 * shaded middle row and two items above and below it. Vertical drags in onTouchEvent move
 * currentItem one row per itemHeight through setCurrentItem. setCurrentItem wraps the index when
 * cyclic and clamps it otherwise, then notifies every listener and repaints. Set the adapter
 * before calling setCurrentItem, because setCurrentItem ignores calls while there is no adapter or
 * it is empty.
 */
package cn.com.selberel.efangtong.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的数字滚轮: 显示当前项和上下各两项, 上下拖动每过一行换一项.
 * 循环时越过两端从另一端接着走, 否则停在两端.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	/** 文字大小 (sp) */
	public int TEXT_SIZE = 24;

	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 换数据时当前项超出新的范围, 就改为最后一项 */
	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Only a too-large index is corrected: going from 31 items to 28 with item 30 selected
		// moves it to 27, and listeners hear of that change.
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	/** 显示在当前项后面的单位, 如 "年" */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() <= 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// The double modulo keeps negatives in range; with 12 items, -1 gives ((-1 % 12) + 12)
			// % 12 = 11 and 12 gives 0.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners fire only on a real change, so a drag held against a non-cyclic end sends
		// nothing.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners run on the calling thread in the order added, before the repaint is
			// requested.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float textSizePx() {
		return TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity;
	}

	private int itemHeight() {
		// Each row is twice the text size; 24 sp at scaledDensity 2 gives 48 px text and 96 px
		// rows, so the preferred height is 480 px.
		return (int) (textSizePx() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred width is four times the text size in pixels.
		int width = (int) (textSizePx() * 4);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() <= 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		// 当前行的底色
		paint.setColor(0x30888888);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		paint.setTextSize(textSizePx());
		// Shift from a row's center to the baseline that centers the glyphs; ascent is negative,
		// so the shift is downward.
		float baseline = -(paint.ascent() + paint.descent()) / 2f;
		// i runs from -2 to 2, because VISIBLE_ITEMS / 2 is 2 in integer division.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (i == 0 && label != null) {
				text = text + label;
			}
			paint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int itemHeight = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 向下拖出现前面的项, 向上拖出现后面的项
			while (event.getY() - lastY >= itemHeight) {
				// lastY moves by whole rows, so leftover movement carries over to the next event;
				// a 250 px drag down with 96 px rows steps back two items and keeps 58 px pending.
				lastY += itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (lastY - event.getY() >= itemHeight) {
				lastY -= itemHeight;
				setCurrentItem(currentItem + 1);
			}
			break;
		}
		// Returning true for every event keeps the whole gesture coming to this view.
		return true;
	}
}
