/*
 * Builds a tab container. render reads the tabItems JSON array and selectTabId, builds a one-row
 * GridView of headers through TabItemAdapter, and creates the page widget from tabPage. It then
 * takes its MyViewPager out and stacks pager, header grid and indicator strip in the inflated
 * LinearLayout, in the order that position sets. A header click and the initial selection both go
 * through switchPage, which records the index, highlights it in the adapter and moves the pager.
 * switchItemLine fires the onChange callback and slides the indicator line by multiples of
 * itemWidth, which initScroller sets from the screen width.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obrora.xth.R;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.viewpager.MyViewPager;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

public class NativeTab extends BaseContainerUIModel {
    private static final long serialVersionUID = 1L;
    /**
     * Index of the selected tab, kept as a decimal string; render sets it from the selectTabId
     * property (defaulting to "0") and switchPage overwrites it.
     */
    private String selectTabId;
	/**
	 * Parsed in render; its size sets the grid column count, the adapter's item count and the
	 * indicator width, so it must hold at least one element.
	 */
	private JSONArray tabItems;
	private GridView gvBottomBar;
	private TabItemAdapter tabItemAdapter;
	/**
	 * Root view of the widget built from tabPage; render treats it as a FrameLayout that contains
	 * a view with id viewPager, and it stays null while tabPage is empty.
	 */
	private FrameLayout viewPager = null; 
	private MyViewPager pager = null;	
    private View nativeView = null;
    private String tabBarPosition="bottom";
    private LinearLayout line = null;
	/**
	 * Pixel width of one tab column, set in initScroller; animations translate the line by
	 * itemWidth times an index, e.g. 1080 px over 4 tabs gives 270, so tab 2 starts at 540.
	 */
	private int itemWidth = 0;
	private boolean enableScroll = true;
     
	private boolean user_define_item = false;//是否需要用户自定义的item内容，默认为false
    
	public NativeTab(BaseActivity ctx) {
		super(ctx);
		setType("emp-tab");
	}

    /**initScroller(初始化Tab栏下滚动条类似于的东西...线..)
	 */
	private LinearLayout initScroller(){
		//菜单宽度=屏幕宽度/item个数
		DisplayMetrics dm = new DisplayMetrics();
		// The real screen width is split evenly between tabs; integer division drops the
		// remainder, e.g. 1080 px over 7 tabs gives 154 each and leaves 2 px uncovered on the
		// right.
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int sw = dm.widthPixels;   
		itemWidth = sw/tabItems.size();
		//滚动条设置
		line = new LinearLayout(context);
		// An empty or missing scrollToolColor falls back to a fixed colour; Color.parseColor
		// throws IllegalArgumentException on a malformed string.
		String scroll_color = this.getFinalProperty("scrollToolColor");
		String scrollToolHeight = this.getFinalProperty("scrollToolHeight");
		if(scroll_color!=null && !"".equals(scroll_color)){
			line.setBackgroundColor(Color.parseColor(scroll_color));
		}
		else{
			line.setBackgroundColor(Color.parseColor("#ff00ff"));
		}
		// Height is in dp, default 2, and is used for both the line and its full-width container,
		// so the strip is exactly one line tall.
		int height=2;
		if(scrollToolHeight!=null && !"".equals(scrollToolHeight)){
			height=Integer.parseInt(scrollToolHeight);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, Tools.dip2px(context, height));
		line.setLayoutParams(params);
		
		// The container spans the full width and holds the line at its left edge; switchItemLine
		// moves the line by animation, not by changing its layout position.
		LinearLayout scroller = new LinearLayout(context);
		if(!Tools.isStrEmpty(this.getFinalProperty("background"))){
			scroller.setBackgroundColor(Color.parseColor(this.getFinalProperty("background")));
		}
		LinearLayout.LayoutParams layout_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Tools.dip2px(context, height));
		scroller.setLayoutParams(layout_params);
		scroller.addView(line);
		return scroller;
	}

	
	/**initTabItems(初始化tab下的item)
	 */
	private void initTabItems() {
		
		gvBottomBar = new GridView(context);
		String itemHeight= this.getFinalProperty("itemHeight");
		//是否需要设置item的高度
		LinearLayout.LayoutParams gvlp = null;
		// With itemHeight set, the grid gets that fixed dp height; otherwise it wraps its content.
		if(itemHeight!=null){
			gvlp=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Tools.dip2px(context, itemHeight));
		}
		else{
			gvlp=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		gvBottomBar.setLayoutParams(gvlp);
        // The menueBackground image is applied before the background colour, so when both are
        // given the colour call comes last on the same view.
        String background = this.getFinalProperty("menueBackground");
        if (background != null) {
            ImageUtil.getIImageCache(context).setViewsBackGround(gvBottomBar, background);
        }
        background = this.getFinalProperty("background");
        if(background!=null){
        	gvBottomBar.setBackgroundColor(Color.parseColor(background));
        }
        // One column per tab keeps every header on a single row.
        gvBottomBar.setNumColumns(tabItems.size());
        // selectedBackground, when present, becomes the grid's press highlight; otherwise the
        // selector is transparent. The same value also goes to the adapter as the focused-tab
        // colour.
        String background_selected_color = this.getFinalProperty("selectedBackground");
        if (background_selected_color == null) {
            gvBottomBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
        } else {
            gvBottomBar.setSelector(new ColorDrawable(Color.parseColor(this.getFinalProperty("selectedBackground"))));
        }
        gvBottomBar.setGravity(Gravity.CENTER);
        gvBottomBar.setVerticalSpacing(0);
        String tab_selected_image=this.getFinalProperty("backgroundSelImage");
        String tab_selected_color=this.getFinalProperty("selectedBackground");
        String tab_text_color = this.getFinalProperty("textColor");
        String tab_text_size = this.getFinalProperty("textSize");
        
        //默认是否需要用户自定义布局
        List<View> itemList = this.initUserDefineItems();
        
        // The adapter receives the custom item views when initUserDefineItems built any; with an
        // empty list it builds default icon and text headers from tabItems.
        tabItemAdapter = new TabItemAdapter(this.getContext(),tabItems,itemList,tab_selected_image,tab_selected_color,tab_text_color,tab_text_size);
        gvBottomBar.setAdapter(tabItemAdapter);
        gvBottomBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int index, long arg3) {
        		// Taps go through switchPage, so a tapped tab is handled the same way as the
        		// initial selection in render.
        		switchPage(index);
			}
		});
    }

	/**
	 * 初始化用户自定义的item
	 */
	private List<View> initUserDefineItems() {
		List<View> itemList = new ArrayList<View>();
		// Only the first item's itemView decides the mode: if it is non-empty, every item is built
		// as a custom widget. getJSONObject(0) requires tabItems to be non-empty.
		String userDefineContext = this.tabItems.getJSONObject(0).getString("itemView");
		if(userDefineContext !=null && !"".equals(userDefineContext)){
			user_define_item = true;
			Log.d("tab","用户自定义item内容"+this.tabItems.toJSONString());
			for(int i=0;i<this.tabItems.size();i++){
				JSONObject itemView = null;
				try {
					// Each itemView string is parsed, turned into a widget, added as a child of
					// this container and rendered before its native view is taken; a JSONException
					// skips only that item, so the list can end up shorter than tabItems.
					itemView = JSONObject.parseObject(this.tabItems.getJSONObject(i).getString("itemView"));
					BaseWidgetModel navWidget = (BaseWidgetModel) context.createUIModel(itemView, null);
					this.add(navWidget);
					navWidget.render();
					itemList.add(navWidget.getNativeWidget());
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return itemList;
    }
	
	/**initViewPager(初始化主体区域，展示tab下的page的地方)
	 */
	private void initViewPager(JSONObject tabPageObj) {
		try {
			// The page widget is rendered, tagged inTab and parented to this tab before its native
			// view becomes viewPager; on JSONException viewPager keeps its previous value.
			BaseWidgetModel pageWidget = (BaseWidgetModel) context.createUIModel(tabPageObj, null);
			pageWidget.render();
			pageWidget.setTag("inTab");
			pageWidget.setParent(this);
			viewPager = (FrameLayout) pageWidget.getNativeWidget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    }

	@Override
	public void creatUi() {		
		// Inflates the root LinearLayout that render later fills with pager, header grid and
		// indicator strip; render casts nativeView back to LinearLayout for that.
		nativeView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.linear, null);
        this.setNativeWidget(nativeView);
	}

	 @Override
	    public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel current) {
	    	// Every child widget gets wrap-content LinearLayout parameters, whatever widget is
	    	// passed in.
	    	LinearLayout.LayoutParams android_layout_params = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	        
	        return android_layout_params;
	    } 
	 
	/**getSelectTabId(获取当前选中的的tab的id，默认0)
	 */
	public String getSelectTabId() {
		return selectTabId;
	}

	@Override
	public void render() {
		// super.render runs first, then tabItems and selectTabId are read; a JSON parse failure
		// logs and raises AppException before any view is built.
		super.render();
		try {
			tabItems=JSONArray.parseArray(this.getProperty("tabItems"));
			selectTabId=this.getProperty("selectTabId");
			if(selectTabId==null) selectTabId="0";
		} catch (JSONException e) {
			e.printStackTrace();
			AppException.raise("tabItems failed!!!!");
		}
		// Order matters: the grid and adapter need tabItems, and setTabPage must build viewPager
		// before the pager lookup below.
		this.initTabItems();
		setTabPage(this.getFinalProperty("tabPage"));
		setTabBarPosition(this.getFinalProperty("position"));
		// enableScroll must be updated here, before it is handed to the pager below.
		setEnableScroll(this.getFinalProperty("enableScroll"));
		
		//加入右边的展示layout
		pager=(MyViewPager) viewPager.findViewById(R.id.viewPager);
		LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 gives the pager the space left after the header grid and indicator strip.
		l.weight=1;
		pager.setLayoutParams(l);
		pager.setEnableScroll(enableScroll);
		// Keeps one page on each side of the current one alive, as standard ViewPager offscreen
		// paging does.
		pager.setOffscreenPageLimit(1);
		//解决vpager无法加入到普通的布局桑，所以在加入之前，先移除vpager
		viewPager.removeView(pager);
		// Any position other than "bottom" puts the tab bar above the pager.
		// The indicator strip goes right under the tab items.
		if("bottom".equals(tabBarPosition)){
			((LinearLayout)nativeView).addView(pager);
			((LinearLayout)nativeView).addView(gvBottomBar);
			((LinearLayout)nativeView).addView(initScroller());
		}else{
			((LinearLayout)nativeView).addView(gvBottomBar);
			((LinearLayout)nativeView).addView(initScroller());
			((LinearLayout)nativeView).addView(pager);
		}
		
		//显示默认
		switchPage(Integer.parseInt(selectTabId));
	}
	
	/**设置是否需要左右滑动
	 */
	public void setEnableScroll(String value) {
		// An empty or missing value keeps the current setting; any string other than "true",
		// ignoring case, turns swiping off.
		if (!Tools.isStrEmpty(value)) {
			enableScroll = Boolean.parseBoolean(value);
        }
	}


	/**setSelectTabId(设置默认选中的tabid，默认0)
	 * @param selectTabId
	 */
	public void setSelectTabId(String selectTabId) {
		// render overwrites this field from the selectTabId property, so a value set before render
		// does not survive, and a later call changes no view.
		this.selectTabId=selectTabId;
	}

	
	/**setTabBarPosition(设置tabBar的放置的位置:在下面(bottom)，在上面(top))
	 */
	public void setTabBarPosition(String value) {
		// An empty value keeps the default "bottom"; render treats any other non-empty value like
		// "top".
		if (!Tools.isStrEmpty(value)) {
			this.tabBarPosition=value;
        }
	}

	/**设置tab下的page
	 */
	public void setTabPage(String value){
		// render needs a non-empty tabPage, because it looks up the pager inside the view built
		// here.
		if (!Tools.isStrEmpty(value)) {
			JSONObject pageWidgetObj=JSONObject.parseObject(value);
			initViewPager(pageWidgetObj);
        }
	}
	
	/**设置tab上的tip提示文字
	 * @param jsonObject 含tipText和tabIndex的json
	 */
	public void setTipText(String jsonObject){
		Log.d("nativeTab","设置tip提示信息 ，下传数据为："+jsonObject);
		
		// Expects JSON with tipText and tabIndex; tabIndex is parsed as an int and used as a grid
		// child position.
		JSONObject textObj = JSONObject.parseObject(jsonObject);
		String tipText = textObj.getString("tipText");
		String tabIndex = textObj.getString("tabIndex");
		
		// getChildAt counts attached children, and all tabs sit on one row, so the child position
		// matches the tab index.
		View gView = gvBottomBar.getChildAt(Integer.parseInt(tabIndex));
		EditText tipText_tip = (EditText) gView.findViewById(R.id.tip);
		
		tipText_tip.setText(tipText);
	}
	
	/**
	 * 设置item切换的时候,切换下面滚动条的滑动
	 * @param src_index
	 * @param current_index
	 */
	public void switchItem(int src_index, int current_index) {
		// Highlights the new tab in the adapter, then fires onChange and slides the line from
		// src_index to current_index.
		tabItemAdapter.setFocus(current_index);
		switchItemLine(src_index, current_index);
	}
	
	/**
	 * 滑动的动画效果显示
	 * @param src_index
	 * @param current_index
	 */
	public void switchItemLine(int src_index, int current_index) {
		// The callback name is the model id followed by onChange; it gets the old and new indices
		// before the animation starts.
		EventManager.callBack(this.getContext(), this.getModelId()+"onChange", src_index,current_index);
		// Offsets are in pixels from the line's left-edge position, e.g. moving from tab 1 to tab
		// 3 with itemWidth 270 animates from 270 to 810; fillAfter leaves the line at the end
		// position.
		TranslateAnimation ani = new TranslateAnimation(itemWidth * src_index, itemWidth * current_index,0, 0);
		ani.setFillAfter(true);
		ani.setDuration(150);
		// line stays null until initScroller has run, so an early call skips the animation but
		// still fires the callback.
		if (line != null) {
			line.startAnimation(ani);
		}
	}
	
	/**
	 * 切换页面
	 * @param index 需要切换到的页面下标
	 */
	public void switchPage(int index){
		// selectTabId and the adapter focus are updated before the pager moves, so getSelectTabId
		// reports the new tab even during a page transition.
		selectTabId=index+"";
		tabItemAdapter.setFocus(index);
		// The pager's page change calls switchItem, which moves the line from the tab left and fires onChange.
			pager.setCurrentItem(index);
		pager.setCurrentItem(index, false);
		int currentItem=pager.getCurrentItem();
		// A target next to the current page scrolls with animation; any other target jumps without
		// it.
		if (currentItem + 1 == index || currentItem - 1 == index) {
			pager.setCurrentItem(index);
		} else {
			pager.setCurrentItem(index, false);
		}
	}
}
