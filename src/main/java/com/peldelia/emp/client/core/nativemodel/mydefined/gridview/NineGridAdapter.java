/*
 * Adapts one page of a shared JSON item array to a GridView. The constructor copies the items from
 * page * pageSize up to the lesser of (page + 1) * pageSize and the array size into mList, so
 * positions here are page-local and getCount is at most pageSize. getView inflates a cell once
 * with an AppItem holder that applies text size and color. On every call it rebinds the badge,
 * icon and label of the item at that position.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.gridview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obrora.xth.R;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.mydefined.pub.BadgeView;
import com.peldelia.emp.client.uitl.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class NineGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<JSONObject> mList;
	private int pageSize;
	private int column;
	private int iconWidth;
	private int iconHeight;
	private int textSize;
	private String textColor;
	private int page;
	private JSONArray data;

	public NineGridAdapter(Context mContext, JSONArray jsonArray, int page,
			int pageSize, int column, int iconWidth, int iconHeight,
			int textSize, String textColor) {
		this.mContext = mContext;
		mList = new ArrayList<JSONObject>();
		this.page = page;
		this.pageSize = pageSize;
		this.column = column;
		this.textSize = textSize;
		this.iconHeight = iconHeight;
		this.iconWidth = iconWidth;
		this.textColor = textColor;
		this.data = jsonArray;
		// Example: 10 items, pageSize 9, page 1 gives i = 9 and pageEnd clamped from 18 to 10, so
		// the page holds one item; a page past the end yields an empty list.
		int i = page * pageSize;
		int pageEnd = (page + 1) * pageSize;
		pageEnd = pageEnd > data.size() ? data.size() : pageEnd;
		while (i < data.size() && i < pageEnd) {
			try {
				mList.add(data.getJSONObject(i));
				i++;
			} catch (JSONException e) {
				AppException.raise("NineGridAdapter 组装数据出错");
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.nine_grid_item, null);
			// AbsListView layout params with MATCH_PARENT make the cell fill its grid column.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			holder = new AppItem();
			holder.mAppIcon = (ImageView) convertView.findViewById(R.id.icon);

			holder.text = (TextView) convertView.findViewById(R.id.text);
			// A textSize of 0 keeps the size from the item layout; other values are applied in sp.
			if (textSize != 0) {
				holder.text.setTextSize(textSize);
			}
			// Color.parseColor accepts names such as the default "white" or #RRGGBB strings and
			// throws IllegalArgumentException on anything else.
			holder.text.setTextColor(Color.parseColor(textColor));
			holder.text.setSingleLine();
			// 将ViewHolder对象与convertView建立关系
			convertView.setTag(holder);
		} else {
			holder = (AppItem) convertView.getTag();
		}

		// Badge, icon and label are set on every call, because a recycled cell still shows the
		// previous item's values.
		try {
			// A cell makes its badge once, when an item first has badgeText; a recycled cell hides
			// it for an item without badgeText.
			String badgeText=mList.get(position).getString("badgeText");
			if(badgeText!=null){
				if (holder.badge == null) {
					holder.badge = new BadgeView(mContext, holder.mAppIcon);
				}
				holder.badge.setText(badgeText);
				holder.badge.show();
			} else if (holder.badge != null) {
				holder.badge.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
		}

		try {
			// 让mAppIcon对象显示传递过来的数据
			ImageUtil.getIImageCache().setViewsBackGround(holder.mAppIcon,
					mList.get(position).getString("icon"));
			holder.text.setText(mList.get(position).getString("label"));
		} catch (JSONException e) {
		}
		return convertView;
	}

	/**
	 * Per-cell holder stored as the view tag, so recycled cells skip findViewById; the badge stays
	 * null until an item with badgeText needs one.
	 */
	class AppItem {
		ImageView mAppIcon;
		TextView text;
		BadgeView badge;
	}
}
