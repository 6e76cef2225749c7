/*
 * Base model for native Android widgets, driven by inline properties and CSS rules. render()
 * relies on the native view existing, takes layout params from the parent container, then applies
 * size, corners, border, background, min size, padding, margins, visibility, opacity, position,
 * weight, tag and events in a fixed order. Most of these values come through getFinalProperty, so
 * an inline property overrides the CSS rule for the widget's type and class. Event names become
 * click, long-click and touch listeners that report to EventManager under the model id plus the
 * event name, and to a gesture listener. Animation JSON becomes an AnimationSet, and attribute
 * adapters map a value to a batch of reflective setter calls.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.other.MyGestureListener;
import com.peldelia.emp.client.core.nativeui.HVScrollView;
import com.peldelia.emp.client.core.nativeui.HorizontalScrollViewExtend;
import com.peldelia.emp.client.core.nativeui.VerticalScrollView;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.CssManager;
import com.peldelia.emp.client.manager.css.CssRule;
import com.peldelia.emp.client.uitl.ClassUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Once a gesture-type event is registered, the model also serves as its own native view's touch
 * listener and forwards touches to the gesture detector.
 */
public abstract class BaseWidgetModel extends WidgetModel implements INativeUIModel, View.OnTouchListener {

	private static final long serialVersionUID = -3079449229509899412L;

	/**
	 * 平移动画
	 */
	static String ANIMAL_translate = "translate";
	/**
	 * 透明度动画
	 */
	static String ANIMAL_Alpha = "alpha";
	/**
	 * 缩放动画
	 */
	static String ANIMAL_scale = "scale";
	/**
	 * 旋转动画
	 */
	static String ANIMAL_rotate = "rotate";
	
	/**
	 * Layout params shared with the native view: the setters change this object and then reapply
	 * it to the view. It stays null until render stores the parent's params, and setWidth and
	 * setHeight dereference it.
	 */
	private ViewGroup.LayoutParams layoutParams = null;
	
	/**
	 * Cached attrAdapter JSON, read on the first processAttrAdapter call and reused after that.
	 */
	private JSONObject attr;
	
	/**
	 * Created on the first gesture-type event only, because a null check guards it; onTouch feeds
	 * it every down, move and up.
	 */
	private GestureDetector gesture_detector;
	public  MyGestureListener myGesture;
	
	/**
	 * 提高TAGS取值的性能
	 */
	private HashMap<String,BaseWidgetModel> tagViews = new HashMap<String,BaseWidgetModel>();
	private HashMap<String,ArrayList<BaseWidgetModel>> adapterTagViews = new HashMap<String,ArrayList<BaseWidgetModel>>();
	/** A list row widget's value in its template, which a row lacking the widget's field gives it. */
	private String templateValue;
	
	/** 左边的间距*/
	protected int paddingLeft = 0;
	/** 右边的间距*/
	protected int paddingRight = 0;
	/** 底部的间距*/
	protected int paddingBottom = 0;
	/** 顶部的间距 */
	protected int paddingTop = 0;
	/**
	 * Width and height as given, after "100%" has become "-1". setBackground and setWeight compare
	 * them against -1 and -2, the ViewGroup.LayoutParams values for match parent and wrap content.
	 */
	private String width = null ;
	private String height= null;
	
	/**
	 * CSS rule for the widget's type and class: getCssProperty loads it lazily, and render reloads
	 * it.
	 */
	CssRule css = null;
	BaseContainerUIModel parent =null;
	protected View nativeWidget = null;
	
	/**
	 * Border width and corner radius in pixels, converted from dip by their setters; zero means
	 * none.
	 */
	private int borderWidth = 0;
	private int borderColor = 0;
	private int cornerRadius = 0;
	/**
	 * Set by the first global layout after setBackground deferred an image, so that the second
	 * pass draws the image at the measured size.
	 */
	private boolean hasRender = false;
	private View.OnClickListener onClickListener = null;
	private View.OnLongClickListener onLongClickListener = null;
	
	/**
	 * 构造方法
	 */
	public BaseWidgetModel() {

	}
	
	public BaseWidgetModel(BaseActivity context) {
		this.context = context;
	}
	
	/**
	 * Maps the name through CssManager.convertCssName when a mapping exists, then reads it from
	 * the CSS rule, loading the rule on first use.
	 */
	private String getCssProperty(String name){
		
		String newPropertyName = CssManager.convertCssName(name);
		if(newPropertyName!=null)name = newPropertyName;
		
		if(css==null){
			css = CssManager.getCssRule(this.getType(), this.getProperty("class"));
		}
		
		return css.getPropertyValue(name);
	}
	/**
	 * Draws the image scaled to the given pixel size with the current corner radius and border
	 * width. An empty value leaves the background unchanged.
	 */
	private void setBackgroundImage(String value,int width,int height){
		if(!Tools.isStrEmpty(value)){
			ImageUtil.getIImageCache().setViewsBackGround(getNativeWidget(), value, width,height, cornerRadius, this.borderWidth);
		}
	}
	
	
	
