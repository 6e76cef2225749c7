/*
 * Draws the switch's track as a filled shape sized from its own width and height fields, 60 by 30
 * in a light grey unless changed. When rounded, the corner radius is half the height, so the ends
 * become semicircles; otherwise a plain rectangle is drawn.
 */
package com.peldelia.emp.client.core.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 自定义开关组件的基础层
 */
public class BgView extends View {
    private boolean isRounded; // 是否为圆角
    private RectF bgRect; // 底层Rect
    private Paint curPaint; // 底层画笔
    private float bgHeight; // 矩形的高
    private float bgWidth; // 矩形的宽

    public BgView(Context context) {
        super(context);
        isRounded = true;
        // 画笔初始化，状态为关闭的背景颜色
        curPaint = new Paint();
        curPaint.setColor(Color.parseColor("#DADADA"));
        curPaint.setAntiAlias(true);
        curPaint.setDither(true);
        bgWidth = 60;
        bgHeight = 30;
    }

    public float getBgHeight() {
        return bgHeight;
    }

    public RectF getBgRect() {
        return bgRect;
    }

    public float getBgWidth() {
        return bgWidth;
    }

    public Paint getCurPaint() {
        return curPaint;
    }

    public boolean isRounded() {
        return isRounded;
    }

    /**
     * 画出底层圆角矩形图形
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle is rebuilt from the current size on every draw, so a value passed to
        // setBgRect is replaced at the next draw.
        bgRect = new RectF(0, 0, bgWidth, bgHeight);
        if (isRounded) {
            canvas.drawRoundRect(bgRect, bgHeight / 2, bgHeight / 2,
                    curPaint);
        } else {
            canvas.drawRect(bgRect, curPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored and the view reports its own size, truncated to
        // int, so 60.7 becomes 60.
        setMeasuredDimension((int) bgWidth, (int) bgHeight);
    }

    /**
     * None of these setters call invalidate or requestLayout, so a change shows only on the next
     * measure or draw pass.
     */
    public void setBgHeight(float bgHeight) {
        this.bgHeight = bgHeight;
    }

    public void setBgRect(RectF bgRect) {
        this.bgRect = bgRect;
    }

    public void setBgWidth(float bgWidth) {
        this.bgWidth = bgWidth;
    }

    public void setCurPaint(Paint curPaint) {
        this.curPaint = curPaint;
    }

    public void setRounded(boolean isRounded) {
        this.isRounded = isRounded;
    }
}
