/*
 * Turns vertical drags at either end of an expandable list into named callbacks sent through
 * EventManager, so other code can draw pull-down and pull-up effects. onTouchEvent measures each
 * move from the last ACTION_DOWN, scales it by OFFSET_RADIO and, while the first or last item is
 * visible, hands it to processScrollDown or processScrollUp. Those fire a start event once per
 * pull, an end event once past the end distance, and a clamped progress event on each move. On
 * release, pullDownRelease or pullUpRelease may fire onLoadMore, rearm the once-per-pull flags and
 * start mScroller, whose decaying offset computeScroll reports frame by frame. getContext() must
 * be an Activity, since every callback casts it.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.peldelia.emp.client.core.component.EventManager;

public class EmpExpandListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * Divides the finger's travel so the reported offsets lag the drag: 360 px of travel gives 360
	 * / 1.8 = 200.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Milliseconds the scroller takes to bring a released offset back to zero.
	 */
	private static final int SCROLL_DURATION = 450;

	private boolean isMutliDispatch;

	private Scroller mScroller; // used for pull-refresh
	private OnScrollListener mScrollListener;

	private ListHeaderView mHeaderView;
	private ListFooterView mFooterView;

	private boolean enablePullDown = false;
	private boolean enablePullUp = false;

	/**
	 * Raw screen Y of the last ACTION_DOWN, or of the latest move made away from both ends; every
	 * distance is measured from it.
	 */
	private float donwPos = 0.0f;

	/**
	 * Prefix of every event name passed to EventManager; only the (Context, String) constructor
	 * sets it.
	 */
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
	 * Scaled offsets past which the end event fires once during a drag and onLoadMore fires on
	 * release.
	 */
	int pullDownEndDistance = 200;
	int pullUpEndDistance = 200;
	/**
	 * Caps for the progress offsets reported while dragging and for the start of the release
	 * animation.
	 */
	int pullDownDistance = 300;
	int pullUpDistance = 300;

	/**
	 * Tell computeScroll which release event to fire while mScroller runs; the reset methods set
	 * exactly one of them.
	 */
	boolean isPullDownRelease = false;
	boolean isPullUpRelease = false;

	private GestureDetector mGestureDetector;

	/**
	 * Constructor for creation from code: stores modelId, then hides dividers and fading edges
	 * before the shared setup.
	 */
	public EmpExpandListView(Context context, String modelId) {
		super(context);
		this.modelId = modelId;
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		this.setDivider(null);
		this.setFadingEdgeLength(0);

		initWithContext(context);
	}

	public EmpExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		this.setFadingEdgeLength(0);
		initWithContext(context);
	}

	public EmpExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		initWithContext(context);
	}

	/**
	 * Called from computeScroll with the scroller's current Y on each frame of the release
	 * animation.
	 */
	private void fireOnPullDownRelease(int dis) {
		EventManager.callBack((Activity) getContext(), this.modelId + "onScrollDownRelease", dis);
	}

	private void fireOnPullUpRelease(int dis) {
		EventManager.callBack((Activity) getContext(), this.modelId + "onScrollUpRelease", dis);
	}

	/**
	 * Registers this view as the superclass scroll listener, because the overridden
	 * setOnScrollListener only stores the outside listener for forwarding.
	 */
	private void initWithContext(Context context) {

		mScroller = new Scroller(context, new DecelerateInterpolator());
		super.setOnScrollListener(this);

		final LinearLayout line = new LinearLayout(context);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 100);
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

				EmpExpandListView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Takes the scaled drag length and does nothing while pull-down is disabled. With the
	 * defaults, 250 fires onLoadMore (250 > 200) and animates back from 250, while 400 fires it
	 * and animates from the 300 cap.
	 */
	private void pullDownRelease(float distance) {
		if (enablePullDown) {
			resetStatus();
			if (distance > pullDownEndDistance) {
				EventManager.callBack((Activity) getContext(), this.modelId + "onLoadMore", "pullDown", "");

			}

			if (distance < pullDownDistance) {
				resetHeaderHeight((int) distance);
			} else {
				resetHeaderHeight(pullDownDistance);
			}
		}

	}

	/**
	 * Mirror of pullDownRelease for the bottom end; distance is positive for an upward drag and
	 * animates from at most pullUpDistance.
	 */
	private void pullUpRelease(float distance) {
		if (enablePullUp) {
			resetStatus();
			if (distance > pullUpEndDistance) {
				EventManager.callBack((Activity) getContext(), this.modelId + "onLoadMore", "pullUp", "");
			}
			if (distance < pullUpDistance) {
				resetFooterHeight((int) distance);
			} else {
				resetFooterHeight(pullUpDistance);
			}
		}
	}

	/**
	 * Scrolls Y from bottomMargin down to 0, and marks the run so computeScroll reports it as
	 * pull-up release values.
	 */
	private void resetFooterHeight(int bottomMargin) {
		isPullDownRelease = false;
		isPullUpRelease = true;
		mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
		invalidate();
	}

	/**
	 * Same as resetFooterHeight but for pull-down; the invalidate below makes computeScroll run.
	 */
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
	 * Runs on each redraw. While the scroller has steps left, it fires the release event with the
	 * current Y (for example 300 decaying to 0) and posts another redraw to keep the loop going;
	 * once finished it clears both release flags.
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
	 * Takes the touch away from child views once the detector sees a scroll at least as vertical
	 * as it is horizontal, so vertical drags over items reach onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mGestureDetector.onTouchEvent(ev);
	}

	/**
	 * Forwards to the listener stored by setOnScrollListener, if any.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * A positive distance means the finger moved down. Every action still reaches
	 * super.onTouchEvent, so the list keeps its normal scrolling alongside the pull events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		float distance;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			donwPos = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw Y going from 500 to 680 gives (680 - 500) / 1.8 = 100.
			distance = (ev.getRawY() - donwPos) / OFFSET_RADIO;
			// pull down
			if (getFirstVisiblePosition() == 0
					&& ((mHeaderView.getVisiableHeight() > 0) || (distance > 0))) {
				processScrollDown(distance);
			}
			// push up
			else if (getLastVisiblePosition() == getCount() - 1
					&& ((mFooterView.getBottomMargin() > 0) || (distance < 0))) {
				// Negated so processScrollUp receives a positive offset for an upward drag.
				processScrollUp(-distance);
			} else {
				// Rebases the start point, so a pull that begins once the list reaches an end is
				// measured from there rather than from the first touch.
				donwPos = ev.getRawY();
			}

			break;
		default:
			distance = (ev.getRawY() - donwPos) / OFFSET_RADIO;

			// ACTION_UP, ACTION_CANCEL and every other action end the pull. The first-item check
			// wins, unless both ends are visible and the drag went up: that is a pull-up.
			if (getFirstVisiblePosition() == 0
					&& (distance >= 0 || getLastVisiblePosition() != getCount() - 1)) {
				pullDownRelease(distance);

			} else if (getLastVisiblePosition() == getCount() - 1) {
				pullUpRelease(-distance);
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Called on every move of a pull-down. With the defaults, the first call fires
	 * onStartScrollDown, the first call above 200 fires onEndScrollDown with 200, and each call
	 * fires onScrollDown with the offset capped at 300. The once-only flags stay cleared until
	 * resetStatus runs on release.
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
	 * Upward counterpart of processScrollDown, fed the negated drag, with its own once-only flags
	 * and pull-up thresholds.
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
	 * Rearms the once-per-pull start and end events for both directions; each release calls it.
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
	 * Stores the listener instead of registering it, because the superclass slot must keep
	 * pointing at this view.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * The threshold setters take effect on the next move or release; nothing checks that an end
	 * distance stays below its cap.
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
	 * Reports a scroll as vertical when the vertical step is at least the horizontal one; dy 10
	 * and dx 10 counts as vertical.
	 */
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (Math.abs(distanceY) >= Math.abs(distanceX)) {

				return true;
			}
			return false;
		}

	}

	public void fireEndScrollDownEvent(float distance) {
		EventManager.callBack((Activity) getContext(), this.modelId + "onEndScrollDown", distance);
	}

	public void fireEndScrollUpEvent(int distance) {
		EventManager.callBack((Activity) getContext(), this.modelId + "onEndScrollUp", distance);
	}

	public void fireOnScrollDownEvent(int distance) {
		EventManager.callBack((Activity) getContext(), this.modelId + "onScrollDown", distance);
	}

	public void fireOnScrollUpEvent(int distance) {
		EventManager.callBack((Activity) getContext(), this.modelId + "onScrollUp", distance);
	}

	public void fireStartScrollDownEvent(float distance) {
		EventManager.callBack((Activity) getContext(), this.modelId + "onStartScrollDown");
	}

	public void fireStartScrollUpEvent(float distance) {
		EventManager.callBack((Activity) getContext(), this.modelId + "onStartScrollUp", distance);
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
