/*
 * Paints a twelve-month grid for one year on a single canvas. The host sets the year through
 * setYearParams, fills the map returned by getEvents, and marks the pressed month with
 * setClickedMonth or clearClickedMonth. The setters invalidate, and onDraw rebuilds every month
 * from these fields. drawMonth walks a Calendar through 42 cells and colours each day by month,
 * weekend, today and event marks.
 */
package com.peldelia.emp.client.core.yearcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.obrora.xth.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A whole year as twelve mini months, three across and four down. Weeks start on Sunday; days of
 * the neighbouring months fill the first and last rows in a paler colour.
 */
public class SimpleYearView extends View {
    /** The year shown by the year calendars. */
    public static int CALENDAR_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    private static final int COLUMNS = 3;
    private static final int ROWS = 4;

    /**
     * Copies the static year when the view is built, so a later change to CALENDAR_YEAR does not
     * affect existing views.
     */
    private int mYear = CALENDAR_YEAR;
    /**
     * A value of -1 means no month is pressed; otherwise it is 0 to 11 in grid order.
     */
    private int mClickedMonthIndex = -1;
    /** Event days per year ("2015" -> ["2015-03-08", ...]); a day's last two numbers are month and day. */
    private Map<String, ArrayList<String>> events = new HashMap<String, ArrayList<String>>();

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used for fills as well as outlines. Each fill switches the style back to STROKE afterwards,
     * so the dividers and the today ring stay outlines.
     */
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dayColor = Color.BLACK;
    private int clickedColor;
    private int todayColor;
    private int weekendColor;
    private int dividerColor;
    private int otherDayColor;
    private int eventColor;

