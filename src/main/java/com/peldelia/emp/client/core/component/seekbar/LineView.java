package com.peldelia.emp.client.core.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * @功能描述：用于滑动条中间两点间的进度线条
 */
public class LineView extends View {

	private Rect line;// LineView长度
	private Paint paint = new Paint();// LineView颜色

	private Rect lineOn;// 滑动过的点所在的LineView剩下到每点的长度
	private Paint paintOn;// 滑动过的点所在的LineView剩下到每点的颜色
	private int lineWidth;
	private int lineHieght;
	private int currentX;

	/**
	 * @功能描述：LineView构造函数
	 * @param context 
	 * 		android.content.Context对象 
	 */
	public LineView(Context context) {
		super(context);
		paint.setAntiAlias(true);// 设置抗锯齿
		paint.setDither(true);// 防抖动
		paint.setColor(Color.GRAY);
		paintOn = new Paint();
		paintOn.setAntiAlias(true);// 设置抗锯齿
		paintOn.setDither(true);// 防抖动
		paintOn.setColor(Color.RED);
		lineWidth = 400;
		lineHieght = 5;
	}

	/**
	 * @功能描述：获取currentX的值
	 * @return 
	 * 		LineView当前位置X坐标
	 */
	public int getCurrentX() {
		return currentX;
	}

	/**
	 * @功能描述：获取整条线段的长度
	 * @return
	 * 		LineView长度
	 */
	public Rect getLine() {
		return line;
	}

	/**
	 * @功能描述：获取lineHieght的值
	 * @return 
	 * 		lineHieght
	 */
	public int getLineHeight() {
		return lineHieght;
	}

	/**
	 * @功能描述：获取线段背景色的剩下未没有的线段
	 * @return 
	 * 		滑动过的点所在的LineView剩下到每点的长度
	 */
	public Rect getLineOn() {
		return lineOn;
	}

	/**
	 * @功能描述：获取lineWidth的值
	 * @return 
	 * 		线段宽度
	 */
	public int getLineWidth() {
		return lineWidth;
	}

	/**
	 * @功能描述：获取整条线段的颜色
	 * @return 
	 * 		LineView颜色
	 */
	public Paint getPaint() {
		return paint;
	}

	/**
	 * @功能描述：获取滑动过的点所在的LineView颜色
	 * @return 
	 * 		滑动过的点所在的LineView颜色
	 */
	public Paint getPaintOn() {
		return paintOn;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both rectangles are rebuilt on every draw, so anything passed to setLine or setLineOn is
		// overwritten here.
		line = new Rect(0, 0, lineWidth, lineHieght);
		// currentX is not clamped; a value beyond lineWidth makes the red part longer than the
		// grey bar.
		lineOn = new Rect(0, 0, currentX, lineHieght);
		canvas.drawRect(line, paint);// 线段
		canvas.drawRect(lineOn, paintOn);// 线段滑动过的点剩下的部分
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is fixed to lineWidth by lineHieght whatever the parent offers, so setLineWidth
		// or setLineHeight needs a new layout to take effect.
		setMeasuredDimension(lineWidth, lineHieght);
	}

	/**
	 * @功能描述：设置LineView当前位置X坐标
	 * @param currentX 
	 * 		LineView当前位置X坐标
	 */
	public void setCurrentX(int currentX) {
		// Only stored; the caller must invalidate to redraw.
		this.currentX = currentX;
	}

	/**
	 * @功能描述：设置整条线段的长度
	 * @param line 
	 * 		LineView长度
	 */
	public void setLine(Rect line) {
		this.line = line;
	}

	/**
	 * @功能描述：设置线段的高度
	 * @param lineHieght 
	 * 		线段高度
	 */
	public void setLineHeight(int lineHieght) {
		this.lineHieght = lineHieght;
	}

	/**
	 * @功能描述：设置线段背景色的剩下未没有的线段
	 * @param lineOn 
	 * 		滑动过的点所在的LineView剩下到每点的长度
	 */
	public void setLineOn(Rect lineOn) {
		this.lineOn = lineOn;
	}

	/**
	 * @功能描述：设置线段的宽度/长度
	 * @param lineWidth 
	 * 		线段宽度
	 */
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * @功能描述：设置整条线段的颜色
	 * @param paint 
	 * 		LineView颜色
	 */
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * @功能描述：设置滑动过的点所在的LineView颜色
	 * @param paintOn 
	 * 		线段背景色的剩下未没有的线段的颜色
	 */
	public void setPaintOn(Paint paintOn) {
		this.paintOn = paintOn;
	}

}
