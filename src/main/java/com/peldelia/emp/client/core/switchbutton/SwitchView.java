/*
 * Builds a toggle switch by stacking three children at the origin: a grey off track, a green on
 * track that starts hidden, and a thumb added last so it is drawn on top. Touches call
 * changeStatus, which flips open, informs the listener and animates the thumb across while the
 * tracks fade. isAninFinish blocks further toggles until the thumb's animation ends and the thumb
 * is laid out at its new spot. updateView derives the thumb size from the track and caches integer
 * sizes that the animations and setSwitchStatus read, so it runs after each track size or style
 * change. onLayout reads open to keep the thumb on the correct side.
 */
package com.peldelia.emp.client.core.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 自定义开关组件，最主要的类
 */
public class SwitchView extends ViewGroup {
    private BgView offBackground; // 底层关闭图像
    private BgView onBackground; // 底层打开图像
    private ButtonView thumbView; // 开关按钮图像
    /**
     * Cached integer copies of the track and thumb sizes, refreshed by updateView.
     */
    private int bgWidth; // 背景宽
    private int bgHeight; // 背景高
    private int thumbWidth; // 按钮图像宽
    private int thumbHeight; // 按钮图像高
    private boolean open; // 开关状态
    private boolean isRounded; // 是否圆角
    /**
     * True when no toggle animation is running; changeStatus does nothing while it is false.
     */
    private boolean isAninFinish; // 动画是否结束
    private OnSwitchChangeListener changeListener; // 接口回调
    /**
     * X coordinate of the last ACTION_DOWN, against which move and up positions are compared.
     */
    private float x; // 触摸移动使用

    public SwitchView(Context context) {
        super(context);
        open = false;
        isAninFinish = true;
        isRounded = true;
        offBackground = new BgView(context);
        onBackground = new BgView(context);
        thumbView = new ButtonView(context);
        Paint mpaint = new Paint();
        mpaint.setColor(Color.GREEN);
        mpaint.setDither(true);
        mpaint.setAntiAlias(true);
        onBackground.setCurPaint(mpaint);
        onBackground.setVisibility(INVISIBLE);
        // Runs before the children are added, so the cached sizes come from the default 60 by 30
        // track and the thumb becomes 30 by 30.
        updateView();
        // Order matters: children are drawn in add order, and onLayout treats the last child as
        // the thumb.
        addView(offBackground);
        addView(onBackground);
        addView(thumbView);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
    }

