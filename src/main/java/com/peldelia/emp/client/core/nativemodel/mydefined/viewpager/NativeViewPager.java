/*
 * Shows child pages in a swipeable pager with a row of indicator dots and reports page changes to
 * the script engine. Pages arrive as JSON strings: inline page models are rendered at once, while
 * "slidePageUrl" pages become empty ViewPageLayout placeholders that are filled later, after
 * loadPage fires the "onLoadPage" callback and the script answers through addPage. creatUi must
 * run before render, and render before any method that uses viewPager, group or list. Once render
 * has finished, isRender makes add rebuild the adapter and dots immediately. In debug modes a
 * broadcast receiver reloads a page by its "/src" path.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obrora.xth.R;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeViewPager extends BaseContainerUIModel implements ViewPager.OnPageChangeListener {

	private static final long serialVersionUID = 1;

	private boolean enableLoop = false;// 设置是否循环轮播

	private boolean tipVisible = true;// 设置是否显示tip

	private LinearLayout linearLayout;// 父布局

	/**
	 * Keyed by "/src" plus the converted file name of each URL page, which is the same form the
	 * refresh broadcast sends, so the receiver can find the placeholder.
	 */
	private HashMap<String, ViewPageLayout> pageLayouts;

	private MyViewPager viewPager = null;
	/**
	 * Every page view in pager order; an index here is a page index. Created in render.
	 */
	private ArrayList<View> list = null;

	/**
	 * Placeholders in the order they were first loaded, not in pager order; the index sent with
	 * onLoadPage and received back in addPage points into this list.
	 */
	private ArrayList<ViewPageLayout> urlPages = new ArrayList<ViewPageLayout>();
	private ArrayList<View> imageList = null;
	private ImageView imageView = null;
	private ViewGroup group = null;
	/**
	 * Before render this holds the requested start page; afterwards it holds the current pager
	 * position modulo the page count.
	 */
	private int selectedIndex = 0;
	private int oldSelectedIndex = 0; // 表示上个选中的view,为 0~list.size()-1
	private String tipImage = "";
	private String tipSelectedImage = "";
	private MyPagerAdapter adapter = null;
	/**
	 * Set at the end of render, so the pages added during render do not each rebuild the adapter.
	 */
	private boolean isRender = false;
	private boolean enableScroll = true;

	public NativeViewPager(BaseActivity context) {
		super(context);
	}

	/**
	 * Clearing the group first lets this run again after add or remove without duplicating dots;
	 * it creates one dot per page, styled against selectedIndex.
	 */
	private void init() {
		group.removeAllViews();
		imageList = new ArrayList<View>();
		for (int i = 0; i < list.size(); i++) {
			imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(params);
			imageList.add(imageView);
			setImageBackground(imageView, i, selectedIndex);
			group.addView(imageView);
		}
	}

	// 初始化page
	private void initPage() {
		// With fewer than 3 pages the loop flag passed to the adapter is always false, whatever
		// enableLoop says. The adapter is recreated on every call, and setCurrentItem restores the
		// selected page.
		if (list.size() < 3) {
			adapter = new MyPagerAdapter(this, list, false);
		} else {
			adapter = new MyPagerAdapter(this, list, enableLoop);
		}

		viewPager.setAdapter(adapter);
		viewPager.setNv(this);
		viewPager.setEnableScroll(enableScroll);
		viewPager.setOnPageChangeListener(this);
		Log4j.debug("viewpager", "选中页面：" + selectedIndex);
		viewPager.setCurrentItem(selectedIndex);
	}

	private void setImageBackground(int selectItems) {
		for (int i = 0; i < imageList.size(); i++) {
			setImageBackground(imageList.get(i), i, selectItems);
		}
	}

	/**
	 * The selected dot uses tipSelectedImage through the image cache when it is non-empty,
	 * otherwise the built-in focused drawable; every other dot uses tipImage or the unfocused
	 * drawable in the same way.
	 */
	private void setImageBackground(View imageView, int i, int selectItems) {
		if (i == selectItems) {
			if (tipSelectedImage != null && !"".equals(tipSelectedImage)) {
				ImageUtil.getIImageCache().setViewsBackGround(imageView, tipSelectedImage);
			} else {
				imageView.setBackgroundResource(R.drawable.page_focused);
			}
		} else {
			if (tipImage != null && !"".equals(tipImage)) {
				ImageUtil.getIImageCache().setViewsBackGround(imageView, tipImage);
			} else {
				imageView.setBackgroundResource(R.drawable.page_unfocused);
			}
		}
	}

	// 添加page
	@Override
	public void add(String page) {
		// Input that is not valid JSON is dropped silently. Inline pages become child models whose
		// widgets go straight into list; URL pages add a placeholder and register its path with
		// this pager and with the activity.
		if (!Tools.isStrEmpty(page)) {
			try {
				JSONObject json = JSONObject.parseObject(page);
				String url = json.getString("slidePageUrl");// 获取页面路径url
				if (url == null) {// 不是url,是page内容则直接添加
					BaseWidgetModel model = (BaseWidgetModel) context.createUIModel(json, null);
					add(model);
					model.render();
					View widget = model.getNativeWidget();
					list.add(widget);
				} else {// 是url
					ViewPageLayout pageLayout = new ViewPageLayout(context, url);
					list.add(pageLayout);
					String fileUrl = ResourceManager.convertHtmlFileName(url);
					fileUrl = "/src" + fileUrl;
					pageLayouts.put(fileUrl, pageLayout);
					context.getAllUrls().add(fileUrl);
				}
				// After render, every single add rebuilds the adapter and the dots, even when tips
				// are hidden.
				if (isRender) {// 已经渲染
					initPage();
					init();
					viewPager.getAdapter().notifyDataSetChanged();
				}
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Expects {"index": n, "page": {...}}, where n is the position in urlPages handed out by
	 * loadPage, not the pager position; the rendered widget replaces the placeholder's content and
	 * fades it in.
	 */
	public void addPage(String pageContent) {
		if (!Tools.isStrEmpty(pageContent)) {
			try {
				JSONObject json = JSONObject.parseObject(pageContent);
				int index = json.getIntValue("index");
				json = json.getJSONObject("page");// 获取页面内容model
				BaseWidgetModel model = (BaseWidgetModel) context.createUIModel(json, null);
				add(model);
				model.render();
				View widget = model.getNativeWidget();
				urlPages.get(index).addView(widget);
				viewPager.getAdapter().notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void creatUi() {
		// pageLayouts is created here, so add only works after this call. The debug receiver is
		// kept in the activity's receiver list as well as registered.
		super.creatUi();
		View view = LayoutInflater.from(context).inflate(R.layout.viewpager, null);
		this.setNativeWidget(view);
		pageLayouts = new HashMap<String, ViewPageLayout>();
		if (GlobalManager.isDebugMode || GlobalManager.isJSDebugEnable) {// 调试模式下侦听广播刷新本地资源
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("_refresh");
			MyBroadcastReceiver reveiver = new MyBroadcastReceiver();
			context.getReceiverList().add(reveiver);
			context.registerReceiver(reveiver, intentFilter);
		}
	}

	/**
	 * 创建布局参数
	 */
	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel uiModel) {
		// Children are attached to linearLayout, which is only set through setLinearLayout; each
		// child is sized to wrap its content.
		setViewGroup(getLinearLayout());
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	public String getSelectedIndex() {
		return selectedIndex + "";
	}

	public boolean isTipVisible() {
		return tipVisible;
	}

	/**
	 * 解析文件并显示
	 * 
	 * @param url
	 */
	public void loadFile(String url) {
		if (!Tools.isStrEmpty(url)) {
			try {
				JSONObject object = JSONObject.parseObject(url);
				String url_str = object.getString("url");
				String filepath = ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(url_str));

				if (!FileUtil.isFileExist(filepath))// 本地不存在, 则从assets中load
					filepath = ResourceManager.convertToAssetPath(filepath);

				StringBuffer injection = new StringBuffer();
				injection.append("Emp.page.isInclude=true;");
				injection.append("new function (){");
				injection.append("var Emp ={};");
				injection.append("for(var a in window.Emp) Emp[a] = window.Emp[a];");
				injection.append("Emp.page = new Emp.Page({");
				injection.append("\tlayout : 'VBox',").append("\twidth : Emp.ViewSize.FillParent,").append("\theight : Emp.ViewSize.FillParent,")
						.append("\thasNav : false,").append("\ttag : 'page'");
				injection.append("}); ");
				injection.append("Emp.includeFile = function(filePath) {");
				injection.append("var temp = window.Emp.page;");
				injection.append("window.Emp.page= Emp.page;");
				injection.append("empBridge.includeFile(filePath);");
				injection.append("window.Emp.page=temp;");
				injection.append("};");
				injection.append("Emp.page.isRender=true;");
				injection.append("Emp.page.goTo=function(url, params, isInTab, isDestroySelf){");
				injection.append("\t").append("window.Emp.SlidePageId.push(Emp.page.modelId);");
				injection.append("\t").append("window.Emp.page.goTo(url, params, isInTab, isDestroySelf);");
				injection.append("};");
				injection.append("Emp.Form = Emp.extend(Emp.Panel, {");
				injection.append("\tinit : function(params) {");
				injection.append("\t").append("Emp.Form.superclass.init.call(this, params);");
				injection.append("\t").append("this.content.constructionInfo = {");
				injection.append("\t\t").append("type : 'baseui',");
				injection.append("\t\t").append("model : 'NativePanel'");
				injection.append("\t};");
				injection.append("\t").append("this.ajax = null;");
				injection.append("\t").append("this.action = null;");
				injection.append("},");
				injection.append("setAction : function(action) {");
				injection.append("\t").append("this.action = action;");
				injection.append("},");
				injection.append("submit : function(success, failure) {");
				injection.append("\tEmp.formKeyValue.length=0;\tEmp.page.getKeyValueByName();");
				injection.append("\tthis.ajax = new Emp.Ajax();\tthis.ajax.addParams(util.jsonToString(Emp.formKeyValue));");
				injection.append("\tthis.ajax.setAction(this.action);");
				injection.append("\tthis.ajax.submit(success, failure);").append("}").append("});");
				injection.append("$M=Emp;");
				String existContent = new String(FileUtil.read(filepath));
				// Stops the file from rendering itself; the wrapper marks the page as rendered
				// instead.
				existContent = existContent.replace("Emp.page.render();", ";" + "Emp.page.setRender();");
				injection.append(existContent);
				// After the file has run, the local page is published as window.Emp.page and the
				// include flag is cleared.
				injection.append("window.Emp.page=Emp.page;Emp.page.isRender=true;Emp.page.isInclude=false;}();");
				context.getJavascriptEngine().evaluate(injection.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载页面内容到对应的index中
	 * 
	 * @param pageLayout
	 */
	public void loadPage(ViewPageLayout pageLayout) {
		// Each placeholder is loaded only once; appending it first makes the callback index equal
		// size - 1. For example, the third placeholder to be loaded gets index 2 even if it sits
		// at pager position 5.
		if (pageLayout != null) {
			if (!pageLayout.isLoaded()) {
				urlPages.add(pageLayout);
				pageLayout.setLoaded(true);
				String url = pageLayout.getFile();
				url = ResourceManager.convertHtmlFileName(url);
				url = "/src" + url;
				context.setParentUrl(url);
				EventManager.callBack(getContext(), getModelId() + "onLoadPage", urlPages.size() - 1, pageLayout.getFile());
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With a looping adapter the position can exceed the page count, and the modulo maps it
		// back: with 4 pages, position 9 gives 1.
		if (list.size() != 0) {
			oldSelectedIndex = position % list.size();// 滑动下一页,改变选中item
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (list.size() != 0) {
			int pos = position % list.size();
			if (tipVisible)
				setImageBackground(pos);
			selectedIndex = position % list.size();// 获取选中的page
			Log4j.debug("viewPager", "当前选中index:" + pos);
			// Bumping the old index to the next page keeps onChange from reporting the same old
			// and new index; with 3 pages, old 2 and pos 2 give old 0.
			if (oldSelectedIndex == pos) {// 如果只有两页,则会出现滑动时前一页和当前index相同的情况
				oldSelectedIndex = (oldSelectedIndex + 1) % list.size();
			}

			// When this pager is inside a tab, the tab's selected item follows the page.
			if ("inTab".equals(getTag())) {
				NativeTab tab = (NativeTab) getParent();
				tab.switchItem(oldSelectedIndex, selectedIndex);
			}

			// Publishes the selection as a script global before the onChange callback runs.
			getContext().getJavascriptEngine().evaluate("Emp.SlidePageSelectedIndex=" + pos);

			EventManager.callBack(getContext(), getModelId() + "onChange", oldSelectedIndex, pos);
		}
	}

	/**
	 * Out-of-range indexes are ignored, and inline pages need no loading, so only placeholders
	 * reach loadPage.
	 */
	public void preLoad(int index) {
		if (index < list.size() && index >= 0) {
			View tmpView = list.get(index);
			if (tmpView instanceof ViewPageLayout) {
				loadPage((ViewPageLayout) tmpView);
			}
		}
	}

	/**
	 * A placeholder that was never loaded is loaded normally; otherwise onLoadPage fires again
	 * with its existing urlPages index so the script refills it. A null layout gives -1, and
	 * loadPage then does nothing.
	 */
	public void refreshPage(ViewPageLayout pageLayout) {
		int index = urlPages.indexOf(pageLayout);
		if (index == -1) {
			loadPage(pageLayout);
		} else {
			String url = pageLayout.getFile();
			url = ResourceManager.convertHtmlFileName(url);
			url = "/src" + url;
			context.setParentUrl(url);
			EventManager.callBack(getContext(), getModelId() + "onLoadPage", index, pageLayout.getFile());
		}
	}

	// 移除page
	@Override
	public void remove(String index) {
		// The adapter and dots are rebuilt so positions and dots match the shorter list.
		list.remove(Integer.parseInt(index));
		initPage();
		init();
	}

	@Override
	public void removeAll() {
		Log4j.debug("viewpager", "清空所有page!");
		super.getChildren().clear();
		list.clear();
		initPage();
		init();
	}

	@Override
	public void render() {
		// The order matters here: list must exist before setPages appends to it, and the tip
		// images are read before init styles the dots. isRender is set only after initPage, and
		// setSelectedIndex runs after that so it moves the pager instead of only recording the
		// index.
		super.render();
		group = (ViewGroup) getNativeWidget().findViewById(R.id.viewGroup);
		viewPager = (MyViewPager) getNativeWidget().findViewById(R.id.viewPager);
		// Keeps one page on each side of the current page alive.
		viewPager.setOffscreenPageLimit(1);// 设置viewPager的缓存数

		list = new ArrayList<View>();

		setEnableScroll(getFinalProperty("enableScroll"));// 先设置是否可翻页
		setEnableLoop(getFinalProperty("enableLoop"));// 再设置是否循环滑动
		setTipVisible(getFinalProperty("tipVisible"));
		setPages(getFinalProperty("pages"));
		tipImage = getFinalProperty("tipImage");
		tipSelectedImage = getFinalProperty("tipSelectedImage");
		if (isTipVisible())
			init();// 初始化底部点
		initPage();// 初始化page

		isRender = true;
		setSelectedIndex(getFinalProperty("selectedIndex"));
	}

	/**
	 * 设置在view页面滑动到最后一个item时,滚动条是否可以滑回第一个item
	 * 
	 * @param value
	 */
	public void setEnableLoop(String value) {
		if (!Tools.isStrEmpty(value)) {
			enableLoop = Boolean.parseBoolean(value);
		}
	}

	public void setEnableScroll(String value) {
		if (!Tools.isStrEmpty(value)) {
			enableScroll = Boolean.parseBoolean(value);
		}
	}

	public void setLinearLayout(LinearLayout layout) {
		linearLayout = layout;
	}

	public void setPages(String pages) {
		if (!Tools.isStrEmpty(pages)) {
			list.clear();
			try {
				JSONArray jsonArray = JSONArray.parseArray(pages);
				Log4j.debug("viewpage", "下传page个数为：" + jsonArray.size());
				for (int i = 0; i < jsonArray.size(); i++) {
					add(jsonArray.get(i).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setSelectedIndex(String index) {
		if (!Tools.isStrEmpty(index)) {
			if (!isRender) {// 未渲染时只记录选中页面
				this.selectedIndex = Integer.parseInt(index);
			} else {
				int currentItem = viewPager.getCurrentItem();
				int selectIndex = Integer.parseInt(index);
				// The second test decrements currentItem, so it compares against the previous
				// page. For example, from item 3 a target of 4 or 2 animates, while 0 jumps
				// without animation.
				if ((currentItem + 1) == selectIndex || (--currentItem) == selectIndex) {
					viewPager.setCurrentItem(selectIndex);
				} else {
					viewPager.setCurrentItem(selectIndex, false);
				}
			}
		}
	}

	/**
	 * 设置是否显示点条
	 * 
	 * @param value
	 */
	public void setTipVisible(String value) {
		if (!Tools.isStrEmpty(value)) {
			tipVisible = Boolean.parseBoolean(value);
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An unknown url yields null, which refreshPage ignores.
			String url = intent.getStringExtra("url");
			if (Log.isDebug()) {
				Log.d("refresh", "在viewpager 中收到刷新通知,要刷新url为：" + url);
			}
			ViewPageLayout pageLayout = pageLayouts.get(url);
			refreshPage(pageLayout);
		}
	}

}
