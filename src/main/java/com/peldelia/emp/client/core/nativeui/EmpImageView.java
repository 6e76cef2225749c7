/*
 * Shows a network image that can draw a rounded border from its widget model and can be dragged
 * and pinch-zoomed through its image matrix. After the first layout, setWidthAndHeight builds a
 * base matrix that fits the drawable and stores its values in primalMatrix. onTouch, when
 * installed as the view's touch listener, builds each drag or zoom from a snapshot of the matrix
 * taken when the gesture starts. It allows dragging only while the x scale is above the base, and
 * restores the base on release if the image was shrunk below it. Short, nearly still touches
 * become clicks or long clicks.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.android.volley.toolbox.NetworkImageView;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

public class EmpImageView extends NetworkImageView implements View.OnTouchListener {

	/**
	 * Gesture modes for the mode field; 0 means no gesture and is set again on ACTION_UP and
	 * ACTION_POINTER_UP.
	 */
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private PointF startPoint = new PointF();
	/**
	 * matrix is the working matrix applied after every touch event; currentMaritx is copied at
	 * gesture start so each move is computed from that start rather than accumulated.
	 */
	private Matrix matrix = new Matrix();
	private Matrix currentMaritx = new Matrix();

	private int mode = 0;
	/**
	 * Recomputed after every touch event: true only while the x scale (matrix value 0) is above
	 * the base scale in primalMatrix.
	 */
	private boolean canMove = false;
	private float width;
	private float startDis = 0;
	private PointF midPoint;
	/**
	 * Both hold the nine matrix values; index 0 is the x scale compared in onTouch. primalMatrix
	 * stays all zeros until setWidthAndHeight runs with a drawable.
	 */
	private float[] matrixValue;
	private float[] primalMatrix;
	private boolean isScalable = false;

	private Context context = null;
	private BaseWidgetModel model = null;
	private long downTime;

	public EmpImageView(Context context, BaseWidgetModel model) {
		super(context);
		this.context = context;
		this.model = model;
		matrixValue = new float[9];
		primalMatrix = new float[9];

		// Runs setWidthAndHeight once, on the first layout pass when the view size is known; isSet
		// makes later layout passes do nothing.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					private boolean isSet = false;

					@Override
					public void onGlobalLayout() {
						if (!isSet) {
							setWidthAndHeight();
							isSet = true;
						}

					}
				});
	}

	/**
	 * Distance between pointers 0 and 1, for example (0,0) and (30,40) give 50; it is only called
	 * when a second pointer is down.
	 */
	private static float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 计算两根手指的中间点
	private static PointF mid(MotionEvent event) {
		// Averages the two pointers, for example (10,20) and (30,60) give (20,40).
		float X = event.getX(1) + event.getX(0);
		float Y = event.getY(1) + event.getY(0);
		return new PointF(X / 2, Y / 2);
	}

	
	/**
	 * GradientDrawable takes eight values, an x and y radius for each corner, so each corner here
	 * gets a circular radius.
	 */
	static void setCornerRadii(GradientDrawable drawable, float r0, float r1,
			float r2, float r3) {
		drawable.setCornerRadii(new float[] { r0, r0, r1, r1, r2, r2, r3, r3 });
	}
	
	protected void onDraw(Canvas canvas) {
		String bColor = model.getFinalProperty("borderColor");
		int w = 0;
		int corner = 0;
		// Border width and corner radius are sizes as the page gives them ("2" in dp or "2px"),
		// turned into pixels.
		if(!Tools.isStrEmpty(model.getFinalProperty("borderWidth"))){ 
		     w=Tools.dip2px(context, model.getFinalProperty("borderWidth"));
		}
		
		if(!Tools.isStrEmpty(model.getFinalProperty("cornerRadius"))){ 
			corner=Tools.dip2px(context, model.getFinalProperty("cornerRadius"));
		}
		// The border is drawn only when both a color and a non-zero width are set; the background
		// is then made transparent so the drawable's fill, drawn under the image, replaces it, and
		// the stroke is drawn over the image.
		if(!Tools.isStrEmpty(bColor) && w!=0){
			this.setBackgroundColor(Color.TRANSPARENT);
			GradientDrawable gradientDrawable = new GradientDrawable();
			String backgroundColor = model.getBackgroundColor();
			if(Tools.isStrEmpty(backgroundColor)){
				gradientDrawable.setColor(Color.TRANSPARENT);
			}else{
				gradientDrawable.setColor(Color.parseColor(backgroundColor));
			}
			
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setGradientRadius((float) (60 * Math.sqrt(2)));
			Rect bounds = new Rect(1, 1, getWidth() - 1, getHeight() - 1);
			gradientDrawable.setBounds(bounds);
			float radius = corner;
			canvas.save();
			gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			setCornerRadii(gradientDrawable, radius, radius, radius, radius);
			gradientDrawable.draw(canvas);
			// The image is drawn between the fill and the stroke, so the fill sits under it and
			// the border sits over it.
			super.onDraw(canvas);
			// The fill is cleared before the second draw so that pass adds only the stroke and
			// does not cover the image.
			gradientDrawable.setColor(Color.TRANSPARENT);
			gradientDrawable.setStroke(w, Color.parseColor(bColor));
			
			gradientDrawable.draw(canvas);
			canvas.restore();
		}else{
			super.onDraw(canvas);
		}
	
	
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking removes the pointer index, so a second or later finger still matches
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			// The drag starts from the matrix currently displayed, so the image moves from where
			// it is.
			currentMaritx.set(getImageMatrix());
			startPoint.set(event.getX(), event.getY());
			downTime = System.currentTimeMillis();
			break;
		// A second finger starts a zoom only when scaling is enabled; fingers 10px or less apart
		// leave the mode, midPoint and the scale type unchanged.
		case MotionEvent.ACTION_POINTER_DOWN:
			if(isScalable){
				startDis = distance(event);
				if (startDis > 10f) { 
					mode = ZOOM;
					midPoint = mid(event);
					currentMaritx.set(getImageMatrix()); 
					setScaleType(ScaleType.MATRIX);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mode = 0;
			// If the image was shrunk below the base scale, the base matrix is restored and
			// dragging stops.
			if(matrixValue[0] < primalMatrix[0]){
				canMove = false;
				matrix.setValues(primalMatrix);
			}
			// A touch counts as a click when it moved under 5px on both axes; held 500 ms or
			// longer it becomes a long click, for example 600 ms with a 3px move.
			if(Math.abs(event.getX()-startPoint.x)<5&&Math.abs(event.getY()-startPoint.y)<5){
				if(System.currentTimeMillis() - downTime >= 500)
					performLongClick();
				else
					performClick();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one finger ends the zoom; the remaining finger does not drag until a new
			// ACTION_DOWN sets DRAG.
			mode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG&&canMove) { // 拖动
				float dx = event.getX() - startPoint.x; // 得到x轴的移动距离
				float dy = event.getY() - startPoint.y; // 得到y轴的移动距离
				matrix.set(currentMaritx);
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM) { // 放大
				float endDis = distance(event);// 结束距离
				if (endDis > 8f) {
					// Scale is the ratio to the starting spread around the midpoint recorded at
					// POINTER_DOWN; fingers from 100px to 150px apart give 1.5.
					float scale = endDis / startDis;// 得到缩放倍数
					matrix.set(currentMaritx);
					matrix.postScale(scale, scale,midPoint.x,midPoint.y);
				}
			}
			break;
		}
		// Applied after every event, including ACTION_DOWN, so the view always shows the working
		// matrix.
		setImageMatrix(matrix);//将矩阵作用到图像上
		matrix.getValues(matrixValue);//获取当前移动或缩放大小和移动位置
		if(matrixValue[0]>primalMatrix[0])//判断图片是否放大
			canMove = true;
		else
			canMove = false;
		// Returning true consumes the gesture, so the later move and up events keep arriving here.
		return true;
	}

	public void setScalable(boolean Scalable) {
		isScalable = Scalable;
	}
	private float height;

	/**
	 * Builds the base matrix. With FIT_CENTER, a 400x300 view and an 800x400 drawable, the wider
	 * side gives scale 400/800 = 0.5 and a y offset of (300 - 0.5*300)/2 = 75. Other scale types
	 * stretch each axis, here 0.5 by 0.75.
	 */
	public void setWidthAndHeight() {
		width = getWidth();
		height = getHeight();
		matrix.reset();
		if(getDrawable()!= null ){
			float intrinsicW = getDrawable().getIntrinsicWidth();
			float intrinsicH = getDrawable().getIntrinsicHeight();
			if(getScaleType().equals(ScaleType.FIT_CENTER)){
				float scale = 1f;
				if(intrinsicW>intrinsicH){
					scale = width/intrinsicW;
				}else{
					scale = height/intrinsicH;
				}
				matrix.postScale(scale, scale);
				if(intrinsicW>intrinsicH){
					float y = (height-scale*height)/2;
					matrix.postTranslate(0, y);
				}else{
					float x = (width-scale*width)/2;
					matrix.postTranslate(x, 0);
				}
				
			}else{
				matrix.postScale(width/intrinsicW, height/intrinsicH);
			}
			

			setImageMatrix(matrix);
			// The applied matrix is read back into primalMatrix, the reference for canMove and for
			// the restore on release.
			getImageMatrix().getValues(primalMatrix);
		}
		
			
	}
}
