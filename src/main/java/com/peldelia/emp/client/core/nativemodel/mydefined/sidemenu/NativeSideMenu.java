/*
 * Wraps a ResideMenu view in a container model so that pages described in JSON fill its content
 * pane and left pane. creatUi builds the menu, attaches it to the activity and registers the open
 * and close listener. render then reads the "pages", "leftArr", "isScale" and "enableScroll"
 * properties and passes them to the matching setters. resideMenu is assigned only in creatUi, so
 * every later method needs creatUi to have run first.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeSideMenu extends BaseContainerUIModel implements
		Serializable {
	private static final long serialVersionUID = -431378169482014379L;
	private ResideMenu resideMenu;
	private boolean is_closed = false;

	/**
	 * Public default alignments: horizontal left and vertical centre.
	 */
	public int default_hAlign = Gravity.LEFT;
	public int default_vAlign = Gravity.CENTER_VERTICAL;

	public NativeSideMenu(BaseActivity activity) {
		super(activity);
		setType("emp-sidemenu");
	}

	private void changeFragment(Fragment targetFragment) {
		resideMenu.clearIgnoredViewList();
	}

	@Override
	public void add(String pageJson) {
		if (Tools.isStrEmpty(pageJson)) {
			Log4j.debug("viewpager", "传进来的视图：");
		} else {
			try {
				JSONObject item = JSONObject.parseObject(pageJson);

				// 没有slidePageUrl时按内嵌视图处理
				if (null == item.getString("slidePageUrl")) {
					// 对viewPageModel及其视图的管理
					BaseWidgetModel tmpModel = (BaseWidgetModel) context
							.createUIModel(item, null);
					add(tmpModel);
					tmpModel.render();

					View currPage = tmpModel.getNativeWidget();
					Log4j.debug("viewpager", "选中页面：" + currPage);
					// Pages are appended in call order, so the order of the "pages" array sets the
					// stacking order in contentView.
					resideMenu.contentView.addView(currPage);
				}
			} catch (JSONException e) {
			}

		}
	}

	public void addLeftView(String pageJson) {
		if (!Tools.isStrEmpty(pageJson)) {
			try {
				JSONObject item = JSONObject.parseObject(pageJson);

				// 没有slidePageUrl时按内嵌视图处理
				if (null == item.getString("slidePageUrl")) {
					// 对viewPageModel及其视图的管理
					BaseWidgetModel tmpModel = (BaseWidgetModel) context
							.createUIModel(item, null);
					add(tmpModel);
					tmpModel.render();

					View currPage = tmpModel.getNativeWidget();

					// Same flow as add, except that the rendered view goes into the left menu
					// pane.
					resideMenu.leftView.addView(currPage);

				}
			} catch (JSONException e) {
			}

		}

	}

	@Override
	public void creatUi() {
		resideMenu = new ResideMenu(context);
		resideMenu.attachToActivity(context);
		resideMenu.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		resideMenu.setMenuListener(menuListener);
		// Scale factor passed to ResideMenu when the menu opens.
		resideMenu.setScaleValue(0.8f);

		// disable swipe gesture
		resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);

		this.setNativeWidget(resideMenu);
	}

	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel model) {
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
				Tools.dip2px(context, "360"), Tools.dip2px(context, "640"));
		return params;
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	/**
	 * The open and close callbacks keep is_closed in step with the menu and raise events named
	 * after this model's id.
	 */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
			is_closed = false;
			// For model id "menu1", the event name is "menu1SideMenuDidShowLeftDiv".
			EventManager.callBack(getContext(), getModelId() + "SideMenuDidShowLeftDiv",
					"");
		}

		@Override
		public void closeMenu() {
			is_closed = true;
			EventManager.callBack(getContext(), getModelId() + "SideMenuDidHideLeftDiv",
					"");
		}
	};

	@Override
	public void render() {

		super.render();

		this.setContentDiv(getFinalProperty("pages"));

		this.setLeftDiv(getFinalProperty("leftArr"));

		this.setScale(getFinalProperty("isScale"));

		this.setEnableScroll(getFinalProperty("enableScroll"));

	}

	/**
	 * Only the exact strings "true" and "false" change the flag; "TRUE" or "1" leaves the current
	 * value unchanged.
	 */
	public void setScale(String isScale) {
		if (isScale != null) {
			if ("true".equals(isScale)) {
				resideMenu.isScale = true;
			}
			if ("false".equals(isScale)) {
				resideMenu.isScale = false;
			}
		}
	}

	public void setContentDiv(String contentDiv) {
		if (!Tools.isStrEmpty(contentDiv)) {
			try {
				JSONArray items = JSONArray.parseArray(contentDiv);
				// Each array element is turned back into a JSON string with toString and parsed
				// again by add.
				for (int i = 0; i < items.size(); i++) {
					this.add(items.get(i).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setLeftDiv(String leftDiv) {
		if (!Tools.isStrEmpty(leftDiv)) {
			try {
				JSONArray items = JSONArray.parseArray(leftDiv);
				for (int i = 0; i < items.size(); i++) {
					this.addLeftView(items.get(i).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void showLeftDiv() {
		// Only the left direction is opened here; the right direction is disabled in creatUi.
		resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
	}

	public void hideLeftDiv() {
		resideMenu.closeMenu();
	}

	public void setEnableScroll(String isScrollEnable) {
		if (!Tools.isStrEmpty(isScrollEnable)) {
			// Boolean.parseBoolean ignores case, so "TRUE" enables scrolling, and any other
			// non-empty text such as "yes" disables it.
			resideMenu.setEnableScroll(Boolean.parseBoolean(isScrollEnable));
		}
	}

}
