/*
 * Shows a year of months in a SimpleYearView used as this panel's native widget, reports which
 * month is tapped, and takes the year and event dates as strings. The year is held in the static
 * SimpleYearView.CALENDAR_YEAR and in the params map passed to the view. creatUi must run before
 * render and the setters, since they all use yearView.
 */
package com.peldelia.emp.client.core.yearcalendar;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NativeYearCalendar extends NativePanel implements View.OnTouchListener {
    private static final long serialVersionUID = 1L;
    private SimpleYearView yearView = null;

    public NativeYearCalendar(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void creatUi() {
        super.creatUi();
        yearView = new SimpleYearView(context);
        this.setNativeWidget(yearView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The month under the press is recorded on DOWN so that UP can report it.
                yearView.setClickedMonth(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                Log.i("yearview", "----点击月份----" + yearView.getmClickedMonthIndex());
                // The callback name is the model id plus "onMonthClick", and the view's index is
                // sent plus one, so index 0 is reported as 1.
                EventManager.callBack(context, getModelId() + "onMonthClick", yearView.getmClickedMonthIndex() + 1, "");
                yearView.clearClickedMonth();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports no month; the month pressed on ACTION_DOWN is
                // cleared.
                yearView.clearClickedMonth();
                break;
        }
        // Returning true consumes every event, which keeps UP and CANCEL arriving after DOWN.
        return true;
    }

    @Override
    public void render() {
        super.render();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        Date date = new Date();
        // Date.getYear counts from 1900, so the offset gives the calendar year.
        SimpleYearView.CALENDAR_YEAR = date.getYear() + 1900;
        map.put("year", date.getYear() + 1900);
        yearView.setYearParams(map);
        // Touches are only handled once render has attached the listener.
        this.getNativeWidget().setOnTouchListener(this);
    }

    // 设置日期
    public void setEventsDate(String arrayDate) {
        if (!Tools.isStrEmpty(arrayDate)) {
            // Input such as ["a","b"] loses its brackets, and then each entry loses its quotes,
            // leaving a and b.
            arrayDate = arrayDate.substring(1, arrayDate.length() - 1);
            String[] monthstr = arrayDate.split(",");
            ArrayList<String> days = new ArrayList<String>();
            for (int i = 0; i < monthstr.length; i++) {
                // entries are quoted; skip ones too short to hold the quotes
                if (monthstr[i].length() >= 2) {
                    days.add(monthstr[i].substring(1, monthstr[i].length() - 1));
                }
            }
            // Days go under the year current at call time, so setYear must come first.
            yearView.getEvents().put(SimpleYearView.CALENDAR_YEAR + "", days);
            yearView.invalidate();
        }
    }

    public void setYear(String year) {
        if (!Tools.isStrEmpty(year)) {
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            map.put("year", Integer.parseInt(year));
            // A non-numeric string makes parseInt throw NumberFormatException.
            SimpleYearView.CALENDAR_YEAR = Integer.parseInt(year);
            yearView.setYearParams(map);
        }
    }
}
