/*
 * Provides a LinearLayout that reports presses to EventManager and can animate its own position
 * and draw a model-driven border. moveTo, moveToX and moveToY start a Scroller from the current
 * margins and record the axes in moveMode. computeScroll then copies the scroller position into
 * leftMargin and/or topMargin on each frame until the scroller finishes, which resets moveMode.
 * The margin casts require the layout params set by the parent to be MarginLayoutParams.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;

public class EmpLinerLayout extends LinearLayout implements IMoveable {
	/**
	 * Event names handed to EventManager.registerPress with modelId on every ACTION_DOWN.
	 */
	private ArrayList<String> eventList = null;
	private BaseWidgetModel model = null;
	private ViewGroup.LayoutParams _layoutParams;
	/**
	 * 0 idle, 1 both margins, 2 left margin only, 3 top margin only; computeScroll reads it.
	 */
	private int moveMode = 0;
	private Scroller mScroller;
	private Context context = null;
	private String modelId;
	public EmpLinerLayout(Context context, BaseWidgetModel model) {
		super(context);
		this.model = model;
		this.context = context;
	}

	static void setCornerRadii(GradientDrawable drawable, float r0, float r1, float r2, float r3) {
        drawable.setCornerRadii(new float[] { r0, r0, r1, r1, r2, r2, r3, r3 });
    }
	
	public void addEvents(ArrayList<String> eventList) {
		this.eventList = eventList;
	}

	@Override
	public void addView(View child) {
		super.addView(child);
	}

	/**
	 * postInvalidate requests another frame, so this runs again until computeScrollOffset returns
	 * false.
	 */
	public void computeScroll() {
		if (mScroller != null && mScroller.computeScrollOffset()) {

			final MarginLayoutParams params = (MarginLayoutParams) this.getLayoutParams();
			if (moveMode == 3 || moveMode == 1) {
				params.topMargin = mScroller.getCurrY();
			}
			if (moveMode == 2 || moveMode == 1) {
				params.leftMargin = mScroller.getCurrX();
			}

			this.setLayoutParams(params);
			this.postInvalidate();
		} else {
			moveMode = 0;
		}

		super.computeScroll();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The press is registered before children see the event; modelId stays null until
			// setModelId is called.
			EventManager.registerPress(modelId, eventList);
		}
		return super.dispatchTouchEvent(event);
	}

	public void moveTo(int x, int y, int time) {
		moveMode = 1;
		mScroller = new Scroller(getContext());
		// startScroll takes a start and a delta, so the delta is the target minus the current
		// margin; leftMargin 20 and x 100 give dx 80.
		mScroller.startScroll(((MarginLayoutParams) this.getLayoutParams()).leftMargin,
				((MarginLayoutParams) this.getLayoutParams()).topMargin,
				x - ((MarginLayoutParams) this.getLayoutParams()).leftMargin,
				y - ((MarginLayoutParams) this.getLayoutParams()).topMargin, time);
		invalidate();
	}

	public void moveToX(int x, int time) {
		moveMode = 2;
		mScroller = new Scroller(getContext());
		// Only the x component is applied by computeScroll because moveMode is 2.
		mScroller.startScroll(((MarginLayoutParams) this.getLayoutParams()).leftMargin,
				((MarginLayoutParams) this.getLayoutParams()).topMargin,
				x - ((MarginLayoutParams) this.getLayoutParams()).leftMargin,
				((MarginLayoutParams) this.getLayoutParams()).topMargin, time);
		invalidate();
	}

	public void moveToY(int y, int time) {
		moveMode = 3;
		mScroller = new Scroller(getContext());
		// Only the y component is applied by computeScroll because moveMode is 3.
		mScroller.startScroll(((MarginLayoutParams) this.getLayoutParams()).leftMargin,
				((MarginLayoutParams) this.getLayoutParams()).topMargin,
				((MarginLayoutParams) this.getLayoutParams()).leftMargin,
				y - ((MarginLayoutParams) this.getLayoutParams()).topMargin, time);
		invalidate();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background and border are drawn after the default drawing; a border width of 0 skips
		// all of it.
		if (model.getBorderWidth() != 0 ) {
			GradientDrawable gradientDrawable = new GradientDrawable();
			String color = model.getBackgroundColor();
			if(!Tools.isStrEmpty(color)){
				gradientDrawable.setColor(Color.parseColor(color));
			}  else {
				gradientDrawable.setColor(Color.TRANSPARENT);
			}
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setGradientRadius((float) (60 * Math.sqrt(2)));
			Rect bounds = new Rect(0, 0, getWidth(), getHeight());
			gradientDrawable.setBounds(bounds);
			

			canvas.save();
			gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			
			float radius = model.getCornerRadius();
			setCornerRadii(gradientDrawable, radius, radius, radius, radius);
			gradientDrawable.setStroke(model.getBorderWidth(), model.getBorderColor());
			gradientDrawable.draw(canvas);
			
			// The clip is inset by the border width, with the radius reduced by half the border
			// width using integer division; radius 10 and border 4 give 8. The saved state is not
			// restored here, so the clip stays on the canvas for drawing that follows.
			if(radius > 0){
				Path path = new Path();
				int borderWidth = model.getBorderWidth();
				
				canvas.save();
				path.moveTo(0, 0);
				path.addRoundRect(new RectF(borderWidth, borderWidth,getWidth() 
						- borderWidth,getHeight()-borderWidth), radius-borderWidth/2, radius-borderWidth/2, Path.Direction.CCW);
				path.close();
				
				canvas.clipPath(path);
			}else{
				
				canvas.clipRect(model.getBorderWidth(),model.getBorderWidth(),
						getWidth() - model.getBorderWidth(),getHeight() - model.getBorderWidth());
			}
			
			
			
		}
		
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Stores the params passed in before handing them to the superclass.
		_layoutParams = params;
		super.setLayoutParams(params);
	}
	
	public void setModelId(String modelId){
		this.modelId= modelId;
	}
}
