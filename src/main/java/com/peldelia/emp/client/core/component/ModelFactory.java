/*
 * Turns a widget description into a live model object bound to an activity. createObject reads the
 * JSON "model" string and matches it against a fixed set of built-in type names, constructing the
 * matching class directly and, for a few types, copying one extra JSON attribute onto it. Any name
 * it does not recognise is handed to createModel, which treats it as a class name, prefers a class
 * registered in ExtenedManager.extendWidgetModel over one loaded by Class.forName, and
 * instantiates it reflectively. Both methods report failure by logging or printing and returning
 * null instead of throwing checked exceptions.
 */
package com.peldelia.emp.client.core.component;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.bocbank.BocBankLogin;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.seekbar.NativeSeekBar;
import com.peldelia.emp.client.core.datepicker.NativeDateView;
import com.peldelia.emp.client.core.gesturepwd.NativeGesturePassword;
import com.peldelia.emp.client.core.handwritten.NativeSignature;
import com.peldelia.emp.client.core.nativemodel.WidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeButton;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeCheckBox;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeDate;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeEncryptInputText;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeImage;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeInputText;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeLabel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeMap;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeProgress;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeRadioGroup;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeSpinner;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeSwitchButton;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeVideo;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeWebView;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.camera.NativeCamera;
import com.peldelia.emp.client.core.nativemodel.mydefined.gridview.NativeGridView;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeExpandListView;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;
import com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu.NativeSideMenu;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;
import com.peldelia.emp.client.core.nativemodel.mydefined.tabhost.NativeTabHost;
import com.peldelia.emp.client.core.nativemodel.mydefined.viewpager.NativeViewPager;
import com.peldelia.emp.client.core.nativemodel.other.NativeAjax;
import com.peldelia.emp.client.core.nativemodel.other.NativeDialog;
import com.peldelia.emp.client.core.nativemodel.other.NativeDownFile;
import com.peldelia.emp.client.core.nativemodel.other.NativeEmail;
import com.peldelia.emp.client.core.nativemodel.other.NativeInit;
import com.peldelia.emp.client.core.slider.NativeSideBar;
import com.peldelia.emp.client.core.yearcalendar.NativeYearCalendar;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.uitl.Tools;

public class ModelFactory {
	
	/**
	 * Resolves modelClassName to a class and builds it through its no-argument constructor, so any
	 * class reached here needs an accessible one. The instance is then cast to WidgetModel to
	 * receive the activity, so the class must extend WidgetModel as well as implement IModel.
	 */
	public static IModel createModel(String modelClassName,BaseActivity context){
		IModel model = null;
		try {
			//如果扩展库中有该类则加载扩展库中该类
			Class mClass = ExtenedManager.extendWidgetModel.get(modelClassName);
			// A registered extension class wins over a class of the same name on the classpath;
			// Class.forName is tried only when the lookup gives null.
			if(mClass == null)
			{
				//否则加载本地
				mClass = Class.forName(modelClassName);
			}
			model =  (IModel) mClass.newInstance();
			((WidgetModel) model).setContext(context);
		} catch (IllegalAccessException e) {
			Log.e("create model","create model error:"+modelClassName);
		} catch (InstantiationException e) {
			Log.e("create model","create model error:"+modelClassName);
		} catch (ClassNotFoundException e) {
			Log.e("create model","create model error:"+modelClassName);
		}
		return model;
	}
	
