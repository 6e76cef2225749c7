/*
 * Supplies the tab buttons of the bottom bar: one LinearLayout per tabItems entry, each with an
 * icon and a text label. All of them are built once in the constructor and then handed out by
 * position. setFocus restyles these same layouts in place to mark the selected tab, so the grid
 * and the adapter share the view objects instead of recreating them. Style settings arrive as
 * strings and are parsed when applied: colours with Color.parseColor and text size as a float.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tabhost;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.obrora.xth.R;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.ImageUtil;

public class TabBtnAdapter extends BaseAdapter {
	private static final String TAG = "TabBtnAdapter";
	/**
	 * Sized once from the item count at construction, so the number of buttons is fixed from then
	 * on.
	 */
	private LinearLayout[] layouts;
	private LayoutInflater inflater;
	/**
	 * iv and tv are reused references to whichever layout is being styled.
	 */
	ImageView iv;
	TextView tv;
	//选择背景
	private String tab_selected_image;
	private String tab_selected_color;
	private String tab_text_color;
	private String tab_text_size;
	
	/**
	 * 每个tab和text都是从tabitems里面获取到的
	 */
	private JSONArray tabItems;

	public TabBtnAdapter(Context context, JSONArray tabItems, 
			String tab_selected_image,String tab_selected_color,
			String tab_text_color, String tab_text_size) {
		this.tabItems = tabItems;
		this.tab_selected_image = tab_selected_image;
		this.tab_selected_color = tab_selected_color;
		this.tab_text_color = tab_text_color;
		this.tab_text_size = tab_text_size;
		inflater = LayoutInflater.from(context);
		initLayout();
	}

	private void initLayout() {
		layouts = new LinearLayout[tabItems.size()];
		String text;
		String icon;
		for (int i = 0; i < tabItems.size(); i++) {
			text=tabItems.getJSONObject(i).getString("text");
			icon=tabItems.getJSONObject(i).getString("icon");
			layouts[i] = (LinearLayout)inflater.inflate(R.layout.tab_item,null);
			iv = (ImageView) layouts[i].findViewById(R.id.icon);
			tv = (TextView) layouts[i].findViewById(R.id.text);
			iv.setAdjustViewBounds(false);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setPadding(1, 8, 1, 1);
			// An item without an icon hides the image and pads the text instead, so text-only
			// buttons keep some height.
			if(icon!=null){
				(ImageUtil.getIImageCache()).setViewsBackGround(iv, icon);
			}else{
				iv.setVisibility(View.GONE);
				tv.setPadding(0, 10, 0, 10);
			}
			// The tag holds the item's index.
			layouts[i].setTag(i);
			if(text!=null){
				tv.setText(text);
			}else{
				tv.setVisibility(View.GONE);
			}
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine();
			if(tab_text_color!=null){
				tv.setTextColor(Color.parseColor(tab_text_color));
			}
			if(tab_text_size!=null){
				// The text size is parsed as a float and applied in scaled pixels, e.g. "14" gives
				// 14sp.
				tv.setTextSize(Float.parseFloat(tab_text_size));
			}
			layouts[i].setGravity(Gravity.CENTER);
		}

	}

	public int getCount() {
		return layouts.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * When the grid passes a convertView it is returned as is; otherwise the prebuilt layout for
	 * that position is returned.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layouts[position];
		}
			return (LinearLayout)convertView;
	}

	public void setFocus(int new_position) {
		Log.d(TAG, "position:"+new_position);
		// Positions at or past the count fall back to 0, e.g. 5 with three tabs selects the first.
		if (new_position >= layouts.length) {
			new_position = 0;
		}
		String icon = null;
		String selectIcon = null;
		//选中tab的图标
		try{
			selectIcon =tabItems.getJSONObject(new_position).getString("selectIcon");
		}catch (JSONException e) {
		}
		// Every other tab loses its background and gets its normal icon back, which undoes an
		// earlier selection.
		for (int i = 0; i < layouts.length; i++) {
			if (i != new_position) {
				layouts[i].setBackgroundDrawable(null);
				// Children are read by index: 0 is the icon and 1 is the text, matching how
				// tab_item is used here.
				tv = (TextView) layouts[i].getChildAt(1);
				iv = (ImageView) layouts[i].getChildAt(0);
				try{
					icon = tabItems.getJSONObject(i).getString("icon");
				}catch (JSONException e) {
				}
				//使用java设置背景
				if(icon!=null){
					((ImageUtil.getIImageCache())).setViewsBackGround(iv, icon);
				}
			
			}
		}
		if(tab_selected_color!=null){
			layouts[new_position].setBackgroundColor(Color.parseColor(tab_selected_color));
		}
		// This is applied after the colour, so when both are set the image is the final
		// background.
		if(tab_selected_image!=null){
			(ImageUtil.getIImageCache()).setViewsBackGround(layouts[new_position], tab_selected_image);
		}
		iv = (ImageView) layouts[new_position].getChildAt(0);
		// The selected icon replaces the normal one only when the item defines "selectIcon".
		if(selectIcon!=null){
			(ImageUtil.getIImageCache()).setViewsBackGround(iv, selectIcon);
		}

	}
}