	/**
	 * 添加事件
	 * 
	 * @param eventName
	 */
	public String addEvent(final String eventName) {
		
		// Each call builds a new gesture listener and replaces myGesture, which the click and
		// touch handlers call. onClick becomes an OnClickListener. Names containing Swipe,
		// onClickHold, onPressUp or onPressDown install the gesture detector and make this model
		// the touch listener; this happens only for the first such name, because the detector is
		// created once. The method always returns an empty string.
		if(eventName!=null){
			myGesture = new MyGestureListener(((BaseActivity)this.getNativeWidget().getContext()),this.getModelId(),type,this);
			if ("emp-text".equals(type)) {
				if(gesture_detector == null){
				}
			} else if ("emp-image".equals(type)) {
				// Image click: fires the model-id onClick callback, then the gesture listener, and
				// clears EventManager's map when it holds exactly one key.
				if ("onClick".equals(eventName)) {
					
					getNativeWidget().setOnClickListener(new View.OnClickListener() {
						
						
						@Override
						public void onClick(View v) {
							
							EventManager.callBack(context, getModelId() + "onClick",
									"[]");
							
							myGesture.dealEvent("onClick");
							
							if(EventManager.eventMaps.keySet().size()==1) {
								EventManager.resetEventMaps();
							}
						}
					});
				}
				// A scalable image also reports onClickHold on long press. Returning false leaves
				// the long click unconsumed, so normal click handling still applies.
				if("true".equals(this.getProperty("scalable"))){
					getNativeWidget().setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							
							EventManager.callBack(context, getModelId() + "onClickHold","");
							
							myGesture.dealEvent("onClickHold");
							
							return false;
						}
					});
				}
				if ((eventName!=null&&eventName.contains("Swipe")) || eventName.contains("onClickHold") || eventName.contains("onPressUp") || eventName.contains("onPressDown")){
					if(gesture_detector == null) {
						gesture_detector = new GestureDetector(myGesture);
						getNativeWidget().setOnTouchListener(this);
						getNativeWidget().setLongClickable(true);
					}
				}
			} else {
				
				if ("onClick".equals(eventName)) {
					View.OnClickListener clickListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							EventManager.callBack(context, getModelId() + "onClick", "[]");
							myGesture.dealEvent("onClick");
							if(EventManager.eventMaps.keySet().size() == 1) {
								EventManager.resetEventMaps();
							}
						}
					};
					
					// For a panel with overflow x, y or xy, the native view is cast to the
					// matching scroll view and the listener goes on its child at index 0, the
					// scrolled content, rather than on the container.
					String ovf = this.getProperty("overflow");
					
					if("emp-panel".equals(type)&&("y".equals(ovf)||"x".equals(ovf)||"xy".equals(ovf))){
						if("y".equals(ovf)){
							
							View g = ((VerticalScrollView)getNativeWidget()).getChildAt(0);
							
							g.setOnClickListener(clickListener);
						}else if("x".equals(ovf)){
							View g = ((HorizontalScrollViewExtend)getNativeWidget()).getChildAt(0);
							g.setOnClickListener(clickListener);
						}else if("xy".equals(ovf)){
							View g = ((HVScrollView)getNativeWidget()).getChildAt(0);
							g.setOnClickListener(clickListener);
						}
					}else{
						getNativeWidget().setOnClickListener(clickListener);
					}
					
				}
				// Same gesture wiring as for images. Because of the null guard, a widget that
				// registers several gesture events still installs only one touch listener.
				if ((( eventName!=null && eventName.contains("Swipe")) || (eventName.contains("onClickHold")) || (eventName.contains("onPressUp")) || (eventName.contains("onPressDown")))){
					if(gesture_detector == null) {
						gesture_detector = new GestureDetector(myGesture);
						getNativeWidget().setOnTouchListener(this);
						getNativeWidget().setLongClickable(true);
					}
				}
				
			}
		}
		return "";
	}
	/**
	 * Stops any running animation on the native view, whatever argument is passed.
	 */
	public void clearAnimation(String jsonAnimalSet){
		this.nativeWidget.clearAnimation();
	}
	@Override
	public void creatUi() {
		
	}
	
	/**
	 * 根据TAG查找到针对它的控件
	 * @param tag
	 * @return
	 */
	public BaseWidgetModel findModelByTag(String tag){
		
		// Checks this model's cache first, then its own tag, then asks each child in order, depth
		// first. A hit is cached in the asking model, so a repeat lookup of the same tag is a
		// single map read. Misses are not cached and return null, as does a leaf whose tag
		// differs.
		BaseWidgetModel model = null;
		
		if(tagViews.containsKey(tag)){
			model = tagViews.get(tag);
		}else if(this.tag!=null&&this.tag.equals(tag)){
			tagViews.put(tag, this);
			model = this;
		}else if(this instanceof BaseContainerUIModel){
			BaseContainerUIModel c = ((BaseContainerUIModel)this);
			for(int i=0;i<c.getChildren().size();i++){
				model = c.getChildren().get(i).findModelByTag(tag);
				if(model!=null){
					tagViews.put(tag, model);
					return model;
				}
			}
			return null;
		}
		return model;
	}
	
	public HashMap<String, ArrayList<BaseWidgetModel>> getAdapterTagViews() {
		return adapterTagViews;
	}
	
	public Interpolator getAnimalInterpolator(String interpolator){
		// Maps the code to an Android interpolator. Any other code, including null, gets
		// accelerate-decelerate, the same as "0".
		if("0".equals(interpolator)){
			return new AccelerateDecelerateInterpolator();
		}else if("1".equals(interpolator)){
			return new AccelerateInterpolator();
		}else if("2".equals(interpolator)){
			return new DecelerateInterpolator();
		}else if("3".equals(interpolator)){
			return new LinearInterpolator();
		}
		return new AccelerateDecelerateInterpolator();
	}
	public AnimationSet getAnimalSet(JSONArray array) {
		
		// false means the children are not made to share one interpolator, so each keeps the one
		// set below; fillAfter holds the last frame after the set ends.
		AnimationSet set = new AnimationSet(false);
		
		set.setFillAfter(true);
		
		for(int i =0;i<array.size();i++){
			
			Animation animation = null;
			
			// Each array entry carries its parameters under "content", and entries without it are
			// skipped. The modelId found there is passed as the arguments of the animation
			// callbacks.
			JSONObject obj = array.getJSONObject(i).getJSONObject("content");
			final String modelId = obj != null ? obj.getString("modelId") : null;
			if(obj!=null){
				long duration = obj.getLongValue("duration");
				int repeatCount = obj.getIntValue("repeatCount");
				int repeatMode = obj.getIntValue("repeatMode");
				String animalType = obj.getString("animalType");
				String interpolator = obj.getString("interpolator");
				
				//平移动画
				if (ANIMAL_translate.equals(animalType)) {
					
					// Translate values are dip strings converted to pixels; a missing value counts
					// as 0.
					float fromXDelta = 0;
					if(obj.getString("fromX")!=null){
						fromXDelta = Tools.dip2px(context, obj.getString("fromX"));
					}
					float toXDelta = 0;
					if(obj.getString("toX")!=null){
						toXDelta = Tools.dip2px(context, obj.getString("toX"));
					}
					float fromYDelta = 0;
					if(obj.getString("fromY")!=null){
						fromYDelta = Tools.dip2px(context, obj.getString("fromY"));
					}
					float toYDelta = 0;
					
					if(obj.getString("toY")!=null){
						toYDelta = Tools.dip2px(context, obj.getString("toY"));
					}
					// Subtracting the view's current left and top turns the values into positions
					// in the parent rather than offsets. With left at 100px and toX at 150px, the
					// view ends 50px to the right. Before layout, left and top are 0, so the
					// values act as plain offsets.
					float toX = toXDelta - getNativeWidget().getLeft();
					float fromX = fromXDelta- getNativeWidget().getLeft();

					float toY = toYDelta - getNativeWidget().getTop();
					float fromY = fromYDelta - getNativeWidget().getTop();
					
					animation = new TranslateAnimation(fromX, toX, fromY,
							toY);
				}
				
				//Alpha动画
				if (ANIMAL_Alpha.equals(animalType)) {
					
					// Alpha runs from 0, transparent, to 1, opaque; a missing value defaults to 0,
					// so an entry without toAlpha fades out.
					float fromAlpha = 0;
					
					if(obj.getFloat("fromAlpha")!=null){
						fromAlpha = obj.getFloat("fromAlpha");
					}
					float toAlpha = 0;
					
					if(obj.getFloat("toAlpha")!=null){
						toAlpha = obj.getFloat("toAlpha");
					}
					
					animation = new AlphaAnimation(fromAlpha, toAlpha);
				}
				
				//缩放
				if (ANIMAL_scale.equals(animalType)) {
					// Scale factors where 1 is the natural size; a missing factor defaults to 0.
					// Pivots are fractions of the view's own size, so 0.5 and 0.5 scale about the
					// centre.
					float fromXScale = 0;
					
					if(obj.getString("fromX")!=null){
						fromXScale = obj.getFloat("fromX");
					}
					float toXScale = 0;

					if(obj.getString("toX")!=null){
						toXScale = obj.getFloat("toX");
					}
					float fromYScale = 0;
					
					if(obj.getString("fromY")!=null){
						fromYScale = obj.getFloat("fromY");
					}
					float toYScale = 0;
					
					if(obj.getString("toY")!=null){
						toYScale = obj.getFloat("toY");
					}
					
					float pivotX = 0;
					if(obj.getFloat("pivotX")!=null){
						pivotX = obj.getFloat("pivotX");
					}
					float pivotY = 0;
					if(obj.getFloat("pivotY")!=null){
						pivotY = obj.getFloat("pivotY");
					}
					
					animation = new ScaleAnimation(fromXScale,toXScale,fromYScale,toYScale,Animation.RELATIVE_TO_SELF,pivotX,Animation.RELATIVE_TO_SELF,pivotY);

				}
				
				if (ANIMAL_rotate.equals(animalType)) {// 旋转
					
					// Degrees, with the pivot again relative to the view's own size; missing
					// values default to 0.
					float fromDegrees = 0;
					
					if(obj.getFloat("fromDegrees")!=null){
						fromDegrees = obj.getFloat("fromDegrees");
					}
					
					float toDegrees = 0;
					
					if(obj.getFloat("toDegrees")!=null){
						toDegrees = obj.getFloat("toDegrees");
					}
					float pivotX = 0;
					if(obj.getFloat("pivotX")!=null){
						pivotX = obj.getFloat("pivotX");
					}
					float pivotY = 0;
					
					if(obj.getFloat("pivotY")!=null){
						pivotY = obj.getFloat("pivotY");
					}
					animation = new RotateAnimation(fromDegrees, toDegrees,Animation.RELATIVE_TO_SELF,pivotX,Animation.RELATIVE_TO_SELF,pivotY);
					
				}
				
				if(animation!=null){
					
					animation.setDuration(duration);
					
					animation.setFillAfter(true);
					
					// repeatCount counts total plays, while setRepeatCount counts extra ones,
					// hence the minus one: 3 plays gives 2 repeats. A count of 0, or a missing
					// one, gives -1, which equals Animation.INFINITE; it is reset to 0, so the
					// animation plays once.
					int repeat = repeatCount-1;
					//-1表示无限循环
					if(repeat==Animation.INFINITE){
						repeat=0;
					}
					//动画在重复的时候，不是重新开始动画，而是从结束的时候，向初始状态恢复
					if(repeatMode==Animation.REVERSE){
						repeat=repeat*2+1;
					}
					
					animation.setRepeatCount(repeat);
					
					animation.setRepeatMode(repeatMode);
					
					animation.setInterpolator(getAnimalInterpolator(interpolator));
					
					// Clicking is switched off while an animation runs and switched on again at
					// its end. Start, repeat and end are reported as model-id callbacks, with the
					// entry's modelId as their arguments.
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							EventManager.callBack(context, getModelId() + "onAnimationStart", EventManager.getArgs(modelId));
							getNativeWidget().setClickable(false);				
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							EventManager.callBack(context, getModelId() + "onAnimationRepeat", EventManager.getArgs(modelId));
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							EventManager.callBack(context, getModelId() + "onAnimationEnd", EventManager.getArgs(modelId));
							getNativeWidget().setClickable(true);
						}
					});
					
					set.addAnimation(animation);
				}
				
				
			}
		}
		
		return set;

	}

	@Override
	public String getBackgroundColor(){
		return this.getFinalProperty("backgroundColor");
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getBorderWidth() {
		return borderWidth;
	}
	
	@Override
	public BaseActivity getContext() {
		return context;
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	@Override
	public void getDisplay(){
		this.getFinalProperty("display");
	}

	/**
	 * Inline property first, CSS rule second; returns null when neither has the name.
	 */
	public String getFinalProperty(String name){
		String value = this.getProperty(name);
		return value == null?this.getCssProperty(name):value;
	}
	@Override
	public String getHeight(){
		// Measured size in pixels, so it is "0" before the view has been laid out.
		return getNativeWidget().getHeight()+"";
	}
	
	public ViewGroup.LayoutParams getLayoutParamFromParent() {
		
		// Returns the stored params when they are set. Otherwise it asks the parent to create
		// fresh ones without storing them; render stores them. Returns null when there is neither
		// a parent nor stored params.
		if(this.layoutParams==null&&this.getParent()!=null){
			return this.getParent().createLayoutParams(this);
		}else{
			return layoutParams;
		}
		
	}
	
	public ViewGroup.LayoutParams getLayoutParams() {
		return layoutParams;
	}
	
	public String getLeft() {
		// Only absolute-layout children have a position, and others report 0. The value is in
		// pixels, not the dip it was set in.
		ViewGroup.LayoutParams params = getLayoutParams();
		int left = 0;
		if(params instanceof AbsoluteLayout.LayoutParams){
			left = ((AbsoluteLayout.LayoutParams)params).x;
		}
		return left+"";
	}
	@Override
	public String getMarginBottom(){
		// Margins are reported in pixels, or as "0" when the layout params carry no margins.
		if(!(this.layoutParams instanceof ViewGroup.MarginLayoutParams)){
			return "0";
		}
		int bottom =  ((ViewGroup.MarginLayoutParams)getLayoutParams()).bottomMargin;
		return bottom+"";
	}
	@Override
	public String getMarginLeft(){
		if(!(this.layoutParams instanceof ViewGroup.MarginLayoutParams)){
			return "0";
		}
		
		int left =  ((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin;
		return left+"";
	}
	@Override
	public String getMarginRight(){
		if(!(this.layoutParams instanceof ViewGroup.MarginLayoutParams)){
			return "0";
		}
		int right =  ((ViewGroup.MarginLayoutParams)getLayoutParams()).rightMargin;
		return right+"";
	}
	@Override
	public String getMarginTop(){
		if(!(this.layoutParams instanceof ViewGroup.MarginLayoutParams)){
			return "0";
		}
		
		int top =  ((ViewGroup.MarginLayoutParams)getLayoutParams()).topMargin;
		return top+"";
	}
	@Override
	public View getNativeWidget() {
		return nativeWidget;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public View.OnLongClickListener getOnLongClickListener() {
		return onLongClickListener;
	}
	@Override
	public String getOpacity(){
		return this.getFinalProperty("opacity");
	}
	@Override
	public String getPaddingBottom(){
		// Padding getters report the stored pixel values, not the dip strings they were set from.
		return paddingBottom+"";
	}
	@Override
	public String getPaddingLeft(){
		return paddingLeft+"";
	}
	@Override
	public String getPaddingRight(){
		return paddingRight+"";
	}
	@Override
	public String getPaddingTop(){
		return paddingTop+"";
	}
	@Override
	public BaseContainerUIModel getParent() {
		return parent;
	}
	@Override
	public String getTag() {
		return tag;
	}

	public HashMap<String, BaseWidgetModel> getTagViews() {
		return tagViews;
	}

	public String getTemplateValue() {
		return templateValue;
	}

	public void setTemplateValue(String templateValue) {
		this.templateValue = templateValue;
	}
	public String getTop() {
		ViewGroup.LayoutParams params = getLayoutParams();
		int top = 0;
		if(params instanceof AbsoluteLayout.LayoutParams){
			top = ((AbsoluteLayout.LayoutParams)params).y;
		}
		return top+"";
	}

	@Override
	public String getValue(){
		return this.getProperty("value");
	}

	@Override
	public String getVisibility(){
		return this.getFinalProperty("visibility");
	}

	@Override
	public String getWidth(){
		return getNativeWidget().getWidth()+"";
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Keeps the pressed state in step with the finger and feeds every down, move and up to the
		// gesture detector; detector exceptions are only logged, and only when Log.isDebug(). Up
		// first reports onPressUp with raw screen coordinates, then feeds the detector and clears
		// EventManager's map. Up is the only action consumed; down and move return false, so the
		// view's own touch handling still runs.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			try {
				gesture_detector.onTouchEvent(event);
			} catch (Exception e) {
				if(Log.isDebug()){
					Log.d("event", "down事件已经捕获过了!");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			EventManager.callBack(context,modelId+"onPressUp", event.getRawX(),event.getRawY());
			myGesture.dealEvent("onPressUp");
			try {
				gesture_detector.onTouchEvent(event);
				EventManager.resetEventMaps();
			} catch (Exception e) {
				if(Log.isDebug()){
					Log.d("event", "up事件已经捕获过了!");
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			try {
				gesture_detector.onTouchEvent(event);
			} catch (Exception e) {
				if(Log.isDebug()){
					Log.d("event", "move事件已经捕获过了!");
				}
			}
			break;
		default:
			break;
		}

		return false;
	}
	public void processAttrAdapter(String value){
		// Looks up the given value in the attrAdapter object, falls back to its "other" entry, and
		// applies that entry through setUiProperties. With attrAdapter
		// {"1":{"backgroundColor":"#ff0000"}}, setValue("1") calls setBackgroundColor("#ff0000").
		// Nothing happens without an attrAdapter property, or when neither key matches.
		if(this.attr==null){
			this.attr = getPropertyJSONObject("attrAdapter");
		}
		
		if(attr!=null){
			JSONObject obj = attr.getJSONObject(value);
			if(obj==null){
				obj = attr.getJSONObject("other");
			}
			
			setUiProperties(obj, value);
		}
		
	}
	
	public void processBorder() {
		// A border with no colour defaults to black. setWillNotDraw(false) makes sure the view's
		// own draw pass runs, which a layout view may otherwise skip.
		if(this.borderWidth!=0){
			if(this.borderColor==0)this.borderColor = Color.parseColor("#000000");
			this.getNativeWidget().setWillNotDraw(false);
		}
	}
	
	public void processMargin() {
		// Each margin is applied only when present and when the params support margins; see the
		// setters.
		String marginTop =  getFinalProperty("marginTop");
		setMarginTop(marginTop);
		String marginLeft =  getFinalProperty("marginLeft");
		setMarginLeft(marginLeft);
		String marginBottom =  getFinalProperty("marginBottom");
		setMarginBottom(marginBottom);
		String marginRight =  getFinalProperty("marginRight");
		setMarginRight(marginRight);
	}
	public void processPadding() {
		// Each side that is present is converted from dip to pixels and all four paddings are
		// reapplied; an absent side keeps its earlier value.
		String top =  getFinalProperty("paddingTop");
		if(top!=null){
			paddingTop = Tools.dip2px(context, top);
			setPadding();
		}
		String left = getFinalProperty("paddingLeft");
		if(left!=null){
			paddingLeft = Tools.dip2px(context, left);
			setPadding();
		}
		String bottom = getFinalProperty("paddingBottom");
		if(bottom!=null){
			paddingBottom = Tools.dip2px(context, bottom);
			setPadding();
		}
		String right = getFinalProperty("paddingRight");
		if(right!=null){
			paddingRight = Tools.dip2px(context, right);
			setPadding();
		}
	}
	
	public void processWH(){
		
		setWidth(getFinalProperty("width"));
		
		setHeight(getFinalProperty("height"));

	}

	@Override
	public void render() {
		
		// Everything after this dereferences the native view, so it must exist once creatUi
		// returns.
		creatUi();
		
		// Reloaded on each render rather than reused from the lazy cache, so a changed class takes
		// effect.
		css = CssManager.getCssRule(this.getType(), this.getProperty("class"));
		
		// The params must be in place before processWH, because setWidth and setHeight write into
		// them.
		ViewGroup.LayoutParams lp = getLayoutParamFromParent();
		
		if(lp!=null) setLayoutParams(lp);
		

		if(this.layoutParams!=null) this.getNativeWidget().setLayoutParams(layoutParams);
		
		processWH();
		
		// Corner radius and border width must be known before setBackground: the radius can defer
		// the image until layout, and a border makes setBackgroundColor request a redraw instead
		// of painting.
		setCornerRadius(getFinalProperty("cornerRadius"));
		
		setBorderWidth(getFinalProperty("borderWidth"));
		
		setBorderColor(getFinalProperty("borderColor"));
		
		setBackground();
		
		setMinHeight(getFinalProperty("minHeight"));

		setMinWidth(getFinalProperty("minWidth"));

		processPadding();
		
		processMargin();
		
		setVisibility(getFinalProperty("visibility"));
		
		setDisplay(getFinalProperty("display"));
		
		setOpacity(getFinalProperty("opacity"));
		
		setLeft(getFinalProperty("left"));
		
		setTop(getFinalProperty("top"));
		
		// Weight comes after size because setWeight reads the stored width and height.
		setWeight(getFinalProperty("weight"));
		
		processBorder();
		
		setTag(getProperty("tag"));
		
		setEvents(getProperty("events"));
		
		getNativeWidget().setContentDescription(getModelId());
		
	}
	
	public void scrollByY(String y){
		// Scrolls by a raw pixel amount, unlike scrollToY, which converts from dip.
		getNativeWidget().scrollBy(0, Integer.parseInt(y));
	}
	
	public void scrollToY(String json) {
		
		// Expects JSON with a y value in dip and scrolls straight to that position.
		JSONObject _json = JSONObject.parseObject(json);
		String y = _json.getString("y");
		int _during = _json.getIntValue("during");
		
		getNativeWidget().scrollTo(0, Tools.dip2px(context, y));
		
	}

	public void setAdapterTagViews(
			HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews) {
		this.adapterTagViews = adapterTagViews;
	}

	/**
	 * 为组件设置动画
	 * 
	 * @param value
	 */
	public void setAnimal(String value) {
		
		// A parse failure is swallowed and starts nothing; otherwise all entries run together as
		// one set.
		if(!Tools.isStrEmpty(value)){
			
			JSONArray array = null;
			
			try{
				array = JSONArray.parseArray(value);
			}catch(Throwable t){
				
			}
			
			if(array!=null) nativeWidget.startAnimation(getAnimalSet(array));
			
		}
		
	}
	
	@Override
	public void setBackground() {
		
		// Runs in up to two passes. With an inline image and a size that is unknown, wrap content
		// or match parent, or with rounded corners, the first pass only registers a global layout
		// listener. Its first callback sets hasRender and calls back in, and that second pass
		// draws the image at the measured size and reapplies opacity. In every other case, colour
		// and image are applied at once.
		String backgroundImage = this.getProperty("backgroundImage");
		
		if((backgroundImage!=null&&!backgroundImage.equals(""))&&((this.width==null||(this.width.equals("-2")||this.width.equals("-1")))||(this.height==null||(this.height.equals("-2")||this.height.equals("-1")))||this.cornerRadius>0)&&!this.hasRender){
			getNativeWidget().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if(!hasRender){
						hasRender = true;
						setBackground();
					}
				}
			});
		}else{
			
			if(this.hasRender){
				
				int width = getNativeWidget().getWidth();
				int height = getNativeWidget().getHeight();
				
				if(width!=0&&height!=0){
					this.setBackgroundImage(backgroundImage, width, height);
					String opacity = getFinalProperty("opacity");
					
					this.setOpacity(opacity);
				}
				
			}else{
				
				// A colour with no image property is applied on its own. Otherwise the final
				// colour is set first and any image is drawn over it.
				String backgroundColor = this.getProperty("backgroundColor");
				
				if(backgroundColor!=null&&backgroundImage==null){
					setBackgroundColor(backgroundColor);
				}else{
					
					setBackgroundColor(getFinalProperty("backgroundColor"));
					
					//点击时显示的图片
					String currImg = null;
					// With no image property, the image comes from CSS and the pressed image from
					// backgroundImagePress. With an image property, the pressed image is the
					// backgroundImagePress property.
					if(backgroundImage==null){
						backgroundImage = getCssProperty("backgroundImage");
						currImg = getFinalProperty("backgroundImagePress");
					}else{
						currImg = getProperty("backgroundImagePress");
					}
					
					if(!Tools.isStrEmpty(backgroundImage)){
						
						// Without stretch insets, rounded corners draw at the current view size;
						// otherwise the image is set alone, or with its pressed image as a state
						// background.
						if(getFinalProperty("stretchTop")==null){
							
							if(cornerRadius>0){
								this.setBackgroundImage(backgroundImage, getNativeWidget().getWidth(), getNativeWidget().getHeight());
							}else{
								
								if(currImg==null){
									this.setBackgroundImage(backgroundImage);
								}else{
									ImageUtil.getIImageCache().setViewsBackGround(getNativeWidget(), backgroundImage, currImg, null);
								}
							}
							
							
						}else{
							
							// Once stretchTop is present, all four stretch values must parse as
							// integers or parseInt throws. They build a state drawable from the
							// normal and pressed images.
							int top = Integer.parseInt(getFinalProperty("stretchTop"));
							int bottom = Integer.parseInt(getFinalProperty("stretchBottom"));
							int left = Integer.parseInt(getFinalProperty("stretchLeft"));
							int right = Integer.parseInt(getFinalProperty("stretchRight"));
							getNativeWidget().setBackgroundDrawable(ImageUtil.getDrawableByState(context, backgroundImage, currImg,null, top, bottom, left, right));
						}
					}
				}

			}
			
		}
		

	}
	
	/**
	 * 设置组件的背景颜色
	 * @param value
	 */
	@Override
	public void setBackgroundColor(String value){
		// Stores the colour as a property. With a border it only requests a redraw, leaving the
		// background drawable as it is; without one it paints the view directly.
		if(!Tools.isStrEmpty(value)){
			this.setProperty("backgroundColor", value);
			if(this.borderWidth!=0){
				getNativeWidget().invalidate();
			}else{
				getNativeWidget().setBackgroundColor(Tools.parseColor(value));
			}
		}
	}
	
	

	/**
	 * 设置背景图片
	 * @param value
	 */
	public void setBackgroundImage(String value){
		// Clears the backgroundColor property, then draws at the measured size once the view is
		// laid out, or lets the image cache size it before that. An empty value removes the
		// background.
		if(!Tools.isStrEmpty(value)){
			this.setProperty("backgroundColor", "");
			if(getNativeWidget().getWidth()>0&&getNativeWidget().getHeight()>0){
				this.setBackgroundImage(value, getNativeWidget().getWidth(), getNativeWidget().getHeight());
			}else{
				ImageUtil.getIImageCache().setViewsBackGround(getNativeWidget(), value);
			}
		}else{
			this.getNativeWidget().setBackgroundDrawable(null);
		}
	}
	
	public void setBorderColor(String value) {
		if(!Tools.isStrEmpty(value)){
			// Color.parseColor accepts #RRGGBB, #AARRGGBB and some colour names, and throws on
			// anything else.
			this.borderColor = Color.parseColor(value);
		}
	}
	
	public void setBorderWidth(String value) {
		if(!Tools.isStrEmpty(value)){
			// Converted from dip to pixels; an empty value keeps the earlier width.
			this.borderWidth = Tools.dip2px(context, value);
		}
	}

	@Override
	public void setContext(BaseActivity context) {
		this.context = context;
	}
	
	public void setCornerRadius(String value) {
		if(!Tools.isStrEmpty(value)){
			this.cornerRadius = Tools.dip2px(context, value);
		}
	}
	
	@Override
	public void setDisplay(String value){
		// block or true shows the view; none or false removes it from layout with GONE; any other
		// value leaves it as it is.
		if(value!=null){
			if("block".equals(value)||"true".equals(value))this.getNativeWidget().setVisibility(View.VISIBLE);
			if("none".equals(value)||"false".equals(value))this.getNativeWidget().setVisibility(View.GONE);
		}
	}
	
	public void setEvents(String value) {
		
		// Expects a JSON array of event names and passes each one to addEvent in order.
		if(value!=null){
			JSONArray array = (JSONArray)JSONArray.parse(value);
			if(array!=null){
				for(int i=0;i<array.size();i++){
					addEvent(array.getString(i));
				}
			}
		}
		
	}

	/**
	 * 设置获得焦点时的背景图片
	 * @param value
	 */
	public void setFocuseBackgroundImage(String value){
		if(!Tools.isStrEmpty(value)){
			this.setProperty("focuseBackgroundImage", value);
		}
	}
	
	@Override
	public void setHeight(String height) {
		// "100%" becomes "-1" before the dip conversion. The raw string is stored before setWeight
		// runs, so setWeight sees the new height. The layout params must already exist.
		if(height!=null){
			if("100%".equals(height)) height="-1";
			this.height = height;
			setWeight(null);
			getLayoutParams().height = Tools.dip2px(context,height);
			getNativeWidget().setLayoutParams(layoutParams);
			
		}
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}

	public void setLeft(String value) {
		// Only absolute-layout params have a position, so in other layouts left is ignored.
		if(!Tools.isStrEmpty(value)){
			ViewGroup.LayoutParams params = getLayoutParams();
			if(params instanceof AbsoluteLayout.LayoutParams){
				((AbsoluteLayout.LayoutParams)params).x = Tools.dip2px(context, value);
				nativeWidget.setLayoutParams(params);
			}
		}
	}
	@Override
	public void setMarginBottom(String value){
		// Applied only when the params carry margins; the dip value is converted to pixels and the
		// params are reapplied.
		if(value!=null&&(this.layoutParams instanceof ViewGroup.MarginLayoutParams)){
			((ViewGroup.MarginLayoutParams)getLayoutParams()).bottomMargin = Tools.dip2px(context,value);
			getNativeWidget().setLayoutParams(getLayoutParams());
		}
	}
	
	@Override
	public void setMarginLeft(String value){
		if(value!=null&&(this.layoutParams instanceof ViewGroup.MarginLayoutParams)){
			((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin = Tools.dip2px(context,value);
			getNativeWidget().setLayoutParams(getLayoutParams());
		}
	}
	@Override
	public void setMarginRight(String value){
		if(value!=null&&(this.layoutParams instanceof ViewGroup.MarginLayoutParams)){
			((ViewGroup.MarginLayoutParams)getLayoutParams()).rightMargin = Tools.dip2px(context,value);
			getNativeWidget().setLayoutParams(getLayoutParams());
		}
	}

	@Override
	public void setMarginTop(String value){
		if(value!=null&&(this.layoutParams instanceof ViewGroup.MarginLayoutParams)){
			((ViewGroup.MarginLayoutParams)layoutParams).topMargin = Tools.dip2px(context, value);
			getNativeWidget().setLayoutParams(getLayoutParams());
		}
	}

	public void setMinHeight(String value) {
		if(!Tools.isStrEmpty(value)){
			getNativeWidget().setMinimumHeight(Tools.dip2px(context,value));
		}
	}
	
	public void setMinWidth(String value) {
		if(!Tools.isStrEmpty(value)){
			getNativeWidget().setMinimumWidth(Tools.dip2px(context,value));
		}
	}

	@Override
	public void setNativeWidget(View nativeWidget) {
		this.nativeWidget = nativeWidget;
	}

	public void setNormalBackgroundImage(String value){
		if(!Tools.isStrEmpty(value)){
			this.setProperty("backgroundImage", value);
		}
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
	}

	@Override
	public void setOpacity(String value){
		if(value!=null){
			// Opacity runs from 0 to 1, and a non-numeric value throws before either path.
			// View.setAlpha is looked up by reflection; if it is missing, only the background's
			// alpha changes, scaled to 0-255, so 0.5 gives 127.
			float alpha = Float.parseFloat(value);
			try {
				Method m = View.class.getMethod("setAlpha",float.class);
				if(m!=null) m.invoke(this.getNativeWidget(), alpha);
			} catch (NoSuchMethodException e) {
				int _alpha = (int)(alpha*255);
				if(this.getNativeWidget().getBackground()!=null) this.getNativeWidget().getBackground().setAlpha(_alpha);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void setPadding(){
		// Applies all four stored pixel paddings together, so a single-side setter keeps the other
		// three.
		getNativeWidget().setPadding(paddingLeft,paddingTop, paddingRight, paddingBottom);
	}
	@Override
	public void setPaddingBottom(String value) {
		if(value!=null){
			paddingBottom = Tools.dip2px(context,value);
			setPadding();
		}
		
	}
	
	@Override
	public void setPaddingLeft(String value) {
		if(value!=null){
			paddingLeft = Tools.dip2px(context,value);
			setPadding();
		}
	}
	@Override
	public void setPaddingRight(String value) {
		if(value!=null){
			paddingRight = Tools.dip2px(context, value);
			setPadding();
		}
	}
	@Override
	public void setPaddingTop(String value) {
		if(value!=null){
			paddingTop = Tools.dip2px(context, value);
			setPadding();
		}
	}
	@Override
	public void setParent(BaseContainerUIModel parent) {
		this.parent = parent;
	}
	/**
	 * 设置按下时的背景图片
	 * @param value
	 */
	public void setPressBackgroundImage(String value){
		if(!Tools.isStrEmpty(value)){
			this.setProperty("backgroundImagePress", value);
		}
	}
	@Override
	public void setTag(String value) {
		// null leaves the current tag in place, so render never clears a tag.
		if(value!=null){
			this.tag = value;
		}
	}

	public void setTagViews(HashMap<String, BaseWidgetModel> tagViews) {
		this.tagViews = tagViews;
	}
	
	public void setTop(String value) {
		if(!Tools.isStrEmpty(value)){
			ViewGroup.LayoutParams params = getLayoutParams();
			
			if(params instanceof AbsoluteLayout.LayoutParams){
				((AbsoluteLayout.LayoutParams)params).y = Tools.dip2px(context, value);
				nativeWidget.setLayoutParams(params);
			}
		}
	}

	public void setUiProperties(JSONObject obj,String propertyValue){
		// Turns each key into a setter name and calls it by reflection, so "backgroundColor" calls
		// setBackgroundColor. The "value" key is skipped, and width or height receive the
		// adapter's lookup value instead of the entry's own.
		if(obj!=null){
			String name,value;
			for(Object n:obj.keySet()){
				name = n.toString();
				if("value".equals(name)) continue;
				
				name = "set" + Tools.toUpperCaseFirstOne(name);
				
				value = obj.getString(n.toString());
				
				if("width".equals(n.toString())||"height".equals(n.toString()))value=propertyValue;
				
				ClassUtil.fireObjectMethod(this, name, value);
				
			}
		}
	}

	@Override
	public void setValue(String value){
		processAttrAdapter(value);
	}
	@Override
	public void setVisibility(String value) {
		// visible or true shows the view; hidden or false hides it but keeps its space with
		// INVISIBLE, unlike setDisplay.
		if(value!=null){
			if("visible".equals(value)||"true".equals(value))this.getNativeWidget().setVisibility(View.VISIBLE);
			if("hidden".equals(value)||"false".equals(value))this.getNativeWidget().setVisibility(View.INVISIBLE);
		}
	}

	public void setWeight(String value) {
		
		// Only linear-layout params under a NativePanel parent take a weight. An explicit value is
		// used as it is. Without one, a width of -1 in an HBox parent, or a height of -1 in a VBox
		// parent unless position is relative, gets weight 1 so it takes up the remaining space.
		if ((this.getNativeWidget().getLayoutParams() instanceof LinearLayout.LayoutParams)) {
			if (value != null && this.getParent() instanceof NativePanel) {
				LinearLayout.LayoutParams _params = (LinearLayout.LayoutParams) this.getNativeWidget().getLayoutParams();
				_params.weight = Float.parseFloat(value);
			}else if(this.getParent() instanceof NativePanel){
				String layout = this.getParent().getFinalProperty("layout");
				if ("-1".equals(this.width) && "HBox".equals(layout)) {
					LinearLayout.LayoutParams _params = (LinearLayout.LayoutParams) this.getNativeWidget().getLayoutParams();
					_params.weight = 1;
				}
				if ("-1".equals(this.height) && ("VBox".equals(layout)&&!"relative".equals(this.getFinalProperty("position")))) {
					LinearLayout.LayoutParams _params = (LinearLayout.LayoutParams) this.getNativeWidget().getLayoutParams();
					_params.weight = 1;
				}
			}
		}
		
	}

	@Override
	public void setWidth(String width) {
		if(width!=null){
			
			// "100%" becomes "-1" before the dip conversion. The string is stored first so
			// setWeight can compare it, and the layout params must already exist.
			if("100%".equals(width)) width="-1";
			
			this.width = width;
			
			getLayoutParams().width = Tools.dip2px(context,width);
			
			setWeight(null);
			
			getNativeWidget().setLayoutParams(layoutParams);
			
		}
	}
	
	
}
