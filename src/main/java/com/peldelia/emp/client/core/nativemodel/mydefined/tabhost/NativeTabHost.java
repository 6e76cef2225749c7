/*
 * Builds a tab widget from a JSON "tabItems" property: a bottom GridView of tab buttons drawn by
 * TabBtnAdapter, and an Android TabHost with one tab per item, each hosting a GroupActivity1
 * started with that item's "pageUrl". creatUi inflates the layout and must run before render.
 * render then parses the properties, builds the button bar, adds the tabs and highlights the
 * selected button. The grid and the TabHost stay in step through shared tab tags (tabTag plus
 * index) and selectTabId, and a button click updates both.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tabhost;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.obrora.xth.R;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.activitys.GroupActivity1;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ImageUtil;

public class NativeTabHost extends BaseWidgetModel {
	private View nativeView = null;
	private LayoutInflater inflater;
	/**
	 * 用来标识时当前Tabhost上选中的tab
	 */
	private String selectTabId;
	private TabHost tabHost;
	private JSONArray tabItems;
	/**
	 * 用来标识Tabhost的唯一性
	 */
	private String tabTag = this.toString();
	private GridView gvBottomBar;
	private TabBtnAdapter tabBtnAdapter;
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * 插件的构造方法
	 */
	public NativeTabHost(BaseActivity context) {
		super(context);
		setType("Tab");
	}
	
	private  TabHost.TabSpec buildTabSpec(String tag, String label, Intent content) {
		return tabHost.newTabSpec(tag).setIndicator(label)
				.setContent(content);
	}
	
	/**
	 * 代码生成tabhost
	 */
	private void setupIntent() {
		tabHost = (TabHost) tabHost.findViewById(R.id.tabhost);
		this.tabHost.setup(getContext().getMactivityGroup());
		//设置每个tab的intent的内容
		Intent intent = null;
		String url = null;
		for (int i = 0; i < tabItems.size(); i++) {
			// Each tab gets a new Intent, so extras set for one item don't carry over to the next.
			intent = new Intent(context, GroupActivity1.class);
			try {
				url = tabItems.getJSONObject(i).getString("pageUrl");
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing or malformed pageUrl leaves the tab without a "url" extra rather than
				// stopping the loop.
				url = null;
			}
			/**
			 * 每个item对应的intent
			 */
			if (url != null) {
				intent.putExtra("url", url);
			}
			// Only the initially selected tab receives the current page's parameters; for
			// selectTabId "2", the third tab gets "jsonData".
			if (i == Integer.parseInt(selectTabId)) {
				//默认选中的tab传入当前页面的参数
				intent.putExtra("jsonData", context.getPageParams());
			} 
			tabHost.addTab(buildTabSpec(tabTag+i, "t"+i, intent));

		}
		if(selectTabId!=null){
			// Shows the tab whose tag matches the selected index, e.g. tabTag+"1" when selectTabId
			// is "1".
			tabHost.setCurrentTabByTag(tabTag+selectTabId);
		}else{
			tabHost.setCurrentTabByTag(tabTag+"0");
		}
	}
	
	private void shwoTabItems(){
		gvBottomBar = (GridView) nativeView.findViewById(R.id.gridview);
		String menueBackground = getFinalProperty("menueBackground");
		if(menueBackground!=null){
			(ImageUtil.getIImageCache(context)).setViewsBackGround(gvBottomBar, menueBackground);
		}
		String menueBackgroundColor = getFinalProperty("menueBackgroundColor");
		if(menueBackgroundColor!=null){
			gvBottomBar.setBackgroundColor(Color.parseColor(menueBackgroundColor));
		}
		// One column per item puts all buttons in a single row; three items give three columns.
		gvBottomBar.setNumColumns(tabItems.size());
		//去掉点击时的背景
		gvBottomBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvBottomBar.setGravity(Gravity.CENTER);
		gvBottomBar.setVerticalSpacing(0);
		
		// These styling values go to the adapter as raw strings and may be null; the adapter skips
		// each style that is null.
		String backgroundSelImage = getFinalProperty("backgroundSelImage");
		String backgroundSelColor = getFinalProperty("backgroundSelColor");
		String textColor = getFinalProperty("textColor");
		String textSize = getFinalProperty("textSize");
		
		tabBtnAdapter = new TabBtnAdapter(getContext(), tabItems, 
				backgroundSelImage, backgroundSelColor, 
				textColor, textSize);
		gvBottomBar.setAdapter(tabBtnAdapter);
		gvBottomBar.setOnItemClickListener(new ItemClickEvent()); 
	}
	
  /**
   * Records the position as the selected id and restyles the buttons; it does not change the
   * TabHost page, which the click listener does next.
   */
  public void SwitchActivity(int position) {
	this.selectTabId = position+"";
	tabBtnAdapter.setFocus(position);
  }
  
  class ItemClickEvent implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		SwitchActivity(position);
		tabHost.setCurrentTabByTag(tabTag+position);
	}
	
  }
  
	/**
	 * 创建ui对象
	 */
	@Override
	public void creatUi() {
		// Must run before render, because render and its helpers read the nativeView and tabHost
		// set here.
		inflater = LayoutInflater.from(context);
		nativeView = inflater.inflate(R.layout.tabhost, null);
		tabHost = (TabHost)nativeView.findViewById(R.id.tabhost);
		setNativeWidget(nativeView);
	}
	

	public String getSelectTabId() {
		return selectTabId;
	}

	@Override
	public String getValue() {
		return null;
	}

	/**
	 * 初始化tab包含的page属性
	 */
	@Override
	public void render() {
		super.render();
		try{
			// tabItems must be a JSON array string; a parse failure is raised as an AppException.
			tabItems =JSONArray.parseArray(getProperty("tabItems"));
			selectTabId = getProperty("selectTabId");
			if(selectTabId==null)selectTabId="0";
		}catch (JSONException e) {
			e.printStackTrace();
			AppException.raise("tabItems failed!!!!");
		}
		shwoTabItems();
		setupIntent();
		// Highlights the starting button; shwoTabItems must run first, or tabBtnAdapter would
		// still be null here.
		SwitchActivity(Integer.parseInt(selectTabId));
	}
	
	public void setSelectTabId(String selectTabId) {
		this.selectTabId = selectTabId;
	}

	@Override
	public void setValue(String indexName) {
	}

}
