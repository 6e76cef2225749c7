/*
 * Presents a 3-by-3 gesture pad as a native panel. PatternView keeps the chosen dots as indices 0
 * to 8 in the order they were touched, and the panel turns a finished pattern into an event
 * through the listener it installs in render. A touch-down clears any earlier pattern, each move
 * adds every dot whose hit area the finger is over, and lifting the finger reports the pattern
 * while leaving it drawn until clear runs or a new touch starts. The dots sit in a square grid
 * centred in the view, and all positions are recomputed from the current size each time they are
 * used.
 */
package com.peldelia.emp.client.core.gesturepwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;

/**
 * Gesture password: nine dots numbered 1 to 9 row by row. Lifting the finger after a pattern
 * sends "<modelId>onComplete" with the dots in the order drawn, e.g. "14789".
 */
public class NativeGesturePassword extends NativePanel implements INativeUIModel {
    private static final long serialVersionUID = 1L;
    private PatternView patternView;

    public NativeGesturePassword(BaseActivity context) {
        super(context);
        setType("emp-gesturepassword");
        // The view is built in the constructor rather than in creatUi, so setColor and clear
        // already work before creatUi runs.
        patternView = new PatternView(context);
    }

    @Override
    public void creatUi() {
        super.creatUi();
        setNativeWidget(patternView);
        // When the color property is set, it replaces the default selected colour.
        setColor(getFinalProperty("color"));
    }

    @Override
    public void render() {
        super.render();
        // Until render runs, the listener is null and PatternView discards finished patterns.
        patternView.listener = new OnPatternListener() {
            @Override
            public void onComplete(String password) {
                EventManager.callBack(getContext(), getModelId() + "onComplete", EventManager.getArgs(password));
            }
        };
    }

    /** Clears the pattern on screen. */
    public void clear() {
        patternView.selected.clear();
        patternView.invalidate();
    }

    /** Colour of the chosen dots and the line joining them. */
    public void setColor(String param) {
        if (!Tools.isStrEmpty(param)) {
            patternView.selectedColor = Tools.parseColor(param);
            patternView.invalidate();
        }
    }

    interface OnPatternListener {
        void onComplete(String password);
    }

    static class PatternView extends View {
        ArrayList<Integer> selected = new ArrayList<Integer>();
        int selectedColor = Color.parseColor("#3399ff");
        OnPatternListener listener;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float fingerX;
        private float fingerY;
        private boolean drawing = false;

        PatternView(Context context) {
            super(context);
        }

        private float cell() {
            // Cells are square and sized from the shorter side so the grid fits. In a 900 by 1200
            // view each cell is 300, and the grid starts 150 from the top.
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        private float centerX(int dot) {
            // dot % 3 gives the column and dot / 3 the row, so dot 5, reported as 6, is in column
            // 2, row 1.
            return (getWidth() - cell() * 3) / 2 + cell() * (dot % 3) + cell() / 2;
        }

        private float centerY(int dot) {
            return (getHeight() - cell() * 3) / 2 + cell() * (dot / 3) + cell() / 2;
        }

        private float radius() {
            // A chosen dot is filled with this radius, its ring is drawn at twice this radius, and
            // the hit area matches the ring.
            return cell() / 6;
        }

        /** Adds the dot under (x, y), if any and not chosen yet. */
        private void hit(float x, float y) {
            for (int dot = 0; dot < 9; dot++) {
                float dx = x - centerX(dot);
                float dy = y - centerY(dot);
                // Comparing squared distances against (2r)² avoids a square root. Only dots under
                // a sampled finger position are added, so a dot passed over between two move
                // events is not picked up.
                if (dx * dx + dy * dy <= radius() * radius() * 4 && !selected.contains(dot)) {
                    selected.add(dot);
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
            // The height defaults to the width, which asks for a square view.
            setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            fingerX = event.getX();
            fingerY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Every new touch starts from an empty pattern.
                    selected.clear();
                    drawing = true;
                    hit(fingerX, fingerY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    hit(fingerX, fingerY);
                    break;
                case MotionEvent.ACTION_UP:
                    drawing = false;
                    if (!selected.isEmpty() && listener != null) {
                        StringBuilder password = new StringBuilder();
                        for (int dot : selected) {
                            // Indices are 0-based but are reported as digits 1 to 9, one digit per
                            // dot.
                            password.append(dot + 1);
                        }
                        listener.onComplete(password.toString());
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    drawing = false;
                    // A cancelled gesture is dropped without calling the listener.
                    selected.clear();
                    break;
            }
            // The view is redrawn after every event so the trailing line follows the finger.
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setStrokeWidth(radius() / 3);
            paint.setColor(selectedColor);
            paint.setStyle(Paint.Style.STROKE);
            for (int i = 1; i < selected.size(); i++) {
                canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                        centerX(selected.get(i)), centerY(selected.get(i)), paint);
            }
            // While the finger is down, an extra line runs from the last chosen dot to the finger.
            if (drawing && !selected.isEmpty()) {
                int last = selected.get(selected.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
            }
            for (int dot = 0; dot < 9; dot++) {
                boolean chosen = selected.contains(dot);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                paint.setColor(chosen ? selectedColor : Color.GRAY);
                canvas.drawCircle(centerX(dot), centerY(dot), radius() * 2, paint);
                paint.setStyle(Paint.Style.FILL);
                // Chosen dots are filled at full radius and the others at half radius, both inside
                // a ring of twice the radius.
                canvas.drawCircle(centerX(dot), centerY(dot), chosen ? radius() : radius() / 2, paint);
            }
        }
    }
}
