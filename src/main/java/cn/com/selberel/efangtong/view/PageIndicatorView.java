/*
 * Draws one dot per page. The setters store the page count or current index and call invalidate so
 * onDraw repaints. Nothing is drawn for a count of zero or less, and a currentPage outside
 * 0..totalPage-1 leaves every dot gray.
 */
package cn.com.selberel.efangtong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画廊的页码圆点: 每页一个点, 当前页为白色, 其余为灰色, 居中排成一行.
 */
public class PageIndicatorView extends View {
	private int totalPage;
	private int currentPage;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (totalPage <= 0) {
			return;
		}
		float radius = 3 * getResources().getDisplayMetrics().density;
		float step = radius * 4;
		// Centers the row of dots. With radius 6 px the step is 24, so 5 pages span 96 px between
		// the outer centers; on a 300 px wide view the first dot is at x=102.
		float x = (getWidth() - step * (totalPage - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < totalPage; i++) {
			paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}
