/*
 * Shows a month calendar as a native panel. creatUi builds the MonthView, render makes this panel
 * its touch listener, and setDate and setEventsDate choose the month shown and the days marked. A
 * touch-down highlights the cell under the finger, but the day is sent only when the finger lifts;
 * a cancel just clears the highlight. MonthView splits its area into eight equal rows and seven
 * columns: the title and the week-day names take the first two rows, and 42 day cells fill the
 * rest, starting from the Sunday on or before the 1st.
 */
package com.peldelia.emp.client.core.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.obrora.xth.R;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Month view calendar. A tap on a day sends "<modelId>onDayClick" with the day as "yyyy-MM-dd".
 */
public class NativeDateView extends NativePanel implements View.OnTouchListener {
    private static final long serialVersionUID = 1L;
    private MonthView monthView = null;

    public NativeDateView(BaseActivity activity) {
        super(activity);
        setType("emp-dateview");
    }

    @Override
    public void creatUi() {
        super.creatUi();
        // monthView stays null until this point, so setDate, setEventsDate and touch handling must
        // all come after creatUi.
        monthView = new MonthView(context);
        this.setNativeWidget(monthView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                monthView.setClickedDay(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // clickedDay is null when the press landed on the title or week-day rows, so those
                // taps send nothing.
                if (monthView.clickedDay != null) {
                    EventManager.callBack(context, getModelId() + "onDayClick", EventManager.getArgs(format(monthView.clickedDay)));
                }
                monthView.clearClickedDay();
                break;
            case MotionEvent.ACTION_CANCEL:
                monthView.clearClickedDay();
                break;
        }
        // Returning true consumes the down event, so the up and cancel events of the same gesture
        // also arrive here.
        return true;
    }

    @Override
    public void render() {
        super.render();
        this.getNativeWidget().setOnTouchListener(this);
    }

    /**
     * Shows the month of a date given as "yyyy-MM" or "yyyy-MM-dd".
     */
    public void setDate(String date) {
        if (!Tools.isStrEmpty(date)) {
            int[] ymd = parse(date);
            monthView.year = ymd[0];
            // Calendar months count from 0, so "2015-03" is stored as month 2.
            monthView.month = ymd[1] - 1;
            monthView.invalidate();
        }
    }

    /**
     * Marks days with events; the argument is a JSON array such as ["2015-03-08","2015-03-20"].
     */
    public void setEventsDate(String arrayDate) {
        if (!Tools.isStrEmpty(arrayDate)) {
            JSONArray array = JSONArray.parseArray(arrayDate);
            // Each non-empty call replaces the earlier marked days instead of adding to them.
            monthView.events.clear();
            for (int i = 0; i < array.size(); i++) {
                int[] ymd = parse(array.getString(i));
                // Each day is kept as one int in the form yyyymmdd with a 1-based month, so
                // "2015-03-08" becomes 20150308; onDraw builds the same key for each cell.
                monthView.events.add(ymd[0] * 10000 + ymd[1] * 100 + ymd[2]);
            }
            monthView.invalidate();
        }
    }

    private static int[] parse(String date) {
        // Leading non-digits are removed first so that split does not yield an empty first part.
        // The rest is split on any run of non-digits, so "2015-03-08", "2015/3/8" and "2015-03"
        // all parse. Parts beyond the third are ignored, missing parts stay 0, and a string with
        // no digits throws NumberFormatException.
        String[] parts = date.replaceAll("^\\D+", "").split("\\D+");
        int[] ymd = new int[3];
        for (int i = 0; i < 3 && i < parts.length; i++) {
            ymd[i] = Integer.parseInt(parts[i]);
        }
        return ymd;
    }

    private static String format(Calendar day) {
        // Locale.US keeps the digits ASCII whatever the device locale is. Calendar.MONTH is
        // 0-based, hence the + 1.
        return String.format(Locale.US, "%04d-%02d-%02d", day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * A title row, a week-day row and six weeks starting on Sunday; days of the neighbouring
     * months fill the first and last weeks.
     */
    static class MonthView extends View {
        private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
        int year;
        int month;
        Calendar clickedDay = null;
        Set<Integer> events = new HashSet<Integer>();
        private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MonthView(Context context) {
            super(context);
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        private int color(int id) {
            return getResources().getColor(id);
        }

        /** The Sunday that opens the six weeks shown. */
        private Calendar firstCell() {
            Calendar day = Calendar.getInstance();
            // clear() removes the current time of day, so only the date fields set below take
            // effect.
            day.clear();
            day.set(year, month, 1);
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so stepping back DAY_OF_WEEK - 1 days lands
            // on a Sunday. If the 1st is a Wednesday (4), the grid starts three days earlier.
            day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
            return day;
        }

        void setClickedDay(float x, float y) {
            float cellWidth = getWidth() / 7f;
            float cellHeight = getHeight() / 8f;
            // Rows 0 and 1 hold the title and week names, so subtracting 2 makes the first week
            // row 0. With a height of 800, each row is 100 high and y = 250 falls in week row 0.
            int row = (int) (y / cellHeight) - 2;
            // A touch at x equal to the full width would compute column 7, so it is clamped to
            // column 6, Saturday.
            int column = Math.min(6, (int) (x / cellWidth));
            if (row >= 0 && row < 6) {
                clickedDay = firstCell();
                // Cells are counted across and then down from firstCell, so row 1, column 3 is
                // firstCell plus 10 days. That date may belong to a neighbouring month.
                clickedDay.add(Calendar.DAY_OF_MONTH, row * 7 + column);
            } else {
                clickedDay = null;
            }
            invalidate();
        }

        void clearClickedDay() {
            clickedDay = null;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An unspecified width falls back to the screen width. The height asks for eight rows
            // of width / 7 each, so a 700-pixel width requests 800, which the parent may still
            // limit.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, resolveSize(width / 7 * 8, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float cellWidth = getWidth() / 7f;
            float cellHeight = getHeight() / 8f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color(R.color.top_bottom_container_background));
            // The title and week-name rows share one background band two rows high.
            canvas.drawRect(0, 0, getWidth(), cellHeight * 2, paint);

            textPaint.setTextSize(cellHeight * 0.45f);
            textPaint.setColor(color(R.color.main_theme_color));
            canvas.drawText(year + "年" + (month + 1) + "月", getWidth() / 2f,
                    cellHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            textPaint.setTextSize(cellHeight * 0.35f);
            for (int i = 0; i < 7; i++) {
                textPaint.setColor(i == 0 || i == 6 ? color(R.color.sunday_or_saturday_color) : Color.BLACK);
                canvas.drawText(WEEK[i], cellWidth * i + cellWidth / 2,
                        cellHeight * 1.5f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }

            Calendar today = Calendar.getInstance();
            // day walks through the 42 cells one day at a time and is advanced at the end of each
            // pass.
            Calendar day = firstCell();
            textPaint.setTextSize(cellHeight * 0.4f);
            for (int cell = 0; cell < 42; cell++) {
                float left = cellWidth * (cell % 7);
                float top = cellHeight * (2 + cell / 7);
                float cx = left + cellWidth / 2;
                float cy = top + cellHeight / 2;
                int y = day.get(Calendar.YEAR);
                int m = day.get(Calendar.MONTH);
                int d = day.get(Calendar.DAY_OF_MONTH);
                if (clickedDay != null && clickedDay.get(Calendar.YEAR) == y
                        && clickedDay.get(Calendar.MONTH) == m && clickedDay.get(Calendar.DAY_OF_MONTH) == d) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(color(R.color.month_clicked_background_color));
                    canvas.drawRect(left, top, left + cellWidth, top + cellHeight, paint);
                }
                int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
                // Neighbouring-month days take their own colour before the weekend check, so they
                // never get the weekend colour.
                if (m != month) {
                    textPaint.setColor(color(R.color.month_other_day_color));
                } else if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
                    textPaint.setColor(color(R.color.sunday_or_saturday_color));
                } else {
                    textPaint.setColor(Color.BLACK);
                }
                canvas.drawText(String.valueOf(d), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
                // today is read once per draw, so the outline moves to a new date only on the
                // first redraw after midnight.
                if (y == today.get(Calendar.YEAR) && m == today.get(Calendar.MONTH)
                        && d == today.get(Calendar.DAY_OF_MONTH)) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2);
                    paint.setColor(color(R.color.mini_month_today_outline_color));
                    canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) * 0.4f, paint);
                }
                // This uses the same yyyymmdd key as setEventsDate, with m converted back to
                // 1-based.
                if (events.contains(y * 10000 + (m + 1) * 100 + d)) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(color(R.color.main_theme_color));
                    canvas.drawCircle(cx, top + cellHeight * 0.85f, cellHeight / 16, paint);
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(color(R.color.month_day_divider_color));
            // One line is drawn at the top edge of each week row, rows 2 through 7.
            for (int row = 2; row < 8; row++) {
                canvas.drawLine(0, cellHeight * row, getWidth(), cellHeight * row, paint);
            }
        }
    }
}
