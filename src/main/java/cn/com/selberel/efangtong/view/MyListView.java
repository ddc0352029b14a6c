/*
 * ListView with a pull-down header. onTouchEvent tracks a drag that starts or arrives while the
 * first row is visible, and sets the header height to half the finger distance. On a release past
 * headHeight it switches to REFRESHING and calls the listener. State goes from DONE to
 * PULL_TO_REFRESH or RELEASE_TO_REFRESH, then to REFRESHING, and only onRefreshComplete brings it
 * back to DONE. The caller must call onRefreshComplete after loading, or later pulls are ignored.
 * Every touch event still reaches the normal list handling.
 */
package cn.com.selberel.efangtong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的列表: 在列表顶部向下拉过一段距离后松手, 就调用 OnRefreshListener.onRefresh,
 * 加载完成后由调用者调 onRefreshComplete 收起提示.
 */
public class MyListView extends ListView {
	/** 手指移动距离与提示栏高度之比 */
	private static final int RATIO = 2;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private TextView headView;
	/** 拉到这个高度(像素)松手就刷新 */
	private int headHeight;
	private int state = DONE;
	/**
	 * True while the current drag counts as a pull; it is only set while the first row is visible,
	 * and startY is where the counting began.
	 */
	private boolean recording;
	private float startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp in pixels, for example 100 px at density 2.0.
		headHeight = (int) (50 * getResources().getDisplayMetrics().density);
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		// 列表把高度 0 当作自适应, 所以提示文字包在一个布局里, 由布局按给定高度显示它
		LinearLayout head = new LinearLayout(context);
		head.addView(headView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The header is not selectable (false) and carries no data (null).
		addHeaderView(head, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新结束, 收起提示栏 */
	public void onRefreshComplete() {
		state = DONE;
		setHeadHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no listener, or while refreshing, touches go straight to the list.
		if (refreshListener != null && state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recording = getFirstVisiblePosition() == 0;
				startY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower down starts counting once the list reaches the top,
				// measured from that point.
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = event.getY();
				}
				if (recording) {
					// Half the finger movement. A 250 px drag gives a 125 px header, past a 100 px
					// headHeight, so the state becomes RELEASE_TO_REFRESH. Upward drags clamp to
					// 0.
					int height = Math.max(0, (int) (event.getY() - startY) / RATIO);
					if (height > 0) {
						state = height >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						headView.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
					} else {
						state = DONE;
					}
					setHeadHeight(height);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				// Only a real lift past the threshold refreshes; CANCEL collapses the header like
				// a short pull.
				if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
					state = REFRESHING;
					headView.setText("正在刷新...");
					// The header is held at headHeight during the refresh so the message stays
					// visible.
					setHeadHeight(headHeight);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					state = DONE;
					setHeadHeight(0);
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void setHeadHeight(int height) {
		// The cast relies on headView sitting inside the LinearLayout made in the constructor.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView.getLayoutParams();
		lp.height = height;
		headView.setLayoutParams(lp);
	}
}
