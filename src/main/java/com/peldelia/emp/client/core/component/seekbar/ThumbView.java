/*
 * Draws a round slider thumb: a filled circle with a stroked ring, centred horizontally at
 * currentX, with optional hint text centred inside. The view measures only to its diameter, and
 * callers move it by setting currentX and then invalidating. setRadius triggers relayout and a
 * redraw, but the hint text size stays at the radius set in the constructor.
 */
package com.peldelia.emp.client.core.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * @功能描述：滑动条上的圆形滑块，可在滑块中显示当前进度
 */
public class ThumbView extends View {

	private static final int BORDER_WIDTH = 2;

	private int radius;// 滑块半径
	private Paint paint = new Paint();// 滑块颜色
	private Paint borderPaint = new Paint();// 滑块边框颜色
	private Paint hintPaint = new Paint();// 提示文字
	private boolean hint = false;
	private String hintText = "";
	private int currentX;// 滑块圆心X坐标

	/**
	 * @功能描述：ThumbView构造函数
	 * @param context
	 * 		android.content.Context对象
	 */
	public ThumbView(Context context) {
		super(context);
		radius = 20;
		// Starting at x = radius puts the circle's left edge at x = 0.
		currentX = radius;
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.WHITE);
		borderPaint.setAntiAlias(true);
		borderPaint.setDither(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(BORDER_WIDTH);
		borderPaint.setColor(Color.GRAY);
		hintPaint.setAntiAlias(true);
		hintPaint.setColor(Color.BLACK);
		hintPaint.setTextSize(radius);
		hintPaint.setTextAlign(Paint.Align.CENTER);
	}

	public Paint getBorderPaint() {
		return borderPaint;
	}

	public Paint getHintPaint() {
		return hintPaint;
	}

	public Paint getPaint() {
		return paint;
	}

	public int getRadius() {
		return radius;
	}

	public boolean isHint() {
		return hint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The thumb is centred on currentX, vertically in the middle of its diameter.
		canvas.drawCircle(currentX, radius, radius - BORDER_WIDTH, paint);
		// The ring path sits at radius - 1, so its 2-pixel stroke, which is centred on the path,
		// ends exactly at the outer radius. With radius 20 the stroke covers 18 to 20, and the
		// fill above stops at 18.
		canvas.drawCircle(currentX, radius, radius - BORDER_WIDTH / 2f, borderPaint);
		if (hint) {
			// The text's vertical centre is put on the circle's centre.
			Paint.FontMetrics fm = hintPaint.getFontMetrics();
			canvas.drawText(hintText, currentX, radius - (fm.ascent + fm.descent) / 2, hintPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measures to the diameter; SeekBarView lays the thumb out over the whole line.
		setMeasuredDimension(radius * 2, radius * 2);
	}

	/**
	 * @功能描述：设置滑块圆心X坐标，需要调用invalidate重绘
	 */
	public void setCurrentX(int currentX) {
		this.currentX = currentX;
	}

	public void setHint(boolean hint) {
		this.hint = hint;
		invalidate();
	}

	public void setHintText(String hintText) {
		// This only stores the text. Nothing is redrawn until the next invalidate, for example one
		// from setHint.
		this.hintText = hintText;
	}

	public void setRadius(int radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}
}