	/**
	 * 创建对象工厂
	 * @param context 上下文
	 * @param modelJson json对象
	 */
	public static IModel createObject(BaseActivity context, JSONObject modelJson) {
		// Stays null if the type is unmatched and createModel fails. It is also what gets returned
		// when a JSONException interrupts the work after construction, so a caller can receive a
		// model whose extra attribute was never set.
		IModel mModle = null;
		try {
			// The "model" value selects the branch. Most names equal their class's simple name,
			// but "NativeNineGrid" builds NativeGridView and "DownLoadTask" builds NativeDownFile.
			String type = modelJson.getString("model");
			if ("NativePanel".equals(type)) {
				mModle = new NativePanel(context);
			} else if("BocBankLogin".equals(type)){
					mModle = new BocBankLogin(context);
			} else if ("NativeLabel".equals(type)) {
				mModle = new NativeLabel(context);
			} else if ("NativeButton".equals(type)) {
				mModle = new NativeButton(context);
			} else if ("NativeImage".equals(type)) {
				mModle = new NativeImage(context);
			} else if ("NativeInputText".equals(type)) {
				mModle = new NativeInputText(context);
				// widgetType is optional. It is applied only when Tools.isStrEmpty reports the
				// value as non-empty, so otherwise the input keeps its default type.
				if (!Tools.isStrEmpty(modelJson
						.getString("widgetType"))) {
					((NativeInputText) mModle).setWidgetType(modelJson
							.getString("widgetType"));
				}
			} else if ("NativeEncryptInputText".equals(type)) {
				mModle = new NativeEncryptInputText(context);
			} else if ("NativeSpinner".equals(type)) {
				mModle = new NativeSpinner(context);
			} else if ("NativeDate".equals(type)) {
				mModle = new NativeDate(context);
			} else if ("NativeRadioGroup".equals(type)) {
				mModle = new NativeRadioGroup(context);
			} else if ("NativeCheckBox".equals(type)) {
				mModle = new NativeCheckBox(context);
			} else if ("NativeTabHost".equals(type)) {
				mModle = new NativeTabHost(context);
			} else if ("NativeAjax".equals(type)) {
				mModle = new NativeAjax(context);
			} else if ("NativeDialog".equals(type)) {
				mModle = new NativeDialog(context);
				// dialogType follows the same optional rule as widgetType above.
				if (!Tools.isStrEmpty(modelJson.getString("dialogType"))) {
					((NativeDialog) mModle).setDialogType(modelJson
							.getString("dialogType"));
				}
			} else if ("NativeWebView".equals(type)) {
				mModle = new NativeWebView(context);
			} else if ("NativeProgress".equals(type)) {
				// Unlike widgetType and dialogType, barType is passed on without an emptiness
				// check, so a missing key reaches setProgressBarType as null.
				mModle = new NativeProgress(context);
				((NativeProgress) mModle).setProgressBarType(modelJson
						.getString("barType"));
			} else if ("NativeListView".equals(type)) {
				mModle = new NativeListView(context);
			} else if ("NativeNineGrid".equals(type)) {
				mModle = new NativeGridView(context);
			} else if ("DownLoadTask".equals(type)) {
				mModle = new NativeDownFile(context);
			} else if ("NativeExpandListView".equals(type)) {
				mModle = new NativeExpandListView(context);
			} else if ("NativeEmail".equals(type)) {
				mModle = new NativeEmail(context);
			} else if ("NativeInit".equals(type)) {
				mModle = new NativeInit(context);
			} else if ("NativeViewPager".equals(type)) {
				mModle = new NativeViewPager(context);
			} else if ("NativeTab".equals(type)) {
				mModle = new NativeTab(context);
			} else if ("NativeMap".equals(type)) {
				mModle = new NativeMap(context);
			} else if ("NativeCamera".equals(type)) {
				mModle = new NativeCamera(context);
			} else if("NativeVideo".equals(type)){
			mModle = new NativeVideo(context);
			} else if ("NativeGesturePassword".equals(type)) {
				mModle = new NativeGesturePassword(context);
			} else if ("NativeSwitchButton".equals(type)) {
				mModle = new NativeSwitchButton(context);
			} else if ("NativeSeekBar".equals(type)) {
				mModle = new NativeSeekBar(context);
			} else if ("NativeSideMenu".equals(type)) {
				mModle = new NativeSideMenu(context);
			} else if ("NativeSideBar".equals(type)) {
				mModle = new NativeSideBar(context);
			} else if ("NativeDateView".equals(type)) {
				mModle = new NativeDateView(context);
			} else if ("NativeYearCalendar".equals(type)) {
				mModle = new NativeYearCalendar(context);
			} else if ("NativeSignature".equals(type)) {
				mModle = new NativeSignature(context);
			} else {
				// Fallback for every unmatched name, including extension widgets: the type string
				// is used as a class name and instantiated reflectively, and a null result
				// propagates unchanged.
				mModle = ModelFactory.createModel(type, context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mModle;
	}
}
