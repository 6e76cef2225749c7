/*
 * Turns gestures on one widget into script events named by the widget's model id plus an event
 * name, sent through EventManager.callBack. Each tap, long press, press-down or swipe raises the
 * event on this widget first. dealEvent then passes the same event to the other models listed
 * under that name in EventManager.eventMaps. A tap or long press also calls the widget model's
 * Android click or long-click listener before the script event.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;
import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;

public class MyGestureListener implements GestureDetector.OnGestureListener {
	
	private Activity act;
	private String modelId;
	private String widgetType;
	
	private BaseWidgetModel uiModel;
	
	public MyGestureListener(Activity act,String modelId,String widgetType,BaseWidgetModel uiModel){
		this.act = act;
		this.widgetType = widgetType;
		this.modelId = modelId;
		this.uiModel = uiModel;
	}
	/**
	 * Takes the list stored for eventName out of the map, then walks it from the end, calling each
	 * model's handler with "[]" until it reaches this widget's id, which is not called. For the
	 * list [a, b, c] with modelId b, only c receives the event; if the id is absent, every entry
	 * does. Because the entry is removed, a later call for the same name finds nothing unless the
	 * list is put back.
	 */
	public void dealEvent(String eventName){
		ArrayList eventList = EventManager.eventMaps.get(eventName);
		EventManager.eventMaps.remove(eventName);
		if(eventList !=null){
			for(int i=eventList.size()-1; i>=0; i--){
				String model = eventList.get(i)+"";
				
				if(modelId.equals(model)){
					break;
				}
				EventManager.callBack(act, model + eventName, "[]");
			}
		}
	}
	@Override
	public boolean onDown(MotionEvent e) {
		if(Log.isDebug()) {
			Log.d("event", "onPressDown");
		}
		String eventName = "onPressDown";
		EventManager.callBack(act, modelId + eventName, e.getRawX(), e.getRawY());
		dealEvent(eventName);
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(Log.isDebug()) {
			Log.d("event", "onFling");
		}
		boolean eventFlag = false;
		int minMove = Tools.dip2px(act, 40); // 最小距离
		// A swipe also needs an absolute velocity over 10 on its axis. Checks run left, right, up,
		// down, and only the first match fires, so a diagonal fling that passes two tests reports
		// the horizontal one. With minMove 100, a move from x 300 to 150 gives 150 > 100 and fires
		// onSwipeLeft. The method returns true only when a swipe fired.
		if ((e1.getX() - e2.getX()) > minMove&& Math.abs(velocityX) > 10) {
			if(Log.isDebug()) {
				Log.d("event", "onSwipeLeft");
			}
			eventFlag = true;
			String eventName = "onSwipeLeft";
			EventManager.callBack(act, modelId+eventName, "");
			dealEvent(eventName);
		} else if ((e2.getX() - e1.getX()) > minMove && Math.abs(velocityX) > 10) {
			if(Log.isDebug()) {
				Log.d("event", "onSwipeRight");
			}
			eventFlag = true;
			String eventName = "onSwipeRight";
			EventManager.callBack(act, modelId+eventName, "");
			dealEvent(eventName);
		} else if ((e1.getY() - e2.getY()) > minMove && Math.abs(velocityY) > 10) {
			if(Log.isDebug()) {
				Log.d("event", "onSwipeUp");
			}
			eventFlag = true;
			String eventName = "onSwipeUp";
			EventManager.callBack(act, modelId+eventName, "");
			dealEvent(eventName);
		} else if ((e2.getY() - e1.getY()) > minMove && Math.abs(velocityY) > 10) {
			if(Log.isDebug()) {
				Log.d("event", "onSwipeDown");
			}
			eventFlag = true;
			String eventName = "onSwipeDown";
			EventManager.callBack(act, modelId+eventName, "");
			dealEvent(eventName);
		}
		return eventFlag;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		if(uiModel.getOnLongClickListener() !=null){
			uiModel.getOnLongClickListener().onLongClick(uiModel.getNativeWidget());
		}
		if(Log.isDebug()) {
			Log.d("event", "onLongPress");
		}
		String eventName = "onClickHold";
		EventManager.callBack(act, modelId + eventName, "");
		dealEvent(eventName);
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if(Log.isDebug()) {
			Log.d("event", "onScroll");
		}
		// onSwipe fires on each scroll step and is not passed on through dealEvent.
		String eventName = "onSwipe";
		EventManager.callBack(act, modelId + eventName, "");
		return true;
	}
	
	
	@Override
	public void onShowPress(MotionEvent e) {
		if(Log.isDebug()) {
			Log.d("event", "onShowPress");
		}
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(uiModel.getOnClickListener() !=null){
			uiModel.getOnClickListener().onClick(uiModel.getNativeWidget());
		}
		if(Log.isDebug()) {
			Log.d("event", "onSingleTapUp");
		}
		EventManager.callBack(act, modelId + "onClick", "[]");
		// For "emp-text" widgets, the tap also focuses the field, forces the soft keyboard open
		// and moves the cursor to the end of the text; the native widget must be an EditText here
		// or the cast throws.
		if("emp-text".equals(widgetType)){
			uiModel.getNativeWidget().requestFocus();
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(uiModel.getNativeWidget(), InputMethodManager.SHOW_FORCED);
			CharSequence text = ((EditText) uiModel.getNativeWidget()).getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
		String eventName = "onClick";
		dealEvent(eventName);
		return true;
	}

}
