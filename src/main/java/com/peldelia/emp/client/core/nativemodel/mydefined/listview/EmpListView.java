/*
 * Gives a plain list the same pull-down and pull-up event machinery, coordinated with a
 * ListViewContainer. A pull-down starts only when the first item is showing, its top child has
 * stopped moving on screen, and the scaled drag exceeds 4. At that point container.snapshot() runs
 * and starting stays true until release. Every release calls container.snapshotoff(), so container
 * must be assigned before touches arrive. Move events feed processScrollDown or processScrollUp;
 * release events may fire onLoadMore and report the scroller's Y through EventManager, using names
 * prefixed with modelId. getContext() must be an Activity.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.peldelia.emp.client.core.component.EventManager;

public class EmpListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Screen Y of the top child (or of the list when it has none) seen on the previous touch
	 * event; a pull-down may begin only when it is unchanged.
	 */
	public int topLocation;
	// 下拉开始时调用其 snapshot，结束时调用 snapshotoff
	public ListViewContainer container = null;

	/**
	 * Divides raw finger travel: 90 px of drag becomes 50.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 450;
	
	private Scroller mScroller; // used for pull-refresh
	private OnScrollListener mScrollListener;

	private ListHeaderView mHeaderView;
	private ListFooterView mFooterView;

	private boolean enablePullDown = false;
	private boolean enablePullUp = false;

	/**
	 * Raw Y that every drag distance is measured from; reset on ACTION_DOWN and on moves away from
	 * both ends.
	 */
	private float donwPos = 0.0f;

	private String modelId = null;

	// 标识当前开始进行一次下拉操作
	boolean isStartScrollDown = true;

	// 标识本次下拉尚未触发结束事件
	boolean isEndScrollDown = true;

	// 标识当前开始进行一次上拉操作
	boolean isStartScrollUp = true;

	// 标识本次上拉尚未触发结束事件
	boolean isEndScrollUp = true;

	/**
	 * Scaled offsets that trigger the once-per-pull end event and, on release, onLoadMore.
	 */
	int pullDownEndDistance = 200;
	int pullUpEndDistance = 200;
	/**
	 * Caps on reported progress offsets and on the pull-up release animation's starting point.
	 */
	int pullDownDistance = 300;
	int pullUpDistance = 300;

	/**
	 * Select which release event computeScroll fires while mScroller is running.
	 */
	boolean isPullDownRelease = false;
	boolean isPullUpRelease = false;
	// 标识是否正在进行下拉操作
	public boolean starting = false;

	private GestureDetector mGestureDetector;

	public EmpListView(Context context, String modelId) {
		super(context);
		this.modelId = modelId;
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		this.setDivider(null);
		this.setFadingEdgeLength(0);

		initWithContext(context);
	}

	public EmpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		this.setFadingEdgeLength(0);
		initWithContext(context);
	}

	public EmpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		initWithContext(context);
	}

	private void fireOnPullDownRelease(int dis) {
		EventManager.callBack((Activity) getContext(), this.modelId
				+ "onScrollDownRelease", dis);
	}

	private void fireOnPullUpRelease(int dis) {
		EventManager.callBack((Activity) getContext(), this.modelId
				+ "onScrollUpRelease", dis);
	}

	/**
	 * Sets up the release scroller and becomes the superclass scroll listener; outside listeners
	 * are only stored and forwarded to.
	 */
	private void initWithContext(Context context) {

		mScroller = new Scroller(context, new DecelerateInterpolator());
		super.setOnScrollListener(this);

		final LinearLayout line = new LinearLayout(context);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, 100);
		line.setLayoutParams(params);
		line.setBackgroundColor(Color.BLUE);
		// init header view
		mHeaderView = new ListHeaderView(context);

		// init footer view
		mFooterView = new ListFooterView(context);

		final ViewTreeObserver observer = mHeaderView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				EmpListView.this.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * With pull-down enabled, rearms the once-per-pull flags and fires onLoadMore when the scaled
	 * drag passes pullDownEndDistance, e.g. 210 > 200. Here no animation is started.
	 */
	private void pullDownRelease(float distance) {
		if (enablePullDown) {
			resetStatus();
			if (distance > pullDownEndDistance) {
				EventManager.callBack((Activity) getContext(), this.modelId
						+ "onLoadMore", "pullDown", "");

			}
		}

	}

	/**
	 * With the defaults, a scaled upward drag of 350 fires onLoadMore and animates back from the
	 * 300 cap.
	 */
	private void pullUpRelease(float distance) {
		if (enablePullUp) {
			resetStatus();
			if (distance > pullUpEndDistance) {
				EventManager.callBack((Activity) getContext(), this.modelId
						+ "onLoadMore", "pullUp", "");
			}
			if (distance < pullUpDistance) {
				resetFooterHeight((int) distance);
			} else {
				resetFooterHeight(pullUpDistance);
			}
		}
	}

	/**
	 * Scrolls Y from the given margin to 0 over SCROLL_DURATION; the flags route computeScroll's
	 * per-frame reports to the pull-up release event.
	 */
	private void resetFooterHeight(int bottomMargin) {
		isPullDownRelease = false;
		isPullUpRelease = true;
		mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
				SCROLL_DURATION);
		invalidate();
	}

	private void resetHeaderHeight(int height) {

		isPullDownRelease = true;
		isPullUpRelease = false;
		mScroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
		// trigger computeScroll
		invalidate();

	}

	private void setVisiableHeight(View v, int height) {
		if (height <= 0) {
			v.setVisibility(1);
		} else {
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.height = height;
			v.setLayoutParams(params);
		}
	}

	/**
	 * Each redraw while the scroller runs fires the matching release event with the current Y and
	 * posts another redraw; when it stops, both flags are cleared.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (isPullDownRelease) {
				fireOnPullDownRelease(mScroller.getCurrY());
			} else if (isPullUpRelease) {
				fireOnPullUpRelease(mScroller.getCurrY());
			}

			postInvalidate();
		} else {
			isPullDownRelease = false;
			isPullUpRelease = false;
		}
		super.computeScroll();
	}

	/**
	 * Intercepts only when the superclass would intercept and the detector also judges the gesture
	 * mostly vertical; the detector must see every event, so it is called before the && check.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean supper_flag = super.onInterceptTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev) && supper_flag;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Uses the top child's screen position to tell whether the list is still moving; an empty
		// list falls back to the list itself.
		final View top = getChildAt(0);
		final View effectiveView = top == null ? this : top;
		int[] location = new int[2];
		effectiveView.getLocationOnScreen(location);
		int topl = location[1];
		float distance;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			donwPos = ev.getRawY();
			topLocation = topl;
			break;
		case MotionEvent.ACTION_MOVE:

			distance = (ev.getRawY() - donwPos) / OFFSET_RADIO;

			// 当以现滑动的Item为第一个Item且现将要滑动他的上一个Item前进行滑动时，实现快照

			if (getFirstVisiblePosition() == 0 && topl == topLocation
					&& !starting && distance > 4) {
				starting = true;
				container.snapshot();
			} else {
				topLocation = topl;
			}
			// Once started, every move goes to processScrollDown, even a reversed drag, until
			// release clears starting.
			if (starting) {
				processScrollDown(distance);
			} else if (getLastVisiblePosition() == getCount() - 1
					&& ((mFooterView.getBottomMargin() > 0) || (distance < 0))) {
				processScrollUp(-distance);
			} else {
				donwPos = ev.getRawY();
			}

			break;
		// Any non-down, non-move action ends the gesture. It clears starting and calls snapshotoff
		// whether or not a snapshot was taken.
		default:
			starting = false;
			distance = (ev.getRawY() - donwPos) / OFFSET_RADIO;
			container.snapshotoff();

			// A drag up on a list whose both ends are visible is a pull-up.
			if (getFirstVisiblePosition() == 0
					&& (distance >= 0 || getLastVisiblePosition() != getCount() - 1)) {
				pullDownRelease(distance);
				// Reports the scroller's current Y at once, since pullDownRelease starts no
				// animation of its own.
				fireOnPullDownRelease(mScroller.getCurrY());

			} else if (getLastVisiblePosition() == getCount() - 1) {
				pullUpRelease(-distance);
				// Sends the scroller's current Y immediately after pullUpRelease starts the
				// animation; computeScroll then reports the following frames.
				fireOnPullUpRelease(mScroller.getCurrY());
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Each move of a started pull-down fires onStartScrollDown on the first call, onEndScrollDown
	 * once past pullDownEndDistance, and onScrollDown every time with the offset capped at
	 * pullDownDistance (320 reports 300).
	 */
	public void processScrollDown(float offSet) {

		if (!enablePullDown) {
			return;
		}
		if (isStartScrollDown) {
			fireStartScrollDownEvent(offSet);
			isStartScrollDown = false;
		}
		if (offSet > pullDownEndDistance && isEndScrollDown) {
			fireEndScrollDownEvent(pullDownEndDistance);
			isEndScrollDown = false;
		}
		if (offSet < pullDownDistance) {
			fireOnScrollDownEvent((int) offSet);
		} else {
			fireOnScrollDownEvent(pullDownDistance);
		}

	}

	/**
	 * Pull-up counterpart of processScrollDown; offSet is the negated drag, so upward travel is
	 * positive.
	 */
	public void processScrollUp(float offSet) {
		if (!enablePullUp) {
			return;
		}
		if (isStartScrollUp) {
			fireStartScrollUpEvent(offSet);
			isStartScrollUp = false;
		}
		if (offSet > pullUpEndDistance && isEndScrollUp) {
			fireEndScrollUpEvent(pullUpDistance);
			isEndScrollUp = false;
		}
		if (offSet < pullUpDistance) {
			fireOnScrollUpEvent((int) offSet);
		} else {
			fireOnScrollUpEvent(pullUpDistance);
		}
	}

	/**
	 * Rearms all four once-per-pull flags; called from both release paths.
	 */
	public void resetStatus() {
		isStartScrollDown = true;
		isEndScrollDown = true;
		isStartScrollUp = true;
		isEndScrollUp = true;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	public void setEnablePullDown(boolean enablePullDown) {
		this.enablePullDown = enablePullDown;
	}

	public void setEnablePullUp(boolean enablePullUp) {
		this.enablePullUp = enablePullUp;
	}

	public void setMyListViewListener(MyListViewListener l) {

	}

	/**
	 * Keeps the caller's listener for forwarding, leaving this view registered with the
	 * superclass.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * These setters take effect on the next move or release event.
	 */
	public void setPullDownDistance(int pullDownDistance) {
		this.pullDownDistance = pullDownDistance;
	}

	public void setPullDownEndDistance(int pullDownEndDistance) {
		this.pullDownEndDistance = pullDownEndDistance;
	}

	public void setPullUpDistance(int pullUpDistance) {
		this.pullUpDistance = pullUpDistance;
	}

	public void setPullUpEndDistance(int pullUpEndDistance) {
		this.pullUpEndDistance = pullUpEndDistance;
	}

	/**
	 * Counts a scroll step as vertical when its vertical part is at least its horizontal part; a
	 * step of dy 6 and dx 8 is not.
	 */
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			if (Math.abs(distanceY) >= Math.abs(distanceX)) {

				return true;
			}
			return false;
		}

	}

	public void fireEndScrollDownEvent(float distance) {
		EventManager.callBack((Activity) getContext(), this.modelId
				+ "onEndScrollDown", distance);
	}

	public void fireEndScrollUpEvent(int distance) {
		EventManager.callBack((Activity) getContext(), this.modelId
				+ "onEndScrollUp", distance);
	}

	public void fireOnScrollDownEvent(int distance) {
		EventManager.callBack((Activity) getContext(), this.modelId
				+ "onScrollDown", distance);
	}

	public void fireOnScrollUpEvent(int distance) {
		EventManager.callBack((Activity) getContext(), this.modelId
				+ "onScrollUp", distance);
	}

	public void fireStartScrollDownEvent(float distance) {
		EventManager.callBack((Activity) getContext(), this.modelId
				+ "onStartScrollDown");
	}

	public void fireStartScrollUpEvent(float distance) {
		EventManager.callBack((Activity) getContext(), this.modelId
				+ "onStartScrollUp", distance);
	}

	public int getPullDownDistance() {
		return pullDownDistance;
	}

	public int getPullDownEndDistance() {
		return pullDownEndDistance;
	}

	public int getPullUpDistance() {
		return pullUpDistance;
	}

	public int getPullUpEndDistance() {
		return pullUpEndDistance;
	}

	public boolean isEnablePullDown() {
		return enablePullDown;
	}

	public boolean isEnablePullUp() {
		return enablePullUp;
	}

	public interface MyListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public interface OnMyScrollListener extends OnScrollListener {
		public void onMyScrolling(View view);

	}

}
