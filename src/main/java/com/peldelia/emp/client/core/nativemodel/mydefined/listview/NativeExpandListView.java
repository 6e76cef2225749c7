/*
 * A widget model that builds an EmpExpandListView from string properties and feeds it an
 * ExpandableAdapter over a JSON array of groups, each holding its children in a subList array.
 * creatUi must run before render and before every setter that touches nativeView. render then
 * reads the properties in a fixed order and creates the adapter last. Group expands and child
 * clicks go to EventManager under callback names made of the model id plus a suffix. appendItems,
 * setItems and updateItem change the group data afterwards; appendItems only edits the array,
 * while reLoad tells the adapter to redraw.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.adapter.ExpandableAdapter;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.HashMap;
import java.util.Map;

public class NativeExpandListView extends BaseWidgetModel implements
		ExpandableListView.OnGroupExpandListener,ExpandableListView.OnChildClickListener {

	private static final long serialVersionUID = 2486164157786101883L;
	private EmpExpandListView nativeView = null;
	/**
	 * Group objects; each may hold a subList array of child objects and gets an expandImg key in
	 * setItems(String).
	 */
	private JSONArray items;
	private JSONObject templates;
	private String expandImg;
	private String unExpandImg;
	private ExpandableAdapter adapter;
	/**
	 * Used as a set of tag names: values are always empty strings and duplicate tags collapse into
	 * one key.
	 */
	private Map<String, String> onClickTags = new HashMap<String, String>();

	public NativeExpandListView(BaseActivity context) {
		super(context);
		setType("emp-expandListView");
	}

	
	/**
	 * Expects a JSON array of tag strings such as ["a","b"]. An empty value, or text that parses
	 * to null, leaves the set unchanged, and tags from earlier calls are kept.
	 */
	private void setOnClickTags(String ontags) {
		if (!Tools.isStrEmpty(ontags)) {
			JSONArray array = JSONArray.parseArray(ontags);
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					String tag = array.getString(i);
					onClickTags.put(tag, "");
				}
			}
		}
	}

	/**
	 * appendItems 方法主要参数格式如下: 
	 * {"position":"top","items":[...]}
	 * position 为 "bottom" 时追加到末尾，否则插入到开头。
	 */
	public void appendItems(String paramsJson) {
		if (paramsJson != null) {
			JSONObject obj = JSONObject.parseObject(paramsJson);
			String position = JsonUtil.getString(obj, "position");
			JSONArray apItems = JSONArray.parseArray(JsonUtil.getString(obj, "items"));
			// Any position other than "bottom", including a missing one, prepends: items [A,B]
			// with new [X] become [X,A,B].
			if ("bottom".equals(position)) {
				this.items.addAll(apItems);
			} else {
				// Prepending builds the new order in apItems, then refills this.items so the same
				// array instance holds the result.
				apItems.addAll(this.items);
				this.items.clear();
				this.items.addAll(apItems);
			}
		}
	}

	@Override
	public void creatUi() {
		nativeView = new EmpExpandListView(context, modelId);
		nativeView.setCacheColorHint(android.R.color.transparent);
		setNativeWidget(nativeView);
		
		nativeView.setDivider(null);

		// 监听group是否被点击
		nativeView.setOnGroupExpandListener(this);
		// 监听子Item是否被点击
		nativeView.setOnChildClickListener(this);
		// Hides the built-in group arrow.
		nativeView.setGroupIndicator(null);
	}
	

	public JSONObject getChild(int groupPosition, int childPosition) {
		// Returns subList[childPosition] of the given group, or null when the group or its subList
		// is missing.
		JSONObject obj = items.getJSONObject(groupPosition);
		if (obj != null) {
			JSONArray array = obj.getJSONArray("subList");
			if (array != null) {
				return array.getJSONObject(childPosition);
			}
		}
		return null;
	}

	public String getExpandImg() {
		return expandImg;
	}

	public JSONArray getItems() {
		return items;
	}

	public String getModelByTag(String jsonParams) {
		JSONObject obj = JSONObject.parseObject(jsonParams);
		String group = obj.getString("group");
		String row = obj.getString("row");
		String tag = obj.getString("tag");
		// The key is the plain string concatenation tag + row + group: tag "btn", row "2" and
		// group "1" give "btn21".
		return context.getObjectByKey(tag + row + group).getType();
	}
	

	public String getUnExpandImg() {
		return unExpandImg;
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		// Returning true marks the click as handled, so the list does no further default handling
		// for it.
		EventManager.callBack(context, getModelId()+"onChildItemClick", groupPosition,childPosition,"childListView",getChild(groupPosition, childPosition));
		return true;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Passes the raw group object from items as the callback's data.
		EventManager.callBack(context, getModelId()+"onGroupItemClick", groupPosition,"groupListView",
		items.get(groupPosition));
	}
	
	public void reLoad() {
		// Needs render to have created the adapter first.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void render() {
		super.render();
		
		// 设置展开关闭的图片
		setExpandImg(getProperty("expandImg"));
		// Images are set before setItems, which writes unExpandImg into each group.
		setUnExpandImg(getProperty("unExpandImg"));
		
		// 设置数据
		setItems(getProperty("items"));
		
		// 设置模板
		setTemplate(getProperty("template"));
		
		// 设置分割线的颜色
		setDividerColor(getProperty("dividerColor"));
		
		// 设置分割线的高度
		setDividerHeight(getProperty("dividerHeight"));
		
		// 设置可点击的控件tag
		setOnClickTags(getProperty("onClickTags"));
		
		// 设置分割线是否可见
		setDividerVisible(getProperty("dividerVisible"));
		
		// 下拉刷新
		setEnablePullDown(getProperty("enablePullDown"));
		
		// 上拉刷新
		setEnablePullUp(getProperty("enablePullUp"));
		
		String itemBackgroundPress = getFinalProperty("itemBackgroundPress");
		
		setScrollBarStyle(getFinalProperty("scrollBarStyle"));
		
		// The second call wins, leaving a fully transparent cache color hint.
		nativeView.setCacheColorHint(android.R.color.transparent);
		nativeView.setCacheColorHint(Color.TRANSPARENT);

		Drawable dItemPress = ImageUtil.getDrawableByState(context, null, itemBackgroundPress, null, 10, 10, 10, 10);
		
		nativeView.setSelector(dItemPress);

		// 设置下拉
		if (nativeView.isEnablePullDown()) {
			// Header and footer are added before setAdapter below; on older Android versions,
			// addHeaderView and addFooterView must be called before setAdapter.
			setHeader(getProperty("header"));
			
			nativeView.setPullDownEndDistance(Tools.dip2px(context,getProperty("pullDownEndDistance")));
			nativeView.setPullDownDistance(Tools.dip2px(context,getProperty("pullDownDistance")));
		}
		
		if (nativeView.isEnablePullUp()) {
			nativeView.setPullUpEndDistance(Tools.dip2px(context,getProperty("pullUpEndDistance")));
			nativeView.setPullUpDistance(Tools.dip2px(context,getProperty("pullUpDistance")));
			setFooter(getProperty("footer"));
		}
		
		
		if(this.items==null){
			new RuntimeException("listView data 为null");
		}
		
		if(this.templates==null){
			new RuntimeException("listView template为null");
		}

		// Built from the data, template, model id and click tags gathered above, so those setters
		// must run first.
		adapter = new ExpandableAdapter(context, this.items, this.templates,
				getModelId(),this.onClickTags,this);
		nativeView.setAdapter(adapter);
		// Runs after setAdapter because setExpandGroup checks the index against the list's item
		// count.
		setExpandGroup(getFinalProperty("expandGroup"));
	}

	public void setDividerColor(String color) {
		if (!Tools.isStrEmpty(color)) {
			// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
			// on text it cannot read.
			nativeView.setDivider(new ColorDrawable(Color.parseColor(color)));
		}
	}

	public void setDividerHeight(String height) {
		if (!Tools.isStrEmpty(height)) {
			// Height in pixels; non-numeric text throws NumberFormatException.
			nativeView.setDividerHeight(Integer.parseInt(height));
		}
	}

	public void setDividerImage(String imagePath) {
		if (!Tools.isStrEmpty(imagePath)) {
			Bitmap bitmap = ImageUtil.getIImageCache().getBitmapFromLocal(imagePath, context,true);
			if (bitmap != null) {
				nativeView.setDivider(ImageUtil.bitmap2Drawable(bitmap));
			}
		}
	}
	
	public void setDividerVisible(String visible) {
		if (!Tools.isStrEmpty(visible)) {
			// render calls this after setDividerColor and setDividerHeight. So "true" overrides
			// them with a black 1 px line, "false" removes the divider, and any other value
			// changes nothing.
			if("true".equals(visible)){
				nativeView.setDivider(new ColorDrawable(Color.BLACK));
				nativeView.setDividerHeight(1);
			}
			if("false".equals(visible)){
				nativeView.setDivider(null);
			}
		}

	}
	
	public void setEnablePullDown(String enable) {
		if (!Tools.isStrEmpty(enable)) {
			// Only "true" enables pull-down; no value turns it off here.
			if ("true".equals(enable)) {
				nativeView.setEnablePullDown(true);
			}
		}
	}

	public void setEnablePullUp(String enable) {
		if (!Tools.isStrEmpty(enable)) {
			if ("true".equals(enable)) {
				nativeView.setEnablePullUp(true);
			}
		}
	}

	public void setExpandGroup(String groupIndex) {
		if (!Tools.isStrEmpty(groupIndex)) {
			int gpCount=nativeView.getCount();
			int group=Integer.parseInt(groupIndex);
			// Same as group < gpCount: with 3 items, "2" expands and "3" is skipped. getCount
			// counts the list's items, which can include header and footer rows as well as groups.
			if(group+1<=gpCount)
				nativeView.expandGroup(group);
		}
	}

	public void setExpandImg(String expandImg) {
		this.expandImg = expandImg;
	}

	public void setFooter(String params) {
		if (!Tools.isStrEmpty(params)) {
			JSONObject obj = JSONObject.parseObject(params);
			if(obj!=null){
				INativeUIModel uiModel = context.createUIModel(obj);
				// The footer starts at full width and zero height.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
				uiModel.setLayoutParams(lp);
				uiModel.render();
				nativeView.addFooterView(uiModel.getNativeWidget());
			}
		}
	}

	public void setHeader(String params) {
		if (!Tools.isStrEmpty(params)) {
			JSONObject obj = JSONObject.parseObject(params);
			if(obj!=null){
				INativeUIModel uiModel = context.createUIModel(obj);
				// Same zero-height start as the footer.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
				uiModel.setLayoutParams(lp);
				uiModel.render();
				nativeView.addHeaderView(uiModel.getNativeWidget());
			}
		}
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}
	
	public void setItems(String items) {
		if (items != null) {
			JSONArray subArray = JSONArray.parseArray(items);
			// Each group gets expandImg set to unExpandImg, so setUnExpandImg must run first;
			// removing and re-adding at index i leaves the order unchanged.
			for(int i=0;i<subArray.size();i++){
				JSONObject obj = subArray.getJSONObject(i);
				obj.put("expandImg", unExpandImg);
				subArray.remove(i);
				subArray.add(i, obj);
			}
			this.items = subArray;

			// On a re-render, the existing adapter receives the new array; before the first render
			// the adapter is null and render builds it.
			if (this.adapter != null) {
				adapter.setDatas(this.items);
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void setScrollBarStyle(String scrollBarStyle) {
		if (!Tools.isStrEmpty(scrollBarStyle)) {
			if ("always".equals(scrollBarStyle)) {
				// A 600000 ms (ten-minute) fade keeps the bar visible in normal use; "auto" turns
				// both bars on, and any other non-empty value turns both off.
				nativeView.setScrollBarFadeDuration(600000);
			} else if ("auto".equals(scrollBarStyle)) {
				nativeView.setHorizontalScrollBarEnabled(true);
				nativeView.setVerticalScrollBarEnabled(true);
			} else {
				nativeView.setHorizontalScrollBarEnabled(false);
				nativeView.setVerticalScrollBarEnabled(false);
			}
		}
	}
	
	public void setTemplate(String template) {
		if (!Tools.isStrEmpty(template)) {
			// Empty text keeps the previous template, which may still be null.
			this.templates = JSONObject.parseObject(template);
		}
	}

	public void setUnExpandImg(String unExpandImg) {
		this.unExpandImg = unExpandImg;
	}

	@Override
	public void setValue(String value) {
		
	}
	/**
	 * 更新指定节点或者指定节点的信息。
	 * 
	 * @param jsonParams { "group":1, "row":2, "item":{ "title":"重新加载第三行" } }
	 */
	public void updateItem(String jsonParams) {
		JSONObject obj = JSONObject.parseObject(jsonParams);
		// getIntValue yields 0 for a missing key, so an absent group or row targets the first one.
		int group=obj.getIntValue("group");
		int row=obj.getIntValue("row");
		JSONObject item=obj.getJSONObject("item");
		JSONObject oldItem = items.getJSONObject(group);
		JSONArray oldArray = oldItem.getJSONArray("subList");
		// Removing and then adding at the same index replaces the child in place, keeping its
		// position.
		oldArray.remove(row);
		oldArray.add(row,item);
		if(adapter!=null){
			// setDatas receives the same array, then notifyDataSetChanged redraws the list.
			adapter.setDatas(items);
			adapter.notifyDataSetChanged();
		}
	}
}
