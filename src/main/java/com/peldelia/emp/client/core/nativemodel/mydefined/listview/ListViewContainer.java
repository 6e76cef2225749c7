/*
 * A LinearLayout that holds a header strip (refreshView, built in init as child 0) above a body
 * list, and animates the header's top margin with a Scroller. doMovement shifts the content while
 * dragging. finishRefresh starts a scroller animation that computeScroll applies frame by frame,
 * and touch events go straight to listviewBody. snapshot and snapshotoff swap the body for a
 * bitmap copy drawn as the background of the snapshot view. listviewBody and snapshot are public
 * fields that must be assigned before these calls or any touch.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

public class ListViewContainer extends LinearLayout {
    private static final String TAG = "LILITH";
    private Scroller scroller;
    private Status status = Status.NORMAL;
    private Context mContext;
    private View refreshView; // 刷新的整个布局
    /**
     * Lowest top margin the header may reach; computeScroll clamps to it and finishRefresh
     * animates by this amount.
     */
    private int refreshTargetTop = -50; // 刷新的整个布局的高度配
    private GestureDetector mGestureDetector;
    private RefreshListener refreshListener;

    private static final float MIN_MOVE_DISTANCE = 5.0f;
    private TextView timeTextView;

    public EmpListView listviewBody = null;
    public View snapshot = null;
    /**
     * Bitmap made by snapshot and recycled by snapshotoff.
     */
    private Bitmap bitMapGlobal;
    
    public ListViewContainer(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * True when the body (child 1) is at its very top. For a ListView, the first visible position
     * must be 0 and its first row's top must sit within 3 px of the list's top padding. For a
     * ScrollView, the scroll offset must be 0. Any other or absent second child gives false.
     */
    private boolean canScroll() {
        if (getChildCount() > 1) {
            View childView = getChildAt(1);
            if (childView instanceof ListView) {
                int top = ((ListView) childView).getChildAt(0).getTop();
                int pad = ((ListView) childView).getListPaddingTop();
                if ((Math.abs(top - pad)) < 3
                        && ((ListView) childView).getFirstVisiblePosition() == 0) {
                    return true;
                } else {
                    return false;
                }
            } else if (childView instanceof ScrollView) {
                if (((ScrollView) childView).getScrollY() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
    
    
    /**
     * Draws the view onto a new ARGB_8888 bitmap of the given size; anything outside that size is
     * cut off.
     */
    public static Bitmap convertViewToBitmap(View view, int bitmapWidth,
            int bitmapHeight) {
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
    public static int getPixelByDip(Context context, int value) {
        // Rounds density times dips to the nearest pixel: density 1.5 and 15 dip give 22.5 + 0.5 =
        // 23.
        int px = (int) (context.getResources().getDisplayMetrics().density
                * value + 0.5f);
        return px;
    }

    private void init() {
        scroller = new Scroller(mContext);
        // 整个大布局
        refreshView = new LinearLayout(mContext);
        // The header is added first so it stays child 0, leaving index 1 for the body that
        // canScroll inspects.
        addView(refreshView);

        mGestureDetector = new GestureDetector(new MyGestureDetector());
    }

    private void setRefreshText(String str) {
        // timeTextView is made by setRefreshTime, so this call needs that to run first.
        timeTextView.setText(str);
    }

    public void addHead(View v) {
        ((LinearLayout) refreshView).addView(v);

        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        refreshView.setLayoutParams(layoutParams);

    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the animation runs; postInvalidate asks for another
        // draw, so this method runs again until the animation ends.
        if (scroller.computeScrollOffset()) {
            Log.i(TAG, "----->computeScroll()");
            int y = scroller.getCurrY();
            LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) refreshView
                    .getLayoutParams();
            // Clamped so the margin never drops below refreshTargetTop.
            mlp.topMargin = Math.max(y, refreshTargetTop);
            refreshView.setLayoutParams(mlp);
            postInvalidate();
        }

    }

    public void doMovement(int moveY) {
        status = Status.DRAGGING;
        LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
        int topMargin = (int) (mlp.topMargin + 0.03f * moveY);
        Log.e(TAG, " moveY:" + moveY);
        // Scrolls the whole container by the opposite of moveY, so a positive moveY moves the
        // content down.
        scrollBy(0, -moveY);
        invalidate();
    }

    public void finishRefresh() {

        LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
        int topMargin = mlp.topMargin;
        // The fourth argument is a distance, so the margin animates from topMargin down by 50:
        // from 0 it heads to -50, where computeScroll's clamp holds it.
        scroller.startScroll(0, topMargin, 0, refreshTargetTop);
        invalidate();
        status = Status.NORMAL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        event.getAction();
        // 触摸事件直接交给列表处理
        return listviewBody.onTouchEvent(event);
    }

    public interface RefreshListener {
        void onRefresh(ListViewContainer listViewContainer);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setRefreshTime(String time) {
        // The time line is made in the refresh header at the first call.
        if (timeTextView == null) {
            timeTextView = new TextView(mContext);
            ((LinearLayout) refreshView).addView(timeTextView);
        }
        timeTextView.setText("更新于:" + time);
    }
    
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
        		float distanceX, float distanceY) {
            // Claims the scroll only when it is at least as vertical as it is horizontal.
            if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                return true;
            }
            return false;
        }
    }

    enum Status {
        NORMAL, DRAGGING, REFRESHING,
    }

    public void snapshot()
    {
    	// Copies the body at its current width and height, then hides it; INVISIBLE keeps its
    	// space, so the layout does not shift while the picture is shown.
    	bitMapGlobal=convertViewToBitmap(listviewBody, listviewBody.getWidth(), listviewBody.getHeight());
    	listviewBody.setVisibility(View.INVISIBLE);		
    	snapshot.setBackgroundDrawable(new BitmapDrawable(bitMapGlobal));
	}
    
	public void snapshotoff()
	{
		listviewBody.setVisibility(View.VISIBLE);
		// Color.alpha of TRANSPARENT is 0, so the background becomes a fully transparent color.
		snapshot.setBackgroundColor(Color.alpha(Color.TRANSPARENT));
	
		if (bitMapGlobal!=null) {
			// Frees the bitmap's pixels; the background was replaced just above, so the snapshot
			// view no longer draws from this bitmap.
			bitMapGlobal.recycle();
			System.gc();
		}
	}
    
}