    public SimpleYearView(Context context) {
        super(context);
        // The colours are resolved once here. A theme change needs a new view.
        clickedColor = context.getResources().getColor(R.color.month_clicked_background_color);
        todayColor = context.getResources().getColor(R.color.mini_month_today_outline_color);
        weekendColor = context.getResources().getColor(R.color.sunday_or_saturday_color);
        dividerColor = context.getResources().getColor(R.color.month_day_divider_color);
        otherDayColor = context.getResources().getColor(R.color.month_other_day_color);
        eventColor = context.getResources().getColor(R.color.main_theme_color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Returns the live map, not a copy. Changes show only on the next redraw, because this method
     * does not invalidate.
     */
    public Map<String, ArrayList<String>> getEvents() {
        return events;
    }

    public int getmClickedMonthIndex() {
        return mClickedMonthIndex;
    }

    /**
     * Marks the month under (x, y), in view coordinates, as pressed: 0 is January, 11 December.
     */
    public void setClickedMonth(float x, float y) {
        // The column is x divided by the column width, clamped to 0 to 2. At width 900 and height
        // 1200, a touch at (650, 400) gives column 2 and row 1, so index 1*3+2 = 5, which is June.
        int column = Math.min(COLUMNS - 1, Math.max(0, (int) (x / (getWidth() / (float) COLUMNS))));
        int row = Math.min(ROWS - 1, Math.max(0, (int) (y / (getHeight() / (float) ROWS))));
        mClickedMonthIndex = row * COLUMNS + column;
        invalidate();
    }

    public void clearClickedMonth() {
        mClickedMonthIndex = -1;
        invalidate();
    }

    public void setYearParams(HashMap<String, Integer> params) {
        if (params.containsKey("year")) {
            // The year changes only when the map has the key, but the view repaints either way.
            mYear = params.get("year");
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the view falls back to the screen width instead of measuring to
        // zero.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        // each mini month is a little taller than wide: a title row, a week-day row and six weeks
        int height = resolveSize(width / COLUMNS * 6 / 5 * ROWS, heightMeasureSpec);
        // Integer maths runs at each step: width 900 gives 900/3*6/5*4 = 1440, and resolveSize
        // then fits that to the parent.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float monthWidth = getWidth() / (float) COLUMNS;
        float monthHeight = getHeight() / (float) ROWS;
        for (int month = 0; month < 12; month++) {
            // The column is month % 3 and the row is month / 3, so May (4) sits in column 1 of row
            // 1.
            float left = (month % COLUMNS) * monthWidth;
            float top = (month / COLUMNS) * monthHeight;
            if (month == mClickedMonthIndex) {
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(clickedColor);
                canvas.drawRect(left, top, left + monthWidth, top + monthHeight, linePaint);
                linePaint.setStyle(Paint.Style.STROKE);
            }
            drawMonth(canvas, month, left, top, monthWidth, monthHeight);
        }
        // The dividers are drawn after the months, so they lie on top of the pressed month's fill.
        linePaint.setColor(dividerColor);
        // The width is reset because drawMonth leaves the stroke width at 2 after drawing a today
        // ring.
        linePaint.setStrokeWidth(1);
        for (int i = 1; i < COLUMNS; i++) {
            canvas.drawLine(i * monthWidth, 0, i * monthWidth, getHeight(), linePaint);
        }
        for (int i = 1; i < ROWS; i++) {
            canvas.drawLine(0, i * monthHeight, getWidth(), i * monthHeight, linePaint);
        }
    }

    private void drawMonth(Canvas canvas, int month, float left, float top, float width, float height) {
        // Seven columns by eight rows: row 0 holds the title, and the weeks use rows 2 to 7.
        float cellWidth = width / 7;
        float cellHeight = height / 8;
        // The title fills 0.9 of a row, and its baseline is lifted by the descent so the glyphs
        // stay inside row 0.
        textPaint.setTextSize(cellHeight * 0.9f);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(dayColor);
        canvas.drawText((month + 1) + "月", left + width / 2, top + cellHeight - textPaint.descent(), textPaint);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(cellHeight * 0.6f);

        Calendar today = Calendar.getInstance();
        boolean[] eventDays = eventDaysOf(month);
        Calendar day = Calendar.getInstance();
        // clear() drops the time fields, so set() below lands on midnight of the 1st of the shown
        // month.
        day.clear();
        day.set(mYear, month, 1);
        // back to the Sunday that opens the first week
        day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
        // DAY_OF_WEEK counts Sunday as 1, so a month whose 1st is a Wednesday (4) starts 3 days
        // back. Six weeks of cells hold even a 31-day month that begins on a Saturday.
        for (int cell = 0; cell < 42; cell++) {
            float cx = left + cellWidth * (cell % 7) + cellWidth / 2;
            // The +2 skips the title row and row 1, so week 0 sits in row 2.
            float cy = top + cellHeight * (2 + cell / 7) + cellHeight / 2;
            int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
            // Leading and trailing days of the neighbouring months fail this test, which selects
            // the paler colour and suppresses both marks.
            boolean inMonth = day.get(Calendar.MONTH) == month;
            int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
            if (!inMonth) {
                textPaint.setColor(otherDayColor);
            } else if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
                textPaint.setColor(weekendColor);
            } else {
                textPaint.setColor(dayColor);
            }
            // Shifting by half of ascent plus descent centres the digits on cy.
            canvas.drawText(String.valueOf(dayOfMonth), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            // The ring needs year, month and day to match, so the same date in another year is not
            // ringed.
            if (inMonth && mYear == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH)
                    && dayOfMonth == today.get(Calendar.DAY_OF_MONTH)) {
                linePaint.setColor(todayColor);
                linePaint.setStrokeWidth(2);
                // The radius is half the smaller cell side, so the ring fits its cell.
                canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) / 2, linePaint);
            }
            if (inMonth && eventDays[dayOfMonth]) {
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(eventColor);
                // The event dot sits 0.4 of a row below the centre and has a radius of a tenth of
                // the row.
                canvas.drawCircle(cx, cy + cellHeight * 0.4f, cellHeight / 10, linePaint);
                linePaint.setStyle(Paint.Style.STROKE);
            }
            // Calendar.add rolls over month and year ends, so the trailing cells continue into the
            // next month.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private boolean[] eventDaysOf(int month) {
        // Size 32 lets day numbers 1 to 31 index directly; slot 0 is unused.
        boolean[] days = new boolean[32];
        // Events are keyed by the year as text, for example "2015".
        ArrayList<String> list = events.get(mYear + "");
        if (list != null) {
            for (String date : list) {
                // Leading non-digits are dropped and the rest is split on runs of non-digits.
                // "2015-03-08" gives ["2015","03","08"], so month 3 matches March (index 2) and
                // day 8 is marked.
                String[] parts = date.replaceAll("^\\D+", "").split("\\D+");
                // Entries with fewer than two numbers are skipped.
                if (parts.length >= 2
                        && Integer.parseInt(parts[parts.length - 2]) == month + 1) {
                    days[Integer.parseInt(parts[parts.length - 1])] = true;
                }
            }
        }
        return days;
    }
}
