/*
 * Puts a custom letter index view inside the native panel model. The constructor creates the view,
 * creatUi installs it as the widget and applies the "color" and "fontSize" properties to its
 * paint, and render connects the view's listener to EventManager. SideBarView keeps the chosen
 * index between touch events and shares one Paint between measuring, drawing and the outer
 * setters. Setting a property only repaints the view.
 */
package com.peldelia.emp.client.core.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.obrora.xth.R;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.Tools;

/**
 * A-Z/# index bar. Touching or sliding over a letter sends "<modelId>onTouchingLetterChanged" with
 * the letter, which the page hands to NativeListView.setSelection.
 */
public class NativeSideBar extends NativePanel implements INativeUIModel {
    private static final long serialVersionUID = 1L;
    private SideBarView sideBarView;

    public NativeSideBar(BaseActivity context) {
        super(context);
        setType("emp-sidebar");
        // The view is made in the constructor, so setColor and setFontSize can always reach its
        // paint.
        sideBarView = new SideBarView(context);
    }

    @Override
    public void creatUi() {
        super.creatUi();
        setNativeWidget(sideBarView);
        // An empty property leaves the defaults set in SideBarView's constructor: colour
        // rgb(33,65,98) and 12 dip text.
        setColor(getFinalProperty("color"));
        setFontSize(getFinalProperty("fontSize"));
    }

    @Override
    public void render() {
        super.render();
        // Each call replaces the view's single listener field, so rendering again does not stack
        // duplicate callbacks.
        sideBarView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // The event name is the model id with "onTouchingLetterChanged" appended, and the
                // letter is the only argument.
                EventManager.callBack(getContext(), getModelId() + "onTouchingLetterChanged", EventManager.getArgs(letter));
            }
        });
    }

    public void setColor(String param) {
        if (!Tools.isStrEmpty(param)) {
            // This changes the base colour that onDraw saves and restores around the highlighted
            // letter, so it survives later touches.
            sideBarView.paint.setColor(Tools.parseColor(param));
            sideBarView.invalidate();
        }
    }

    public void setFontSize(String param) {
        if (!Tools.isStrEmpty(param)) {
            sideBarView.paint.setTextSize(Tools.dip2px(context, param));
            sideBarView.invalidate();
        }
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    /**
     * Draws the letters evenly down its height; while touched it shows the
     * sortlistview_sidebar_background drawable and marks the chosen letter.
     */
    static class SideBarView extends View {
        /**
         * There are 27 labels, and the touch index maps straight to a position in this array.
         */
        static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        Paint paint = new Paint();
        /**
         * A value of -1 means no letter is highlighted; otherwise it is 0 to 26.
         */
        private int choose = -1;
        /**
         * Holds the background that was in place before a press, so that release can restore it.
         */
        private Drawable normalBackground;
        private OnTouchingLetterChangedListener listener;

        SideBarView(Context context) {
            super(context);
            paint.setAntiAlias(true);
            paint.setColor(Color.rgb(33, 65, 98));
            paint.setTextSize(Tools.dip2px(context, 12f));
        }

        void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // For example, if "W" measures 10px the preferred width is 20px, which resolveSize
            // then fits to the parent's spec.
            int width = (int) (paint.measureText("W") * 2);
            // The preferred height is one line height times 1.2 for each letter. A 15px line gives
            // 15*1.2*27 = 486px.
            int height = (int) ((paint.descent() - paint.ascent()) * 1.2f * LETTERS.length);
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The letters use the real height rather than the measured one. A height of 540px
            // gives each letter a 20px slot.
            float singleHeight = (float) getHeight() / LETTERS.length;
            // The highlight changes the shared paint, so the base colour is saved here and
            // restored after each letter.
            int color = paint.getColor();
            for (int i = 0; i < LETTERS.length; i++) {
                if (i == choose) {
                    paint.setColor(Color.parseColor("#3399ff"));
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                }
                float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
                // This centres the glyph in its slot, since ascent is negative. With a 20px slot,
                // ascent -11 and descent 3, the baseline sits (20+11-3)/2 = 14px below the slot
                // top, so the text spans 3 to 17.
                float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
                canvas.drawText(LETTERS[i], x, y, paint);
                paint.setColor(color);
                paint.setTypeface(Typeface.DEFAULT);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Truncating y / height * 27 gives the slot: at height 540, y=100 gives 5, which is
            // "F". A finger dragged past the bottom gives 27 or more, which the range check below
            // drops.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The current background is saved before it is replaced, so UP or CANCEL can
                    // put it back.
                    normalBackground = getBackground();
                    setBackgroundResource(R.drawable.sortlistview_sidebar_background);
                    // falls through: the letter under the finger is chosen on the press too
                case MotionEvent.ACTION_MOVE:
                    // A callback fires only when the slot changes, so sliding within one letter
                    // sends it once.
                    if (index != choose && index >= 0 && index < LETTERS.length) {
                        choose = index;
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[index]);
                        }
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setBackground(normalBackground);
                    // Resetting to -1 removes the highlight on the next draw. The next press
                    // reports its letter again, even if it is the same one.
                    choose = -1;
                    invalidate();
                    break;
            }
            // Consuming every event keeps the MOVE, UP and CANCEL events of the gesture coming to
            // this view.
            return true;
        }
    }
}
