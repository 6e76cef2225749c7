/*
 * Builds a paged icon-grid widget. render reads the column count and either a pageSize property or
 * a size derived from the height. It also reads the items JSON, icon size and text style, then
 * adds one GridView per page to a ScrollLayout, each backed by a NineGridAdapter over that page's
 * slice. Cell clicks and long clicks map the page index and position back to a global item index
 * and fire callbacks named by the model id plus "onItemClick" or "onItemLongClick". setItems
 * rebuilds the pages from new JSON with the settings render left behind, so render must run first,
 * because it assigns mScrollLayout and dataLoad.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.gridview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obrora.xth.R;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 自定义控件九宫格调用
 */
public class NativeGridView extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Row height in pixels used when pageSize is derived from the widget height.
	 */
	public static final int ItemHeight = 160;

	private JSONArray jsArray;

	private int pageSize = 9;

	private int column = 3;

	private int iconWidth = 100;
	private int iconHeight = 100;

	private int textSize = 12;

	private String textColor = "white";

	private ScrollLayout mScrollLayout;

	public int n = 0;

	private int pageNo = 0;

	private DataLoading dataLoad;

	private PageControlView pageControl;

	private View nativeView = null;

	public NativeGridView(BaseActivity activity) {
		super(activity);
		setType("emp-nineGrid");
	}

	@Override
	public void creatUi() {
		nativeView = LayoutInflater.from(context).inflate(R.layout.nine_grid,
				null);
		setNativeWidget(nativeView);
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getRow() {
		return column;
	}

	@Override
	public String getValue() {
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void render() {
		super.render();
		mScrollLayout = (ScrollLayout) getNativeWidget().findViewById(
				R.id.ScrollLayoutTest);
		// The "column" property is read before pageSize, because the derived page size multiplies
		// by column.
		if (getProperty("column") != null) {
			column = Integer.parseInt(getFinalProperty("column"));
		}
		if (getProperty("pageSize") != null) {
			pageSize = Integer.parseInt(getFinalProperty("pageSize"));
		} else {
			String viewHeight = getFinalProperty("height");
			if (viewHeight == null) {
				viewHeight = "500";
			}
			if (Integer.parseInt(viewHeight) < 0) {
				AppException.raise(getType() + "必须设置确定的高度");
			}
			// Page size is full rows times columns: if dip2px turns the height into 1000 px, (1000
			// - 80) / 160 = 5 rows, and with 3 columns that is 15 items per page.
			int pageHeight = Tools.dip2px(context, viewHeight);
			pageSize = ((pageHeight - 80) / ItemHeight) * column;

			// Happens when the height in pixels is under 80 + ItemHeight = 240, leaving no full
			// row; the message gives that bound in dip.
			if (pageSize < 1) {
				AppException
						.raise("高度设置不正确，设置值必须大于+"
								+ Tools.px2dip(context, (80 + ItemHeight))
								+ "");
			}
		}
		String items = getProperty("items");
		if (items != null) {
			jsArray = JSONArray.parseArray(items);
		} else {
			AppException.raise("九宫格数据不能为空！");
		}

		if (getProperty("iconWidth") != null) {
			iconWidth = Tools.dip2px(context, getProperty("iconWidth"));
		}
		if (getProperty("iconHeight") != null) {
			iconHeight = Tools.dip2px(context, getProperty("iconHeight"));
		}

		if (getProperty("textSize") != null) {
			textSize = Integer.parseInt(getProperty("textSize"));
		}
		if (getProperty("textColor") != null) {
			textColor = getProperty("textColor");
		}

		dataLoad = new DataLoading();
		// Ceiling division: 10 items with pageSize 9 give 2 pages, 18 give 2, and an empty array
		// gives 0.
		if (jsArray.size() % pageSize == 0) {
			pageNo = jsArray.size() / pageSize;
		} else {
			pageNo = jsArray.size() / pageSize + 1;
		}
		for (int i = 0; i < pageNo; i++) {
			GridView appPage = new GridView(context);
			appPage.setAdapter(new NineGridAdapter(context, jsArray, i,
					pageSize, column, iconWidth, iconHeight, textSize,
					textColor));
			appPage.setNumColumns(column);
			appPage.setHorizontalSpacing(8);
			appPage.setVerticalSpacing(8);
			mScrollLayout.addView(appPage);
			// Copied to a final local so the anonymous listener can capture it. The listener reads
			// jsArray and pageSize only at click time, so after setItems it sees the new array.
			final int pageIndex = i;
			setLongClick(appPage, pageIndex);
			appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Global index is pageSize * pageIndex + position: with pageSize 9, position 2
					// on page 1 is item 11.
					JSONObject item = (JSONObject) jsArray
							.get((pageSize * pageIndex) + position);
					String tag = item.getString("tag");
					EventManager.callBack(context, getModelId()
							+ "onItemClick",
							(pageSize * pageIndex) + position, tag, item);
				}
			});
		}

		// Bound after all pages are added, since DataLoading records the child count at bind time.
		pageControl = (PageControlView) getNativeWidget().findViewById(
				R.id.pageControl);
		pageControl.bindScrollViewGroup(mScrollLayout);
		dataLoad.bindScrollViewGroup(mScrollLayout);
	}

	/**
	 * Gives a page the transparent selector and the long-click listener, for pages built by render
	 * and by setItems alike.
	 */
	private void setLongClick(GridView appPage, final int pageIndex) {
		// The transparent selector removes the default press highlight on cells.
		appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
		appPage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				JSONObject item = (JSONObject) jsArray
						.get((pageSize * pageIndex) + position);
				String tag = item.getString("tag");
				EventManager.callBack(context,getModelId()+"onItemLongClick",(pageSize * pageIndex) + position,tag,item);
				// Returning true consumes the long press.
				return true;
			}
		});
	}

	/**
	 * Holds the page count of the ScrollLayout it was last bound to and registers its
	 * screen-change listener.
	 */
	class DataLoading {

		private int count = 0;

		public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
			this.count = scrollViewGroup.getChildCount();

			scrollViewGroup
					.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {

						@Override
						public void onScreenChange(int currentIndex) {

						}
					});
		}

	}

	/**
	 * 设置json数据
	 * 
	 * @param items
	 */
	@SuppressWarnings("rawtypes")
	public void setItems(String items) {
		// Reuses column, pageSize, icon size and text style from the last render; a JSON parse
		// error is printed and reported through AppException.
		try {
			jsArray = JSONArray.parseArray(items);

			if (jsArray.size() % pageSize == 0) {
				pageNo = jsArray.size() / pageSize;
			} else {
				pageNo = jsArray.size() / pageSize + 1;
			}

			// Old pages are removed first so the rebuilt pages do not stack onto them.
			mScrollLayout.removeAllViews();
			for (int i = 0; i < pageNo; i++) {
				GridView appPage = new GridView(context);
				appPage.setAdapter(new NineGridAdapter(context, jsArray, i,
						pageSize, column, iconWidth, iconHeight, textSize,
						textColor));
				appPage.setNumColumns(column);
				appPage.setHorizontalSpacing(8);
				appPage.setVerticalSpacing(8);
				mScrollLayout.addView(appPage);
				final int pageIndex = i;
				setLongClick(appPage, pageIndex);
				appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						JSONObject item = (JSONObject) jsArray
								.get((pageSize * pageIndex) + position);
						String tag = item.getString("tag");
						EventManager
								.callBack(context,
										NativeGridView.this.getModelId()
												+ "onItemClick",
										(pageSize * pageIndex) + position, tag,
										item);
					}
				});
			}
			// The page control and dataLoad are rebound so they reflect the new page count.
			pageControl = (PageControlView) getNativeWidget().findViewById(
					R.id.pageControl);
			pageControl.bindScrollViewGroup(mScrollLayout);
			dataLoad.bindScrollViewGroup(mScrollLayout);
		} catch (JSONException e) {
			e.printStackTrace();
			AppException.raise("NativeNineGrid 加载数据出错！");
		}

	}

	/**
	 * render always reassigns pageSize, from the property or from the height, so a value set here
	 * before render is overwritten; it only affects a later setItems.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Sets column under this name; render overwrites it when a "column" property exists.
	 */
	public void setRow(int row) {
		this.column = row;
	}

	/**
	 * 九宫格不用实现该方法
	 */
	@Override
	public void setValue(String value) {

	}
}
