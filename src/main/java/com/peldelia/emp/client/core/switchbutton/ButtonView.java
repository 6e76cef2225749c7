/*
 * Draws the white thumb of the switch, a 30 by 30 shape by default, inset by a 2 pixel padding on
 * every side. Each setter calls invalidate so the shape redraws at once, while the reported size
 * comes from onMeasure on the next layout pass.
 */
package com.peldelia.emp.client.core.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 开关组件的按钮
 */
public class ButtonView extends View {
    private float btnWidth, btnHeight; // 按钮大小
    private RectF switchRect; // 开关按钮图形
    private Paint switchPaint; // 开关按钮画笔
    private boolean isRounded; // 是否为圆角
    /**
     * Inset applied on each edge of the drawn shape, leaving a margin of track visible around the
     * thumb.
     */
    private int padding; // 圆角矩形的偏移值

    public ButtonView(Context context) {
        super(context);
        padding = 2;
        isRounded = true;
        initButtonView();
    }

    private void initButtonView() {
        switchPaint = new Paint();
        switchPaint.setColor(Color.WHITE);
        switchPaint.setAntiAlias(true);
        switchPaint.setDither(true);
        btnHeight = 30;
        btnWidth = 30;
    }

    public float getBtnHeight() {
        return btnHeight;
    }

    public float getBtnWidth() {
        return btnWidth;
    }

    public Paint getSwitchPaint() {
        return switchPaint;
    }

    public RectF getSwitchRect() {
        return switchRect;
    }

    public boolean isRounded() {
        return isRounded;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the default 30 by 30 size the drawn rect runs from 2,2 to 28,28, so it is 26 pixels
        // wide.
        switchRect = new RectF(padding, padding, btnWidth - padding, btnHeight
                - padding);
        if (isRounded) {
            // The radii are half of the full width and height rather than of the inset rect, so a
            // 30 by 30 thumb uses radii of 15.
            canvas.drawRoundRect(switchRect, (btnWidth) / 2, btnHeight / 2,
                    switchPaint);
        } else {
            canvas.drawRect(switchRect, switchPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The fields, truncated to int, set the measured size whatever the parent's specs are.
        setMeasuredDimension((int) btnWidth, (int) btnHeight);

    }

    public void setBtnHeight(float btnHeight) {
        this.btnHeight = btnHeight;
        // invalidate only redraws, so a new size is reported only once a later layout pass
        // measures again.
        invalidate();
    }

    public void setBtnWidth(float btnWidth) {
        this.btnWidth = btnWidth;
        invalidate();
    }

    public void setRounded(boolean isRounded) {
        this.isRounded = isRounded;
        invalidate();
    }

    public void setSwitchPaint(Paint switchPaint) {
        this.switchPaint = switchPaint;
        invalidate();
    }

    public void setSwitchRect(RectF switchRect) {
        this.switchRect = switchRect;
        invalidate();
    }
}
