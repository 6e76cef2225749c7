/*
 * Feeds a flat list from a JSON array of row objects, choosing each row's template by its
 * "template" field through the name-to-number maps built in the constructor. getView builds a
 * widget tree once per recycled view and, in side-bar mode, marks the first row of each sort
 * letter. It then binds values either by walking the template's tagged widgets or by walking the
 * row's own fields, whichever set is larger. Tags in the click-tag map get listeners that report
 * taps and long presses to EventManager under the list's model id.
 */
package com.peldelia.emp.client.core.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListViewAdapter extends BaseAdapter {
	private NativeListView listViewModel;

	private String modelId;
	private Map<String, String> onclickTags;
	private JSONArray datas;
	private BaseActivity context;
	private HashMap<String, String> keyIds = new HashMap<String, String>();
	private HashMap<String, String> idKeys = new HashMap<String, String>();
	public BaseWidgetModel currentChild;
	private JSONObject templates;

	public ListViewAdapter(BaseActivity context, JSONArray arr,
			JSONObject templates, String modelId,
			Map<String, String> clickEventTags, NativeListView listViewModel) {
		super();
		this.datas = arr;
		this.context = context;
		this.templates = templates;
		this.modelId = modelId;
		this.onclickTags = clickEventTags;
		this.listViewModel = listViewModel;
		// Types are numbered in the key set's iteration order, so getViewTypeCount is
		// templates.size() and a missing or unknown template name falls back to type 0.
		int index = 0;
		for (String s : templates.keySet()) {
			keyIds.put(s, index + "");
			idKeys.put(index + "", s);
			index++;
		}
	}

	/**
	 * Attaches click and long-click listeners to the widget registered under key; both post the
	 * position, the key, the row object and the model id. A key with no widget in the tag map is
	 * ignored.
	 */
	private void dealEvent(final BaseWidgetModel baseAdapterViewModel,
			final int position, final String key) {
		final BaseWidgetModel baseWidgetModel = baseAdapterViewModel
				.getTagViews().get(key);
		if (baseWidgetModel != null) {
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					EventManager.callBack(context,
							getModelId() + "onItemClick", position, key,
							datas.get(position), getModelId());
				}
			};
			baseWidgetModel.setOnClickListener(listener);
			baseWidgetModel.getNativeWidget().setOnClickListener(listener);
			OnLongClickListener ll = new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					EventManager.callBack(context,
							getModelId() + "onItemLongClick", position, key,
							datas.get(position), getModelId());
					// Returning false leaves the long press unconsumed.
					return false;
				}
			};
			baseWidgetModel.setOnLongClickListener(ll);
			baseWidgetModel.getNativeWidget().setOnLongClickListener(ll);
		}
	}

	/**
	 * Binds by walking row fields plus all click tags and tagged widgets, so click handlers are
	 * wired even for tags the row has no value for.
	 */
	private void dealForByData(int position,
			HashMap<String, BaseWidgetModel> tagViews,
			BaseWidgetModel baseWidgetModel) {
		try {
			JSONObject row = datas.getJSONObject(position);
			Set<String> keys = new HashSet<String>();
			// The set joins row fields, click tags and tag map keys without duplicates: a row with
			// fields a and b, click tag b and widget tag c yields {a, b, c}.
			keys.addAll(row.keySet());
			// 为了适配
			keys.addAll(onclickTags.keySet());
			keys.addAll(tagViews.keySet());
			for (String key : keys) {
				// 为了适配 绑定
				List<BaseWidgetModel> models = baseWidgetModel
						.getAdapterTagViews().get(key);
				if (models != null && models.size() > 0) {
					for (int i = 0; i < models.size(); i++) {
						// A key missing from the row gives the widget its template value, or none.
						models.get(i).setValue(row.getString(key) != null ? row.getString(key)
								: Tools.ruleStr(models.get(i).getTemplateValue()));
					}
				}
				BaseWidgetModel model = tagViews.get(key);
				// Falls back to searching the widget tree when the key is not in the tag map.
				if (model == null) {
					model = baseWidgetModel.findModelByTag(key);
				}
				if (model != null) {
					// A field the row lacks gives the template's own value, or none, not the value
					// of the row the recycled view showed before.
					model.setValue(row.getString(key) != null ? row.getString(key)
							: Tools.ruleStr(model.getTemplateValue()));
					if (!Tools.isStrEmpty(model.getTag())) {
						model.setModelId(model.getTag() + position);
						context.getObjects().put(model.getModelId(), model);
					}
				}
				// dealEvent looks only in the tag map, so a widget found only by the tree search
				// gets no listener.
				if (onclickTags.containsKey(key)) {
					dealEvent(baseWidgetModel, position, key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds by walking the template's tagged widgets; a field missing from the row gives that
	 * widget its template value, or none.
	 */
	private void dealForByTag(int position,
			HashMap<String, BaseWidgetModel> tagViews,
			BaseWidgetModel baseWidgetModel) {
		Iterator<String> iterator = tagViews.keySet().iterator();
		JSONObject row = datas.getJSONObject(position);
		while (iterator.hasNext()) {
			String tag = iterator.next();
			BaseWidgetModel model = tagViews.get(tag);
			// The widget's own tag, not the map key, names the row field.
			String field = model.getTag();
			String value = JsonUtil.getString(row, field);
			List<BaseWidgetModel> models = baseWidgetModel
					.getAdapterTagViews().get(field);
			if (models != null && models.size() > 0) {
				for (int i = 0; i < models.size(); i++) {
					models.get(i).setValue(value != null ? value
							: Tools.ruleStr(models.get(i).getTemplateValue()));
				}
			}
			if (value != null) {
				model.setValue(value);
			} else {
				// Not the value of the row the recycled view showed before.
				model.setValue(Tools.ruleStr(model.getTemplateValue()));
			}
			if (!Tools.isStrEmpty(model.getTag())) {
				// Registered under tag + position, so tag "price" at row 7 becomes "price7".
				model.setModelId(model.getTag() + position);
				context.getObjects().put(model.getModelId(), model);
			}
			if (onclickTags.containsKey(field)) {
				dealEvent(baseWidgetModel, position, field);
			}
		}
	}

	/**
	 * Returns the upper-cased first non-blank character if it is a letter A–Z, otherwise "#": "
	 * apple" gives "A" and "3d" gives "#". A blank string throws, because there is no first
	 * character to take.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();

		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	public JSONArray getDatas() {
		return datas;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the row; the row itself is read through getDatas().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The cast expects every row to be a JSON object; a row with no name or an unknown one
		// gets type 0.
		String template = (String) ((JSONObject) datas.get(position))
				.get("template");
		if (Tools.isStrEmpty(template) || !keyIds.containsKey(template)) {
			return 0;
		} else {
			return Integer.parseInt(keyIds.get(template));
		}
	}

	public String getModelId() {
		return modelId;
	}

	public int getPositionForSection(int position) {
		// Looks up the row's "_sortLetter" in the list model's letter map, whose values are
		// position strings, and returns -1 for a missing or empty entry; with "B" mapped to "5",
		// every B row yields 5.
		String value = datas.getJSONObject(position).getString("_sortLetter");
		String p = listViewModel.getFirstPositionLetter().get(value);
		if (p == null || "".equals(p)) {
			return -1;
		}
		return Integer.parseInt(p);
	}

	public int getSectionForPosition(int position) {
		// Returns the character code of the sort letter's first character, such as 66 for "B".
		return datas.getJSONObject(position).getString("_sortLetter").charAt(0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View item = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			HashMap<String, BaseWidgetModel> tagViews = new HashMap<String, BaseWidgetModel>();
			HashMap<String, ArrayList<BaseWidgetModel>> atagViews = new HashMap<String, ArrayList<BaseWidgetModel>>();
			// Template lookup and fallback work as in the constructor's type numbering: first by
			// type, then by model id plus "NativeListView"; a miss on both is only logged.
			JSONObject temp = templates.getJSONObject(idKeys.get(type + ""));
			if (temp == null) {
				temp = templates.getJSONObject(modelId + "NativeListView");
			}
			if (temp == null) {
				Log.e("listView 模版出错：", "第" + position + "行没有模版");
			}
			INativeUIModel m = context.createListviewUIModel(temp, null,
					tagViews, atagViews);
			m.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			((BaseWidgetModel) m).setAdapterTagViews(atagViews);
			((BaseWidgetModel) m).setTagViews(tagViews);
			m.render();
			item = m.getNativeWidget();
			// The model rides on the view's tag, so a recycled view keeps its widget tree and tag
			// maps.
			item.setTag(m);
		} else {
			item = convertView;
		}
		// Blocking descendant focus keeps focusable children from taking focus from the row.
		if (item instanceof ViewGroup) {
			((ViewGroup) item).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		BaseWidgetModel baseWidgetModel = (BaseWidgetModel) item.getTag();
		// A row with overflow "x" is scrolled back to x 0 at once, so a recycled view does not
		// keep another row's scroll offset; the cast assumes such a row is a NativePanel.
		if ("x".equals(baseWidgetModel.getFinalProperty("overflow"))) {
			((NativePanel) baseWidgetModel).scrollToX("{'x':0,'during':0}");
		}
		HashMap<String, BaseWidgetModel> tagViews = baseWidgetModel
				.getTagViews();
		JSONObject row = datas.getJSONObject(position);
		// Side-bar mode writes into the row before binding: the first row of each letter gets
		// "sortText" and "sortTextDiv" set to that letter, and other rows get an empty
		// "sortTextDiv", so a recycled header widget is cleared.
		if (listViewModel.getEnableSideBar()) {
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类标题的选中位置，则显示出来这个标题
			if (position == getPositionForSection(position)) {
				datas.getJSONObject(position).put("sortText",
						row.get("_sortLetter"));
				datas.getJSONObject(position).put("sortTextDiv",
						row.get("_sortLetter"));

			} else {
				datas.getJSONObject(position).put("sortTextDiv", "");
			}
		}
		// Binding is chosen by size: a template with 5 tagged widgets and a row of 3 fields binds
		// by tag, while a row of 8 fields binds by data. Fields added for the side bar count
		// toward the row's size.
		if (tagViews.size() >= datas.getJSONObject(position).size()) {
			dealForByTag(position, tagViews, baseWidgetModel);
		} else {
			dealForByData(position, tagViews, baseWidgetModel);
		}
		return item;
	}

	@Override
	public int getViewTypeCount() {
		return templates.size();
	}

	/**
	 * Replaces the rows without notifying the list; the list redraws only after
	 * notifyDataSetChanged.
	 */
	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
}
