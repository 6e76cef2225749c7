/*
 * Custom slider made of a LineView track and a ThumbView, both added as children. Progress is a
 * float kept between min and max. unit, recomputed in onMeasure, gives the progress per pixel of
 * track. setProgress turns progress back into an x coordinate offset by the thumb radius, and both
 * children draw from that x. While the thumb is dragged it follows the finger and shows the
 * step-snapped value. On release the value snaps to the nearest step counted from min, is stored,
 * and is reported to the progress change listener. New min and max values take effect on the next
 * measure pass.
 */
package com.peldelia.emp.client.core.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SeekBarView extends ViewGroup {
	private float progress = 0;
	private float min = 0;
	private float max = 100;
	/**
	 * Size of one snapping step in progress units, 1 by default; it must be positive for the
	 * snapping loops to end.
	 */
	private float stepLength;
	private LineView lineView;
	private ThumbView thumbView;
	/**
	 * Full width including the thumb diameter, set in onMeasure and used by the touch handler to
	 * find the right end of the track.
	 */
	private int width;
	private int height;
	private float x;
	/**
	 * Set in onMeasure as (max - min) / track width, e.g. 0 to 100 over 400 px gives 0.25; it
	 * stays zero until the first measure pass.
	 */
	private float unit;// 一个像素所代表的进度
	private Context context;
	private onProgressChangeListener progressChangeListener;
	public LineView getLineView() {
		return lineView;
	}
	public float getMax() {
		return max;
	}
	public float getMin() {
		return min;
	}
	public onProgressChangeListener getProgressChangeListener() {
		return progressChangeListener;
	}
	public float getStepLength() {
		return stepLength;
	}
	public ThumbView getThumbView() {
		return thumbView;
	}
	public boolean isHint() {
		return thumbView.isHint();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The shorter child is centred in the taller one's height, and the line is inset by one
		// radius on each side so the thumb can sit centred on either end.
		int lineViewHeight =lineView.getLineHeight();
		int thumbViewHeight =thumbView.getRadius()*2;
		if(lineViewHeight>thumbViewHeight){
			thumbView.layout(0, (lineViewHeight-thumbViewHeight)/2, lineView.getLineWidth()+thumbView.getRadius()*2,(lineViewHeight-thumbViewHeight)/2+ thumbViewHeight);
			lineView.layout(thumbView.getRadius(),0, lineView.getLineWidth()+thumbView.getRadius(), lineView.getLineHeight());
		}else{
			thumbView.layout(0, 0, lineView.getLineWidth()+thumbView.getRadius()*2, thumbViewHeight);
			lineView.layout(thumbView.getRadius(),(thumbViewHeight-lineViewHeight)/2, lineView.getLineWidth()+thumbView.getRadius(),(thumbViewHeight-lineViewHeight)/2+ lineView.getLineHeight());
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int maxWidth = 0;
		int maxHeight = 0;
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Children are measured with the parent's specs, but LineView reports its own fixed
			// width and height regardless.
			child.measure(widthMeasureSpec, heightMeasureSpec);
			if (child.getMeasuredWidth() > maxWidth) {
				maxWidth = child.getMeasuredWidth();
			}
			if (child.getMeasuredHeight() > maxHeight) {
				maxHeight = child.getMeasuredHeight();
			}
		}
		setMeasuredDimension(thumbView.getRadius()*2+maxWidth, maxHeight);// 宽度信息要加上滑块的直径
																	
		this.width = thumbView.getRadius() * 2 + maxWidth;
		this.height = maxHeight;
		// unit divides by the widest child, not the full width, so a 400 px track from 0 to 100
		// gives 0.25 per pixel.
		unit = (max - min) / maxWidth;
		// Re-applies the stored progress so the thumb and line positions follow the new unit.
		setProgress(progress);
		
	}
	/**
	 * @功能描述：滑块构造函数
	 * @param context 
	 * 		android.content.Context对象 
	 */
	public SeekBarView(Context context) {
		super(context);
		this.context = context;
		lineView = new LineView(context);
		thumbView = new ThumbView(context);
		addView(lineView);
		addView(thumbView);
		stepLength = 1;
		thumbView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Progress before this touch, reported as the old value.
				float value = progress;
				float high = min;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Touch x is offset by the radius because x equal to the radius is progress min.
					if (event.getX() >= thumbView.getRadius() && event.getX() <= (width - thumbView.getRadius())) {
						// E.g. touch x 110 with radius 10, min 0 and unit 0.25 gives 25.
						progress  = min + (unit * (event.getX() - thumbView.getRadius()));
						// 找到不小于当前进度的第一个步长刻度
						for(;high<progress;high+=stepLength){
						}
						// Rounds half up between the step below and the step at or above, e.g. 26
						// with step 5 lies between 25 and 30 and snaps to 25, while 27.5 snaps to
						// 30.
						float low = high-stepLength;
						if(progress >= (low+high)/2){
							setProgress(high);
							thumbView.setHintText("" + (int) high);
						}else{
							setProgress(low);
							thumbView.setHintText("" + (int) low);
						}
						// progress now holds the snapped value, so the listener gets the old and
						// snapped values truncated to int.
						if (progressChangeListener != null)
							progressChangeListener.onUpdateProgress((int) value, (int) progress);
					} else if (event.getX() < thumbView.getRadius()) {
						setProgress(min);
						if (progressChangeListener != null)
							progressChangeListener.onUpdateProgress((int) value, (int) min);
					} else {
						setProgress(max);
						if (progressChangeListener != null)
							progressChangeListener.onUpdateProgress((int) value, (int) max);
					}
					break;
				default:
					// While dragging, the hint shows the snapped value but the thumb follows the
					// raw finger x; progress keeps the value from before the drag until release.
					if (event.getX() <= (width - thumbView.getRadius())) {
						// Same mapping and rounding as on release, but only the hint text changes.
						float dragged = min + (unit * (event.getX() - thumbView.getRadius()));
						for(;high<dragged;high+=stepLength){
						}
						float low = high-stepLength;
						if(dragged >= (low+high)/2){
							thumbView.setHintText("" + (int) high);
						}else{
							thumbView.setHintText("" + (int) low);
						}
						thumbView.setCurrentX((int) (event.getX()));
						thumbView.invalidate();
						lineView.setCurrentX((int) event.getX());
						lineView.invalidate();
					}
					break;
				}
				// Consuming every event keeps the thumb receiving the move and up events of the
				// gesture.
				return true;
			}
		});
	}
	public void setHint(boolean b) {
		thumbView.setHint(b);
	}
	public void setHintColor(String param) {
		// Color strings go through Color.parseColor, which accepts forms such as #FF0000 and
		// throws IllegalArgumentException for unknown ones.
		thumbView.getHintPaint().setColor(Color.parseColor(param));
	}
	public void setHintSize(float size) {
		thumbView.getHintPaint().setTextSize(size);
	}
	public void setLineHeight(String param) {
		lineView.setLineHeight(Integer.parseInt(param));
	}
	public void setLineView(LineView lineView) {
		this.lineView = lineView;
	}
	public void setMax(float max) {
		// Only stores the bound; unit and the thumb position update at the next measure pass.
		this.max = max;
	}
	public void setMin(float min) {
		this.min = min;
	}
	public void setOffColor(String param) {
		lineView.getPaint().setColor(Color.parseColor(param));
	}
	public void setOnColor(String param) {
		lineView.getPaintOn().setColor(Color.parseColor(param));
	}
	
	public void setProgress(float param) {
		progress = param;
		// Out-of-range values are clamped, e.g. 150 with max 100 becomes 100.
		if(progress<min){
			progress = min;
		}if(progress>max){
			progress = max;
		}
		// Reverses unit, for example progress 50 with min 0 at 0.25 per pixel and radius 10 gives
		// x 210.
		float x = (progress - min) / unit + thumbView.getRadius();
		thumbView.setCurrentX((int) x);
		thumbView.invalidate();
		// The hint shows the whole-number part, e.g. 37.8 shows 37.
		thumbView.setHintText((int) progress + "");
		lineView.setCurrentX((int) x);
		lineView.invalidate();
	}
	public void setProgressChangeListener(
			onProgressChangeListener progressChangeListener) {
		this.progressChangeListener = progressChangeListener;
	}
	public void setStepLength(float stepLength) {
		this.stepLength = stepLength;
	}
	public void setThumbBorderColor(String param) {
		thumbView.getBorderPaint().setColor(Color.parseColor(param));
	}
	public void setThumbColor(String param) {
		thumbView.getPaint().setColor(Color.parseColor(param));
	}
	public void setThumbRadius(String param) {
		// The radius is taken in pixels as given; it feeds the layout offsets and the track inset.
		thumbView.setRadius(Integer.parseInt(param));
	}
	public void setThumbView(ThumbView thumbView) {
		this.thumbView = thumbView;
	}

	/**
	 * Called only on touch release, with old and new progress truncated to int.
	 */
	public interface onProgressChangeListener {
		public void onUpdateProgress(int oldProgress, int newProgress);
	}
}