    // 动画开关，开启为true，关闭为false
    private void changeOpenStatusWithAnim(final boolean open) {
        if (open) {
            // Slides the thumb right by bgWidth - thumbWidth pixels over 300 ms, for example 60 -
            // 30 = 30.
            Animation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.ABSOLUTE, bgWidth - thumbWidth,
                    Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    onBackground.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A view animation moves only the drawing, so the animation is cleared and the
                    // thumb is laid out at the right edge, for example 30,0 to 60,30, to make the
                    // move stick.
                    thumbView.clearAnimation();
                    thumbView.layout(bgWidth - thumbWidth, 0, bgWidth,
                            thumbHeight);
                    isAninFinish = true;
                }
            });
            // The green track fades in from 10 percent opacity while the thumb slides.
            AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
            aa.setDuration(300);
            onBackground.startAnimation(aa);
            thumbView.startAnimation(anim);
        } else {
            // The negative offset, for example 30 - 60 = -30, slides the thumb back from the right
            // edge to the left.
            Animation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.ABSOLUTE, thumbWidth - bgWidth,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    thumbView.clearAnimation();
                    thumbView.layout(0, 0, thumbWidth, thumbHeight);
                    // The on track is hidden only after its fade-out has run, leaving the grey
                    // track showing.
                    onBackground.setVisibility(INVISIBLE);
                    isAninFinish = true;
                }
            });
            thumbView.startAnimation(anim);
            AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
            aa.setDuration(300);
            offBackground.startAnimation(aa);
            // The green track fades out over the grey one while the grey one fades in.
            AlphaAnimation aa2 = new AlphaAnimation(1.0f, 0.0f);
            aa2.setDuration(300);
            onBackground.startAnimation(aa2);
            onBackground.invalidate();
        }
    }

    // 状态改变
    private void changeStatus() {
        // Toggles are ignored while an animation runs, so a long drag that keeps sending move
        // events toggles only once.
        if (isAninFinish) {
            open = !open;
            isAninFinish = false;
            if (changeListener != null) {
                // The listener hears the new state before the animation starts, not after it ends.
                changeListener.onSwitchChanged(open);
            }
            changeOpenStatusWithAnim(open);
        }
    }

    private void init() {
    }

    // 更新图像
    private void updateView() {
        // The thumb is square, with sides equal to the track height, for example 30 by 30 on a 60
        // by 30 track.
        thumbView.setBtnWidth(offBackground.getBgHeight());
        thumbView.setBtnHeight(offBackground.getBgHeight());
        if (!isRounded) {
            onBackground.setRounded(false);
            offBackground.setRounded(false);
            thumbView.setRounded(false);
            thumbView.setBtnHeight(offBackground.getBgHeight());
            // With square corners the thumb is half the track width instead, for example 40 by 30
            // on an 80 by 30 track.
            thumbView.setBtnWidth(offBackground.getBgWidth() / 2);
        }
        thumbWidth = (int) thumbView.getBtnWidth();
        thumbHeight = (int) thumbView.getBtnHeight();
        bgWidth = (int) offBackground.getBgWidth();
        bgHeight = (int) offBackground.getBgHeight();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    public int getBgHeight() {
        return bgHeight;
    }

    public int getBgWidth() {
        return bgWidth;
    }

    public BgView getOffBackground() {
        return offBackground;
    }

    public BgView getOnBackground() {
        return onBackground;
    }

    public OnSwitchChangeListener getSwitchChangeListener() {
        return changeListener;
    }

    public ButtonView getThumbView() {
        return thumbView;
    }

    public boolean isRounded() {
        return isRounded;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // 布局开关按钮位置
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.layout(0, 0, childView.getMeasuredWidth(),
                    childView.getMeasuredHeight());
            // The thumb is the last child; when open it is moved to the right edge, for example
            // left 30 for a 60 wide track and a 30 wide thumb, so a relayout keeps the open
            // position.
            if (i == (getChildCount() - 1) && open) {
                int left = (int) (offBackground.getBgWidth() - thumbView
                        .getBtnWidth());
                childView.layout(left, 0,
                        left + childView.getMeasuredWidth(),
                        childView.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Children get the parent's specs, but each one reports its own fixed size anyway.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // The group takes the off track's size, truncated to int.
        setMeasuredDimension((int) offBackground.getBgWidth(),
                (int) offBackground.getBgHeight());
    }

    // 开关触摸处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag of more than 5 pixels to the right while closed opens the switch, for
                // example down at 10 and a move to 17; a drag of more than 5 to the left while
                // open closes it.
                if (event.getX() - x > 5 && !open) {
                    changeStatus();
                }

                if (event.getX() - x < -5 && open) {
                    changeStatus();
                }

                break;
            case MotionEvent.ACTION_UP:
                // A release within 5 pixels of the down point counts as a tap and toggles; a
                // difference of exactly 5 toggles neither here nor in the move case.
                if (Math.abs((event.getX() - x)) < 5) changeStatus();
                break;

            default:
                break;
        }
        // Returning true consumes ACTION_DOWN, which lets the later move and up events of the
        // gesture arrive here.
        return true;
    }

    public void setBgHeight(int bgHeight) {
        this.bgHeight = bgHeight;
        offBackground.setBgHeight(bgHeight);
        onBackground.setBgHeight(bgHeight);
        // updateView derives the thumb size again from the new track height and refreshes the
        // cached sizes.
        updateView();
    }

    public void setBgWidth(int bgWidth) {
        this.bgWidth = bgWidth;
        offBackground.setBgWidth(bgWidth);
        onBackground.setBgWidth(bgWidth);
        updateView();
    }

    public void setOffBackground(BgView offBackground) {
        this.offBackground = offBackground;
    }

    public void setOnBackground(BgView onBackground) {
        this.onBackground = onBackground;
    }

    /**
     * 开关状态改变接口
     */
    public interface OnSwitchChangeListener {
        /**
         * Called with the new state on each touch toggle; setSwitchStatus does not call it.
         */
        public void onSwitchChanged(boolean open);
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        changeListener = listener;
    }

    public void setRounded(boolean isRounded) {
        this.isRounded = isRounded;
        // Passing false makes all three children square and the thumb half the track width, as
        // updateView sets out.
        updateView();
    }

    /**
     * 设置开关状态
     */
    public void setSwitchStatus(boolean on) {
        // Jumps straight to the given state with no animation and no listener call, and does not
        // check isAninFinish.
        open = on;
        if (open) {
            thumbView.layout(bgWidth - thumbWidth, 0, bgWidth, thumbHeight);
            onBackground.setVisibility(VISIBLE);
        } else {
            thumbView.layout(0, 0, thumbWidth, thumbHeight);
            // GONE here, whereas the close animation leaves the on track INVISIBLE; either way it
            // is not drawn.
            onBackground.setVisibility(GONE);
        }
        thumbView.invalidate();
    }

    public void setThumbView(ButtonView thumbView) {
        this.thumbView = thumbView;
    }

}
