/*
 * Feeds a two-level expandable list from a JSON array of group objects, each holding its child
 * rows as an array under "subList". Each group or child names a template in its "template" field.
 * The constructor numbers the template keys, so getGroupType and getChildType can turn a name into
 * a view type. getGroupView and getChildView build a widget tree from that template once per
 * recycled view, then rebind its tagged widgets to the current row. Widgets whose tag is in the
 * click-tag map get listeners that report taps to EventManager under the list's model id, and
 * expanding or collapsing a group writes an image into its "expandImg" field and refreshes the
 * list.
 */
package com.peldelia.emp.client.core.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseExpandableListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeExpandListView;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * List model that supplies the images written into a group when it is expanded or collapsed.
	 */
	private NativeExpandListView listViewModel;
	private JSONObject templates;

	private String modelId;
	/**
	 * Tags whose widgets get click listeners; only the keys are read here.
	 */
	private Map<String, String> onclickTags;
	/**
	 * Group rows, each optionally holding its children under "subList"; every position method
	 * reads it, so it must be set before the list asks for counts.
	 */
	private JSONArray datas;
	private BaseActivity context;
	/**
	 * Template name to view type number, kept as a string; idKeys is the reverse map, and both are
	 * filled together in the constructor.
	 */
	private HashMap<String, String> keyIds = new HashMap<String, String>();
	private HashMap<String, String> idKeys = new HashMap<String, String>();

	public ExpandableAdapter(BaseActivity context, JSONArray datas,
			JSONObject templates, String modelId,
			Map<String, String> onclickTags, NativeExpandListView listViewModel) {
		super();
		this.datas = datas;
		this.context = context;
		this.templates = templates;
		this.modelId = modelId;
		this.onclickTags = onclickTags;
		this.listViewModel = listViewModel;
		int index = 0;
		// Types are numbered in the key set's iteration order: with keys "head" and "item" met in
		// that order, keyIds holds head→"0" and item→"1", and idKeys holds the reverse, so the
		// type count is templates.size().
		for (String id : templates.keySet()) {
			keyIds.put(id, index + "");
			idKeys.put(index + "", id);
			index++;
		}
	}

	/**
	 * Wires click and long-click listeners on the widget registered under tag in the row's tag
	 * map; a tag with no widget there gets none. Each listener captures the positions it was made
	 * with, so a recycled view has to be rebound to replace them.
	 */
	private void dealEvent(BaseWidgetModel baseAdapterViewModel,
			final int groupPosition, final int childPosition, final String tag) {
		final BaseWidgetModel baseWidgetModel = baseAdapterViewModel
				.getTagViews().get(tag);
		if (baseWidgetModel != null) {
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The values array is filled but never passed on; the callback receives the
					// positions, the tag and the child row.
					JSONArray values = new JSONArray();
					try {
						values.add(groupPosition);
						values.add(childPosition);
						values.add(tag);
						values.add(getChild(groupPosition, childPosition));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					EventManager.callBack(context,
							getModelId() + "onChildItemClick", groupPosition,
							childPosition, tag, getChild(groupPosition, childPosition));
				}
			};
			// Set on both the model and its native view, so the model also holds the listener.
			baseWidgetModel.setOnClickListener(listener);
			baseWidgetModel.getNativeWidget().setOnClickListener(listener);
			OnLongClickListener ll = new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					JSONArray values = new JSONArray();
					try {
						values.add(groupPosition);
						values.add(childPosition);
						values.add(tag);
						values.add(getChild(groupPosition, childPosition));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					EventManager.callBack(context,
							getModelId() + "onChildItemLongClick",
							groupPosition, childPosition, tag,
							getChild(groupPosition, childPosition));
					// Returning false leaves the long press unconsumed.
					return false;
				}
			};
			baseWidgetModel.setOnLongClickListener(ll);
			baseWidgetModel.getNativeWidget().setOnLongClickListener(ll);
			// Replaces the listener set on the native view just above with one that posts the same
			// onChildItemClick event.
			baseWidgetModel.getNativeWidget().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONArray values = new JSONArray();
							try {
								values.add(groupPosition);
								values.add(childPosition);
								values.add(tag);
								values.add(getChild(groupPosition, childPosition));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							EventManager.callBack(context, getModelId()
									+ "onChildItemClick", groupPosition,
									childPosition, tag,
									getChild(groupPosition, childPosition));
						}
					});
		}
	}

	@Override
	public Object getChild(int groupPostion, int childPosition) {
		JSONObject group = datas.getJSONObject(groupPostion);
		if (group != null) {
			JSONArray array = group.getJSONArray("subList");
			if (array != null) {
				return array.get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getChildId(int groupPostion, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		String template = (String) ((JSONObject) getChild(groupPosition,
				childPosition)).get("template");
		if (Tools.isStrEmpty(template) || !keyIds.containsKey(template)) {
			return 0;
		} else {
			return Integer.parseInt(keyIds.get(template));
		}
	}

	@Override
	public int getChildTypeCount() {
		return templates.size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A view is built only when none is offered for reuse, but binding runs on every call, so
		// every widget value must be reset each time.
		View item = null;
		int type = getChildType(groupPosition, childPosition);
		if (convertView == null) {
			HashMap<String, BaseWidgetModel> tagViews = new HashMap<String, BaseWidgetModel>();
			HashMap<String, ArrayList<BaseWidgetModel>> atagViews = new HashMap<String, ArrayList<BaseWidgetModel>>();
			// Finds the template for this type through idKeys, then falls back to the key made of
			// the model id plus "NativeListView"; if both are missing, the error is logged and
			// creation still goes on with null.
			JSONObject temp = templates.getJSONObject(idKeys.get(type + ""));
			if (temp == null) {
				temp = templates.getJSONObject(modelId + "NativeListView");
			}
			if (temp == null) {
				Log.e("listView 模版出错：", "第" + groupPosition + "组，第"
						+ childPosition + "行没有模版");
			}
			INativeUIModel m = context.createListviewUIModel(temp, null,
					tagViews, atagViews);
			m.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			((BaseWidgetModel) m).setTagViews(tagViews);
			((BaseWidgetModel) m).setAdapterTagViews(atagViews);
			m.render();
			item = m.getNativeWidget();
			// The model is stored as the view's tag, so a recycled view brings its widget tree and
			// tag maps back to the next call.
			item.setTag(m);
		} else {
			item = convertView;
		}
		// Blocking descendant focus keeps focusable children from taking focus from the row.
		if (item instanceof ViewGroup) {
			((ViewGroup) item).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		BaseWidgetModel baseWidgetModel = (BaseWidgetModel) item.getTag();
		// Only container rows have tagged children to bind; any other widget is returned as built.
		if (baseWidgetModel instanceof BaseContainerUIModel) {
			HashMap<String, BaseWidgetModel> tagViews = baseWidgetModel
					.getTagViews();
			Iterator<String> iterator = tagViews.keySet().iterator();
			JSONObject row = (JSONObject) getChild(groupPosition,
					childPosition);
			while (iterator.hasNext()) {
				String tag = iterator.next();
				BaseWidgetModel model = tagViews.get(tag);
				String field = model.getTag();
				if (!Tools.isStrEmpty(model.getTag())) {
					// Registers the widget in the activity's object map under tag + child + group
					// joined as text, so tag "name" at child 3 of group 12 gets the id "name312".
					model.setModelId(model.getTag() + childPosition
							+ groupPosition);
					context.getObjects().put(
							model.getModelId(), model);
				}
				// The widget's own tag, not the map key, names the row field; a missing field
				// gives the widget its template value, or none, not the value of the row the
				// recycled view showed before.
				String value = JsonUtil.getString(row, field);
				// 为了适配 绑定
				if (value != null) {
					model.setValue(value);
				} else {
					model.setValue(Tools.ruleStr(model.getTemplateValue()));
				}
				// Extra widgets bound to the same field through the adapter tag map get the
				// same value, or their own template value.
				List<BaseWidgetModel> models = baseWidgetModel.getAdapterTagViews().get(field);
				if (models != null && models.size() > 0) {
					for (int i = 0; i < models.size(); i++) {
						models.get(i).setValue(value != null ? value : Tools.ruleStr(models.get(i).getTemplateValue()));
					}
				}
				// Registers the widget again after its value is set, under the same id.
				if (!Tools.isStrEmpty(model.getTag())) {
					model.setModelId(model.getTag() + childPosition
							+ groupPosition);
					context.getObjects().put(
							model.getModelId(), model);
				}
				// Listeners are rebuilt on every bind, so they report this row's positions rather
				// than the ones the recycled view held.
				if (onclickTags.containsKey(field)) {
					dealEvent(baseWidgetModel, groupPosition, childPosition,
							field);
				}
			}
		}
		return item;
	}

	@Override
	public int getChildrenCount(int groupPostion) {
		// A group with no "subList" has no children.
		JSONObject group = (JSONObject) getGroup(groupPostion);
		return group.getJSONArray("subList") == null ? 0 : group.getJSONArray(
				"subList").size();
	}

	public JSONArray getDatas() {
		return datas;
	}

	@Override
	public Object getGroup(int groupPostion) {
		return datas.getJSONObject(groupPostion);
	}

	@Override
	public int getGroupCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public long getGroupId(int groupPostion) {
		return groupPostion;
	}

	@Override
	public int getGroupType(int groupPosition) {
		String template = (String) ((JSONObject) getGroup(groupPosition))
				.get("template");
		if (Tools.isStrEmpty(template) || !keyIds.containsKey(template)) {
			return 0;
		} else {
			return Integer.parseInt(keyIds.get(template));
		}
	}

	@Override
	public int getGroupTypeCount() {
		return templates.size();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Same build-once, bind-always pattern as getChildView, but no adapter tag map is made
		// here, and the tag map key itself names the row field.
		View item = null;
		int type = getGroupType(groupPosition);
		if (convertView == null) {
			HashMap<String, BaseWidgetModel> tagViews = new HashMap<String, BaseWidgetModel>();
			JSONObject temp = templates.getJSONObject(idKeys.get(type + ""));
			if (temp == null) {
				temp = templates.getJSONObject(modelId + "NativeListView");
			}
			if (temp == null) {
				Log.e("listView 模版出错：", "第" + groupPosition + "组没有模版");
			}
			INativeUIModel m = context.createListviewUIModel(temp, null,
					tagViews, null);
			m.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			((BaseWidgetModel) m).setTagViews(tagViews);
			m.render();
			item = m.getNativeWidget();
			item.setTag(m);
		} else {
			item = convertView;
		}
		if (item instanceof ViewGroup) {
			((ViewGroup) item).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		BaseWidgetModel baseWidgetModel = (BaseWidgetModel) item.getTag();
		if (baseWidgetModel instanceof BaseContainerUIModel) {
			final JSONObject row;
			try {
				row = (JSONObject) getGroup(groupPosition);
				// Group binding walks the template's tagged widgets; a field the row lacks gives
				// the widget its template value, or none, not the value of the group the recycled
				// view showed before.
				Iterator<String> iterator = baseWidgetModel.getTagViews().keySet().iterator();
				while (iterator.hasNext()) {
					final String tag = iterator.next();
					final BaseWidgetModel model = baseWidgetModel
							.getTagViews().get(tag);
					if (model != null) {
						if (!Tools.isStrEmpty(model.getTag())) {
							// Group widgets are registered under tag + group index, so "title" in
							// group 4 becomes "title4".
							model.setModelId(model.getTag() + groupPosition);
							context.getObjects().put(
									model.getModelId(), model);
						}
						model.setValue(row.getString(tag) != null ? row.getString(tag)
								: Tools.ruleStr(model.getTemplateValue()));
						// Only the tagged widget's native view gets a listener, which posts
						// onGroupItemClick with the group index, the tag and the group row.
						if (onclickTags.containsKey(tag)) {
							model.getNativeWidget().setOnClickListener(
									new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											EventManager.callBack(context,
													getModelId()
															+ "onGroupItemClick",
													groupPosition, tag,
													getGroup(groupPosition));
										}
									});
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	public String getModelId() {
		return modelId;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		// Writes the collapsed-state image into the group row, then removes and reinserts the same
		// object at its index so the order is kept. It then notifies the list so the group view
		// rebinds and shows the image, if its template has an "expandImg" tag.
		JSONObject sub = (JSONObject) getGroup(groupPosition);
		sub.put("expandImg", listViewModel.getUnExpandImg());
		datas.remove(groupPosition);
		datas.add(groupPosition, sub);
		notifyDataSetChanged();
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Mirror of onGroupCollapsed, using the expanded-state image.
		JSONObject sub = (JSONObject) getGroup(groupPosition);
		sub.put("expandImg", listViewModel.getExpandImg());
		datas.remove(groupPosition);
		datas.add(groupPosition, sub);
		notifyDataSetChanged();
		super.onGroupExpanded(groupPosition);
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
