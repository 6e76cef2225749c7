/*
 * Builds an Android list widget from JSON row data and a JSON row template, and forwards row
 * clicks, long clicks and scroll-state changes to EventManager under the model id plus an event
 * suffix. creatUi must run first because it creates nativeView, which render and the script-facing
 * methods use. render reads properties in a fixed order: pull flags before header, footer and
 * distances, and the side-bar flag before items, so the items can be sorted by letter.
 * appendItems, updateItem and setItems(String) change the contents of items in place, and reLoad
 * asks the adapter to refresh.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.adapter.ListViewAdapter;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.core.slider.CharacterParser;
import com.peldelia.emp.client.core.slider.PinyinComparator;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeListView extends BaseWidgetModel {
	private static final long serialVersionUID = 2486164157786101883L;

	/**
	 * Row data. Most methods edit its contents rather than replacing the object; only
	 * setItems(JSONArray) swaps the reference.
	 */
	private JSONArray items = new JSONArray();

	private JSONObject templates = null;
	/**
	 * Added to the row index from click callbacks before looking up items.
	 */
	private int                      rowIndexOffset         = 0;
	private ListViewContainer        container              = null;
	ListViewAdapter                  adapter                = null;
	EmpListView            nativeView     = null;
	private boolean                  enableSideBar          = false;
	/**
	 * Maps a sort letter to the index, as a string, of the first sorted item with that letter.
	 * Only dealDataForSideBar builds it, so it stays null until side-bar items are loaded.
	 */
	private HashMap<String, String>  firstPositionLetter;
	/**
	 * Keys are tag ids from the "onClickTags" property, and every value is an empty string; the
	 * map is handed to the adapter.
	 */
	private Map<String, String>      onClickTags            = new HashMap<String, String>();

	public NativeListView(BaseActivity context) {
		super(context);
		// The container exists from construction, so getNativeWidget returns a view even before
		// creatUi runs.
		container = new ListViewContainer(context);
		container.setOrientation(LinearLayout.VERTICAL);
		setType("emp-listView");
	}


	// Sorts the items by the first pinyin letter of their name and records where each letter starts.
	private void dealDataForSideBar(String result) {
		DebugLog.timestamp("begin sidebar deal");
		JSONArray array = null;
		List<JSONObject> contacts = new ArrayList<JSONObject>();
		array = JSONArray.parseArray(result);
		JSONArray sortedItems = new JSONArray();
		CharacterParser characterParser = CharacterParser.getInstance();
		PinyinComparator pinyinComparator = new PinyinComparator();
		for (int i = 0; i < array.size(); i++) {
			// Takes the first character of getSelling's result for the item's name and upper-cases
			// it. For example, a result starting with "li" gives "L", while a result starting with
			// a digit falls to "#". An empty result makes substring throw.
			String pinyin = characterParser.getSelling(
					array.getJSONObject(i).getString("name")).substring(0, 1)
					.toUpperCase();
			if (!pinyin.matches("[A-Z]")) {
				pinyin = "#";
			}
			// The letter is written into the item object itself, so it shows up in getItems output
			// and in the payloads of click callbacks.
			array.getJSONObject(i).put("_sortLetter", pinyin);
			contacts.add(array.getJSONObject(i));
		}
		firstPositionLetter = new HashMap<String, String>();
		// Sorting happens before positions are recorded, so the indices refer to the sorted order
		// that ends up in items.
		Collections.sort(contacts, pinyinComparator);
		String last = "";
		for (int i = 0; i < contacts.size(); i++) {
			String sortLetter = contacts.get(i).getString("_sortLetter");
			// Only the first index of each new letter is recorded. For example, sorted letters A,
			// A, B give A→"0" and B→"2". Both branches add the item.
			if (!sortLetter.equals(last)) {
				firstPositionLetter.put(sortLetter, i + "");
				last = sortLetter;
				sortedItems.add(contacts.get(i));
			} else {
				sortedItems.add(contacts.get(i));
			}

		}
		// Appends; setItems clears items before calling this method.
		items.addAll(sortedItems);
		DebugLog.timestamp("end sidebar deal");
	}

	public void appendItems(String param) {
		if (param != null) {
			JSONObject paramObject = JSONObject.parseObject(param);
			// "bottom" appends the new items; any other value, including a missing one, prepends
			// them. For example, items [a,b] with new items [c] and "top" become [c,a,b].
			String position = JsonUtil.getString(paramObject, "position");
			JSONArray newItems = JSONArray.parseArray(JsonUtil.getString(paramObject, "items"));
			if ("bottom".equals(position)) {
				items.addAll(newItems);
			} else {
				// Prepending appends the old items onto newItems and then copies the result back,
				// so the items object itself is kept.
				newItems.addAll(items);
				items.clear();
				items.addAll(newItems);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void creatUi() {
		nativeView = new EmpListView(context, modelId);
		container.listviewBody = nativeView;
		nativeView.setCacheColorHint(android.R.color.transparent);
		this.setNativeWidget(container);
		nativeView.setCacheColorHint(Color.TRANSPARENT);
		String property = getFinalProperty("itemBackgroundPress");
		// The pressed-row background comes from the itemBackgroundPress property.
		nativeView.setSelector(ImageUtil.getDrawableByState(context, null, property, null, 10, 10, 10, 10));
		container.listviewBody.setDrawingCacheEnabled(true);
		// The snapshot layout wraps the list and is what goes into the container.
		// container.listviewBody and nativeView.container link the two views both ways.
		container.snapshot = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		container.snapshot.setLayoutParams(layoutParams);
		((LinearLayout) container.snapshot).addView(nativeView,
				new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(container.snapshot);
		nativeView.container = container;
	}

	public boolean getEnableSideBar() {
		return enableSideBar;
	}

	public HashMap<String, String> getFirstPositionLetter() {
		return firstPositionLetter;
	}

	public String getItems() {
		return items.toString();
	}

	public String getModelByTag(String param) {
		JSONObject paramObject = JSONObject.parseObject(param);
		String row = paramObject.getString("row");
		String tagId = paramObject.getString("tag");
		// The lookup key is the tag id joined to the row; for example, tag "btn" and row "3" give
		// "btn3". The method returns that object's type.
		return context.getObjectByKey(tagId + row).getType();
	}

	public View getNativeWidget() {
		return container;
	}

	public Map<String, String> getOnClickTags() {
		return onClickTags;
	}

	public String getValue() {
		return null;
	}

	public String isScrollBottom() {
		Log.d("listview,nativeView.getFirstVisiblePosition()", nativeView.getFirstVisiblePosition() + "");
		// The result is the string "true" or "false" wrapped as a success result. getCount
		// includes footer views added through addFooterView, so when a footer is present the last
		// data row alone does not count as the bottom.
		return ResultUtil.getSuccessResult((nativeView.getLastVisiblePosition() == nativeView.getCount() - 1) + "").toString();
	}
	
	public String isScrollTop() {
		return ResultUtil.getSuccessResult((nativeView.getFirstVisiblePosition() == 0) + "").toString();
	}
	
	public void reLoad() {
		// adapter is non-null only after a template has been set, either through setTemplate or in
		// render.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void render() {
		super.render();
		setEnablePullDown(getProperty("enablePullDown"));
		setEnablePullUp(getProperty("enablePullUp"));
		setScrollBarStyle(getFinalProperty("scrollBarStyle"));

		// The header and the pull distances are applied only when pulling is enabled. Distances
		// are given in dip and converted to pixels.
		if (nativeView.isEnablePullDown()) {
			setHeader(getProperty("header"));
			nativeView.setPullDownEndDistance(Tools.dip2px(context,
					getProperty("pullDownEndDistance")));
			nativeView.setPullDownDistance(Tools.dip2px(context,
					getProperty("pullDownDistance")));
		}
		if (nativeView.isEnablePullUp()) {
			nativeView.setPullUpEndDistance(Tools.dip2px(context,
					getProperty("pullUpEndDistance")));
			nativeView.setPullUpDistance(Tools.dip2px(context,
					getProperty("pullUpDistance")));
			setFooter(getProperty("footer"));
		}
		// Must come before setItems, so that an enabled side bar routes the items through
		// dealDataForSideBar.
		setSideBar(getProperty("enableSideBar"));
		setItems(getProperty("items"));
		setTemplate(getProperty("template"));
		setDividerVisible(getProperty("dividerVisible"));
		setDividerColor(getProperty("dividerColor"));
		setDividerHeight(getProperty("dividerHeight"));
		setOnClickTags(getProperty("onClickTags"));
		nativeView.setCacheColorHint(Color.TRANSPARENT);

		if (templates == null) {
			new RuntimeException("listView template\u4e3anull");
		}
		// When templates is set, a new adapter is built over the current items and installed,
		// replacing any adapter that setTemplate made.
		if (templates != null) {
			adapter = new ListViewAdapter(context, items, templates,
					getModelId(), onClickTags, this);
			nativeView.setAdapter(adapter);
		}
		// Runs after the adapter is installed, so the position applies to the loaded rows.
		setSelection(getProperty("selection"));
		nativeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int rowIndex,
					long id) {
				int  offset = rowIndex + rowIndexOffset ;
				// Footer rows get positions at or beyond items.size(), so this check skips them.
				// The header sits in the container, not in the list, so row positions line up with
				// items.
				if (items.size() > offset) {
					EventManager.callBack(context, getModelId() + "onItemClick", Integer.valueOf(offset), "LISTVIEWROW", items.get(offset));
				}
			}
		});
		nativeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int rowIndex, long id) {
				boolean flag = false;
				int  offset = rowIndex + rowIndexOffset ;
				if (items.size() > offset) {
					EventManager.callBack(context, getModelId()
							+ "onItemLongClick", Integer.valueOf(offset), "LISTVIEWROW",
							items.get(offset));
					// Returning true consumes the long press, so Android does not also deliver a
					// normal click.
					flag = true;
				}
				return flag;
			}
		});
		nativeView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				com.peldelia.emp.client.debug.Log.d("scroll","--------scroll");
				// Fires on each scroll-state change (start, fling, idle), not for every pixel
				// moved; onScroll does nothing.
				EventManager.callBack(context,getModelId()+"onScroll","");
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	public void scrollTo(String param) {
		System.out.println("scrollTo"+param);
		// The value is in pixels. A non-integer string makes parseInt throw.
		int value =Integer.parseInt(param);
		nativeView.scrollTo(0,value);
	}
	
	public void setDividerColor(String param) {
		if (!Tools.isStrEmpty(param)) {
			nativeView.setDivider(new ColorDrawable(Color.parseColor(param)));
			// The height is set because a ColorDrawable has no intrinsic height. In render,
			// setDividerHeight runs afterwards and can override this 1.
			nativeView.setDividerHeight(1);
		}
	}
	
	public void setDividerHeight(String param) {
		if (!Tools.isStrEmpty(param)) {
			nativeView.setDividerHeight(Integer.parseInt(param));
		}
	}
	
	
	public void setDividerImage(String param) {
		if (!Tools.isStrEmpty(param)) {
			Bitmap bitmap = ImageUtil.getIImageCache().getBitmapFromLocal(param,context,true);
			// When the bitmap cannot be loaded, the current divider is left unchanged.
			if (bitmap != null) {
				nativeView.setDivider(ImageUtil.bitmap2Drawable(bitmap));
			}
		}
	}

	public void setDividerVisible(String param) {
		if (!Tools.isStrEmpty(param)) {
			// "true" gives a 1-pixel black divider and "false" removes the divider. Any other
			// non-empty value is ignored.
			if ("true".equals(param)) {
				nativeView.setDivider(new ColorDrawable(Color.BLACK));
				nativeView.setDividerHeight(1);
			}
			if ("false".equals(param)) {
				nativeView.setDivider(null);
			}
		}
	}
	
	public void setEnablePullDown(String param) {
		// These setters only switch pulling on; "false" leaves an earlier true in place.
		if (!Tools.isStrEmpty(param) && "true".equals(param)) {
			nativeView.setEnablePullDown(true);
		}
	}

	public void setEnablePullUp(String param) {
		if (!Tools.isStrEmpty(param) && "true".equals(param)) {
			nativeView.setEnablePullUp(true);
		}
	}

	public void setFooter(String param) {
		if (!Tools.isStrEmpty(param)) {
			JSONObject json = JSONObject.parseObject(param);
			if (json == null) {
				return;
			}
			// The footer model is built from its JSON description and rendered before it is
			// attached to the list.
			INativeUIModel  uiModel = context.createUIModel(json);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0);
			uiModel.setLayoutParams(layoutParams);
			uiModel.render();
			nativeView.addFooterView(uiModel.getNativeWidget());
		}
	}

	public void setHeader(String param) {
		if (!Tools.isStrEmpty(param)) {
			JSONObject json = JSONObject.parseObject(param);
			if (json == null) {
				return;
			}
			INativeUIModel uiModel = context.createUIModel(json);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0);
			uiModel.setLayoutParams(layoutParams);
			uiModel.render();
			// The header goes into the container rather than the ListView, so it does not shift
			// row positions.
			container.addHead(uiModel.getNativeWidget());
		}
	}

	public void setItems(JSONArray param) {
		// Replaces the items object itself, unlike the String overload, which refills the existing
		// one.
		this.items = param;
	}

	public void setItems(String param) {
		if (param != null) {
			// A null param leaves items untouched; otherwise the old rows are dropped before the
			// new ones are added.
			this.items.clear();
			if (!enableSideBar) {
				this.items.addAll(JSONArray.parseArray(param));
			} else {
				dealDataForSideBar(param);
			}
		}
	}

	public void setOnClickModelId(String property) {
	}

	public void setOnClickTags(Map<String, String> onClickTags) {
		this.onClickTags = onClickTags;
	}

	private void setOnClickTags(String parameter) {
		if(!Tools.isStrEmpty(parameter)){
			JSONArray array=JSONArray.parseArray(parameter);
			if(array!=null){
				for (int i = 0; i < array.size(); i++) {
					// Each array entry becomes a key, so duplicate tags collapse into one entry.
					onClickTags.put(array.getString(i), "");
				}
			}
		}
	}

	private void setSideBar(String param) {
		if (!Tools.isStrEmpty(param)) {
			if ("true".equals(param)) {
				this.enableSideBar = true;
			}
		}
	}
	public void setScollorOffset(String param) {
		System.out.println("setScollorOffset"+param);
		int value =Integer.parseInt(param);
		// The value is negated; for example, 50 calls scrollBy(0, -50).
		nativeView.scrollBy(0,-value);
	}

	@SuppressLint("NewApi")
	public void setScrollBarStyle(String param) {
		if(!Tools.isStrEmpty(param)){
			if("always".equals(param)){
				// 5000*120 is 600000 ms, ten minutes, before the scroll bar fades.
				nativeView.setScrollBarFadeDuration(5000*120);
			}else if("hidden".equals(param)){
				nativeView.setHorizontalScrollBarEnabled(false);
				nativeView.setVerticalScrollBarEnabled(false);
			}else{
				nativeView.setHorizontalScrollBarEnabled(true);
				nativeView.setVerticalScrollBarEnabled(true);
			}
		}
	}

	public void setSelection(String param) {
		if (!Tools.isStrEmpty(param)) {
			if (enableSideBar) {
				// In side-bar mode param is a letter; for example, "B" mapped to "2" selects row
				// 2. Letters that are not in the map are ignored.
				String position = firstPositionLetter.get(param);
				if (position != null && !"".equals(position)) {
					nativeView.setSelection(Integer.parseInt(position));
				}
			} else {
				// Otherwise param is a row number, and a non-integer string makes parseInt throw.
				nativeView.setSelection(Integer.parseInt(param));
			}
		}
	}


	public void setTemplate(String param) {
		if (!Tools.isStrEmpty(param)) {
			templates = JSONObject.parseObject(param);
			// The adapter is created here only once; a later template only updates the templates
			// field.
			if (adapter == null) {
				adapter = new ListViewAdapter(context, items, templates,
						getModelId(), onClickTags, this);
				nativeView.setAdapter(adapter);
			}
		}
	}

	public void setValue(String value) {
	}

	public void updateItem(String value) {
		JSONObject valueJson = JSONObject.parseObject(value);
		// getIntValue yields 0 when "row" is absent. The item is replaced by removing and
		// re-inserting it at the same index. The adapter is not notified, so call reLoad to
		// refresh the rows.
		int row = valueJson.getIntValue("row");
		JSONObject item = valueJson.getJSONObject("item");
		items.remove(row);
		items.add(row, item);
	}
}
