/*
 * Animates the view's own position with a Scroller whose values are written into the layout params
 * each frame, rather than scrolling its content. moveTo, moveToX and moveToY each replace
 * mScroller with a new one that starts at the current position, and they set moveMode.
 * computeScroll then copies the chosen axes into the params until the scroller finishes, and
 * resets moveMode. onDraw paints the border with a GradientDrawable and leaves the canvas clipped
 * for the children. Each touch-down reports modelId and eventList, and both are set from outside
 * after construction.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;

/**
 * Absolute layout counterpart of EmpLinerLayout: draws the model's border, clips its children
 * inside it, adds its id to EventManager tags when pressed, and animates its position. The
 * position is the x/y of AbsoluteLayout.LayoutParams when its parent is an absolute layout,
 * otherwise the left and top margins.
 */
@SuppressWarnings("deprecation")
public class EmpAbsoluteLayout extends AbsoluteLayout implements IMoveable {
	/**
	 * Handed unchanged to EventManager.registerPress on each touch-down; it stays null until
	 * addEvents is called.
	 */
	private ArrayList<String> eventList = null;
	private BaseWidgetModel model = null;
	private int moveMode = 0;
	private Scroller mScroller;
	/**
	 * Null until setModelId is called, so touch-downs before that report a null id.
	 */
	private String modelId;

	public EmpAbsoluteLayout(Context context, BaseWidgetModel model) {
		super(context);
		this.model = model;
	}

	public void addEvents(ArrayList<String> eventList) {
		this.eventList = eventList;
	}

	/**
	 * Needs the layout params to be set already. Any params other than AbsoluteLayout.LayoutParams
	 * are read as MarginLayoutParams.
	 */
	private int getLeftPosition() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params instanceof AbsoluteLayout.LayoutParams) {
			return ((AbsoluteLayout.LayoutParams) params).x;
		}
		return ((MarginLayoutParams) params).leftMargin;
	}

	private int getTopPosition() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params instanceof AbsoluteLayout.LayoutParams) {
			return ((AbsoluteLayout.LayoutParams) params).y;
		}
		return ((MarginLayoutParams) params).topMargin;
	}

	/**
	 * Scroller values are applied as position, not as scroll offsets. moveMode 1 moves both axes,
	 * 2 moves only x, 3 moves only y, and 0 means idle.
	 */
	@Override
	public void computeScroll() {
		if (mScroller != null && mScroller.computeScrollOffset()) {
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params instanceof AbsoluteLayout.LayoutParams) {
				AbsoluteLayout.LayoutParams absParams = (AbsoluteLayout.LayoutParams) params;
				if (moveMode == 3 || moveMode == 1) {
					absParams.y = mScroller.getCurrY();
				}
				if (moveMode == 2 || moveMode == 1) {
					absParams.x = mScroller.getCurrX();
				}
			} else {
				MarginLayoutParams marginParams = (MarginLayoutParams) params;
				if (moveMode == 3 || moveMode == 1) {
					marginParams.topMargin = mScroller.getCurrY();
				}
				if (moveMode == 2 || moveMode == 1) {
					marginParams.leftMargin = mScroller.getCurrX();
				}
			}
			// setLayoutParams requests a new layout so the changed x/y or margins take effect, and
			// postInvalidate brings another computeScroll while the scroller runs.
			setLayoutParams(params);
			postInvalidate();
		} else {
			// Reached once the animation has ended, or when no move has been started yet.
			moveMode = 0;
		}
		super.computeScroll();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			EventManager.registerPress(modelId, eventList);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Each delta is target minus current, so moving from left 10, top 20 to (50, 5) runs the
	 * scroller by +40 and -15 over time milliseconds.
	 */
	public void moveTo(int x, int y, int time) {
		moveMode = 1;
		mScroller = new Scroller(getContext());
		int left = getLeftPosition();
		int top = getTopPosition();
		mScroller.startScroll(left, top, x - left, y - top, time);
		invalidate();
	}

	public void moveToX(int x, int time) {
		moveMode = 2;
		mScroller = new Scroller(getContext());
		int left = getLeftPosition();
		// The y delta is 0, and moveMode 2 keeps computeScroll from writing y anyway.
		mScroller.startScroll(left, getTopPosition(), x - left, 0, time);
		invalidate();
	}

	public void moveToY(int y, int time) {
		moveMode = 3;
		mScroller = new Scroller(getContext());
		int top = getTopPosition();
		mScroller.startScroll(getLeftPosition(), top, 0, y - top, time);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a zero border width nothing is drawn here and no clip is set.
		if (model.getBorderWidth() != 0) {
			GradientDrawable gradientDrawable = new GradientDrawable();
			String color = model.getBackgroundColor();
			if (!Tools.isStrEmpty(color)) {
				gradientDrawable.setColor(Color.parseColor(color));
			} else {
				gradientDrawable.setColor(Color.TRANSPARENT);
			}
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setBounds(new Rect(0, 0, getWidth(), getHeight()));

			canvas.save();
			float radius = model.getCornerRadius();
			gradientDrawable.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius,
					radius });
			gradientDrawable.setStroke(model.getBorderWidth(), model.getBorderColor());
			gradientDrawable.draw(canvas);

			// Clipping after the border keeps the children drawn later inside the stroke.
			int borderWidth = model.getBorderWidth();
			if (radius > 0) {
				Path path = new Path();
				// The clip is inset by the border width. Its corner radius shrinks by half the
				// stroke using integer division, so radius 10 with border 3 gives 10 - 1 = 9.
				path.addRoundRect(new RectF(borderWidth, borderWidth, getWidth() - borderWidth, getHeight()
						- borderWidth), radius - borderWidth / 2, radius - borderWidth / 2, Path.Direction.CCW);
				path.close();
				canvas.clipPath(path);
			} else {
				canvas.clipRect(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
			}
		}
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
}
