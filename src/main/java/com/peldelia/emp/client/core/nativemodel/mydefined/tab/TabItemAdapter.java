/*
 * Supplies the tab header views for the GridView. The constructor builds one LinearLayout per
 * tabItems entry up front, either wrapping the caller's custom views or filling an inflated
 * tab_item with icon, text and tip from each item's JSON. getView hands back these prebuilt
 * layouts, so the same objects stay reachable for setFocus. setFocus restores the normal look of
 * every other tab, then applies the selected colour, image and selectIcon to the focused one.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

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

import java.util.List;

public class TabItemAdapter extends BaseAdapter {
	private static final String TAG = "TabItemAdapter";
	private LayoutInflater inflater;
    private JSONArray tabItems;
    /**
     * One prebuilt header per tab, indexed by tab position; its length is tabItems.size() and is
     * the adapter's count.
     */
    private LinearLayout[] layouts;
    private String tab_selected_image;
    private String tab_selected_color;
    private String tab_text_color;
    private String tab_text_size;
    
    /**
     * Custom header views from the owning tab; when non-empty, they replace the default icon and
     * text content.
     */
    private List<View> itemList = null;

	public TabItemAdapter(Context context, JSONArray tabItems,List<View> itemList,String tab_selected_image,String tab_selected_color,
			String tab_text_color,String tab_text_size) {
		this.tabItems = tabItems;
		this.tab_selected_image = tab_selected_image;
		this.tab_selected_color = tab_selected_color;
		this.tab_text_color = tab_text_color;
		this.tab_text_size = tab_text_size;
		this.itemList = itemList;
		inflater = LayoutInflater.from(context);
		initLayout();
	}

	/**init(状态，颜色，选中背景颜色，选中图片，title，点击后的text颜色，text大小)
	 */
	private void initLayout() {
		// The array is sized by tabItems even in custom mode, and custom views fill positions from
		// 0 in list order.
		this.layouts = new LinearLayout[this.tabItems.size()];
		if(itemList.size()>0){
			for(int i=0;i<this.itemList.size();i++){
				// Custom mode keeps only the tab_item root and swaps its children for the supplied
				// view, so lookups of R.id.icon and R.id.text in setFocus find nothing for these
				// tabs.
				layouts[i] = (LinearLayout) inflater.inflate(R.layout.tab_item, null);
				layouts[i].removeAllViews();
				layouts[i].addView(itemList.get(i));
			}
		}
		else{
			for(int i=0;i<this.tabItems.size();i++){
				//tab上条目的text（状态0/noselect）
				String text = this.tabItems.getJSONObject(i).getString("text");
				//tab上条目的图标（状态0/noselect）
				String icon = this.tabItems.getJSONObject(i).getString("icon");
				//tab上条目的提示文字
				String tipText = this.tabItems.getJSONObject(i).getString("tipText");				
							
				// A missing icon hides the image and pads the text instead, and a missing text
				// hides the label.
				layouts[i] = (LinearLayout) inflater.inflate(R.layout.tab_item, null);  
				iv = ((ImageView)layouts[i].findViewById(R.id.icon));
				tv = (TextView)layouts[i].findViewById(R.id.text);				
				tipV = (TextView)layouts[i].findViewById(R.id.tip);
				if(tipText !=null){
					tipV.setText(tipText);
				}				
				iv.setAdjustViewBounds(false);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setPadding(1, 8, 1, 1);
				if(icon !=null){
					ImageUtil.getIImageCache().setViewsBackGround(iv, icon);
				}else{
					iv.setVisibility(View.GONE);	//图片为空，隐藏控件
					tv.setPadding(0, 10, 0, 10);	//文字上下padding
				}			
				layouts[i].setTag(i);	
				if(text!=null){
					tv.setText(text);
				}else{
					tv.setVisibility(View.GONE);	//文字为空，隐藏控件
				}	
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine();
				// textColor and textSize apply to every label; setTextSize reads the size as
				// scaled pixels.
				if (tab_text_color != null) {					 
					tv.setTextColor(Color.parseColor(tab_text_color));
				}
				if (tab_text_size != null) {
					tv.setTextSize(Float.parseFloat(tab_text_size));
				}
				layouts[i].setGravity(Gravity.CENTER);
			}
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
	 * Scratch references shared by initLayout and setFocus; they point at whichever header was
	 * handled last.
	 */
	ImageView iv;
	TextView tipV;
	TextView tv;
	
	/**
	 * Returns the prebuilt layout for a position when no recycled view is offered; a recycled view
	 * is returned unchanged and is not rebound.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			return layouts[position];
		}
		return (LinearLayout) convertView;
	}
	
	/**设置选中的背景，图片
	 * @param index
	 */
	public void setFocus(int index) {
		Log.d(TAG,"position:" + index);
		// Indices at or past the end fall back to tab 0, e.g. index 5 with four tabs focuses tab
		// 0.
		if (index >= layouts.length) {
			index = 0;
		}
		String selectIcon = null;
		String icon = null;
		try{
			// A missing selectIcon leaves it null, so the focused tab keeps the icon it already
			// shows.
			selectIcon = this.tabItems.getJSONObject(index).getString("selectIcon");
		}catch(JSONException e){}
		for (int i = 0; i < layouts.length; i++) {
			if (i == index) {
				continue;
			}
			// Clearing the background removes any selected colour or image left by an earlier
			// setFocus.
			layouts[i].setBackgroundDrawable(null);
			tv = ((TextView)layouts[i].findViewById(R.id.text));
			iv = ((ImageView)layouts[i].findViewById(R.id.icon));
			try{
				icon = this.tabItems.getJSONObject(i).getString("icon");
			}catch(JSONException e){}
			// Each other tab shows its own icon and text colour again.
			if (icon != null && iv != null) {
				ImageUtil.getIImageCache().setViewsBackGround(iv, icon);
			}
			if (tab_text_color != null && tv != null) {
				tv.setTextColor(Color.parseColor(tab_text_color));
			}
		}
		// The selected colour is applied before the selected image, so when both are given the
		// image call comes last on the same layout.
		if (tab_selected_color != null) {
			layouts[index].setBackgroundColor(Color.parseColor(tab_selected_color));
		}
		if (tab_selected_image != null) {
			ImageUtil.getIImageCache().setViewsBackGround(layouts[index],tab_selected_image);
		}
		// selectIcon replaces the focused tab's icon; its normal icon comes back when a later
		// setFocus passes over it in the loop above.
		iv = ((ImageView)layouts[index].findViewById(R.id.icon));
		if(selectIcon !=null){
			ImageUtil.getIImageCache().setViewsBackGround(iv, selectIcon);
		}
	}
	
}
