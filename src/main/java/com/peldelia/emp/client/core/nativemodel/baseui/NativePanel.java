/*
 * Builds a panel container whose native widget is an inner horizontal linear layout, optionally
 * wrapped in a vertical, horizontal or two-way scroll view chosen by the "overflow" property.
 * render calls methods on the native widget, so it needs one already set, as creatUi does; render
 * then applies layout, scroll bar, bounce and alignment properties and collects the panel's event
 * names. Children are placed through createLayoutParams: a child with position "relative" switches
 * the panel once into absolute mode, where the absolute layout replaces the inner layout and holds
 * it as its first child. The scroll methods each cast the native widget to one scroll view class,
 * so each fits only one overflow mode.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativeui.EmpAbsoluteLayout;
import com.peldelia.emp.client.core.nativeui.EmpLinerLayout;
import com.peldelia.emp.client.core.nativeui.HVScrollView;
import com.peldelia.emp.client.core.nativeui.HorizontalScrollViewExtend;
import com.peldelia.emp.client.core.nativeui.IMoveable;
import com.peldelia.emp.client.core.nativeui.VerticalScrollView;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>
 * Description: 面板容器
 * </p>
 */
public class NativePanel extends BaseContainerUIModel implements Serializable {

    /**
     * Inner layout that holds flow-positioned children; getNativeView and getAbsoluteLayout each
     * replace it, and the orientation and gravity setters act on whichever layout it points to at
     * the time.
     */
    private LinearLayout linearLayout = null;
    /**
     * Stays null until the first child with position "relative" arrives; once set,
     * getAbsoluteLayout skips the mode switch.
     */
    private AbsoluteLayout absoluteLayout = null;
    private ScrollView scrollView = null;
    private HorizontalScrollViewExtend hscrollViewExtend = null;
    private HVScrollView hvscrollView = null;

    /**
     * Event names gathered by dealEvents and handed to the EmpLinerLayout or EmpAbsoluteLayout
     * through addEvents.
     */
    private ArrayList<String> eventList = new ArrayList<String>();

    public NativePanel(BaseActivity mcontext) {
        super(mcontext);
        this.setType("emp-panel");
    }

    private void dealEvents() {
        // The "events" property must hold a JSON array; when parsing yields null, nothing is
        // added.
        JSONArray jsonArray = (JSONArray) JSONArray.parse(getProperty("events"));
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.size(); i++) {
                String tempStr = jsonArray.getString(i);
                // Names starting with "onA" are skipped; the rest are appended without clearing
                // the list first, so each call adds them again.
                if (!tempStr.startsWith("onA")) {
                    eventList.add(tempStr);
                }
            }
        }
    }

    /**
     * 新建画布
     */
    @SuppressLint("NewApi")
    @Override
    public void creatUi() {
        // Runs once: a later call finds the native widget set and does nothing.
        if (getNativeWidget() == null) {

            String type = getProperty("overflow");
            // An empty "overflow", or a value other than "y", "x" or "xy", gives a plain layout.
            if ("y".equals(type) || "x".equals(type) || "xy".equals(type)) {
                if ("y".equals(type)) {// 纵向滚动条
                    scrollView = new VerticalScrollView(context, modelId);
                    // The inner layout is stretched to the scroll view, and setFillViewport lets
                    // it fill the viewport when its content is shorter.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    ViewGroup v = getNativeView();
                    v.setLayoutParams(params);
                    scrollView.addView(v);
                    scrollView.setFillViewport(true);
                    setNativeWidget(scrollView);
                } else if ("x".equals(type)) {// 横向滚动条
                    hscrollViewExtend = new HorizontalScrollViewExtend(context, modelId);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    ViewGroup v = getNativeView();
                    v.setLayoutParams(params);
                    hscrollViewExtend.setFillViewport(true);
                    hscrollViewExtend.addView(v);
                    // The listener turns the scroll view's menu open and close into the panel's
                    // onOpenRightDiv and onCloseRightDiv callbacks.
                    hscrollViewExtend.setMenuListener(menuListener);
                    setNativeWidget(hscrollViewExtend);
                    // Must follow setNativeWidget, since setOffSetX casts the native widget to
                    // HorizontalScrollViewExtend.
                    setOffSetX(getFinalProperty("offSetX"));
                } else if ("xy".equals(type)) {// 双向滚动条
                    hvscrollView = new HVScrollView(context);
                    // Unlike the other two modes, no frame params are set here, so the inner
                    // layout keeps the WRAP_CONTENT params from getNativeView.
                    ViewGroup layout = getNativeView();
                    hvscrollView.setFillViewport(true);
                    // Keeps both scroll bars shown instead of fading them out.
                    hvscrollView.setScrollbarFadingEnabled(false);
                    hvscrollView.addView(layout);
                    setNativeWidget(hvscrollView);
                }
            } else {
                // Without scrolling the inner layout is the native widget itself, so it receives
                // the event names and model id directly.
                ViewGroup viewGroup = getNativeView();
                setNativeWidget(viewGroup);
                ((EmpLinerLayout) viewGroup).addEvents(eventList);
                ((EmpLinerLayout) viewGroup).setModelId(modelId);
            }
        }
    }

    /**
     * Created with the panel and handed to the horizontal scroll view in creatUi; each callback
     * name is the model id followed by the event name.
     */
    private HorizontalScrollViewExtend.OnMenuListener menuListener = new HorizontalScrollViewExtend.OnMenuListener() {
        @Override
        public void openMenu() {
            EventManager.callBack(getContext(), getModelId() + "onOpenRightDiv", "");
        }

        @Override
        public void closeMenu() {
            EventManager.callBack(getContext(), getModelId() + "onCloseRightDiv", "");
        }
    };


    @Override
    public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel bwm) {
        ViewGroup.LayoutParams layoutParams = null;
        // The child's own "position" decides which container the panel adds it to; setViewGroup
        // records that container before the params are returned.
        String position = bwm.getFinalProperty("position");
        if ("relative".equals(position)) {
            // The first relative child triggers the one-time switch to absolute mode; later
            // children without "relative" then go to the new inner layout, which sits inside the
            // absolute layout.
            this.setViewGroup(getAbsoluteLayout());
            layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
        } else {
            this.setViewGroup(getLinearLayout());
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return layoutParams;
    }

    public ViewGroup getNativeView() {
        // Each call builds a new layout and overwrites linearLayout, so only the latest one is
        // tracked; creatUi calls it once in whichever branch it takes.
        LinearLayout layout = new EmpLinerLayout(context, this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout = layout;
        return layout;
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public HVScrollView getHvscrollView() {
        return hvscrollView;
    }

    public void setHscrollViewExtend(HorizontalScrollViewExtend hscrollViewExtend) {
        this.hscrollViewExtend = hscrollViewExtend;
    }

    public HorizontalScrollViewExtend getHscrollViewExtend() {
        return hscrollViewExtend;
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    public void setHVScrollView(HVScrollView view) {
        this.hvscrollView = view;
    }

    /**
     * 设置滚动条的样式
     *
     * @param type
     */
    @SuppressLint("NewApi")
    public void setScrollBarStyle(String type) {

        // A null or empty style leaves the scroll bars as they are.
        if (!Tools.isStrEmpty(type)) {
            if ("always".equals(type)) {
                // A fade duration of 600000 ms keeps the bars visible for ten minutes after each
                // scroll.
                getNativeWidget().setScrollBarFadeDuration(600000);
            } else if ("hidden".equals(type)) {
                getNativeWidget().setHorizontalScrollBarEnabled(false);
                getNativeWidget().setVerticalScrollBarEnabled(false);
            } else {
                // Any other value turns both bars back on.
                getNativeWidget().setHorizontalScrollBarEnabled(true);
                getNativeWidget().setVerticalScrollBarEnabled(true);
            }
        }

    }


    /**
     * 设置布局方式，如水平布局，垂直布局
     *
     * @param layout
     */
    public void setLayout(String layout) {

        // Without a value only the property is recorded as "HBox"; the inner layout is not
        // touched.
        if (layout == null) {
            this.setProperty("layout", "HBox");
        } else {
            // Values other than "HBox" and "VBox" are stored without changing the layout. When
            // called from render, processAlign runs afterwards and replaces the gravity set here.
            if ("HBox".equals(layout)) {
                //水平布局，且居左对齐
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.LEFT);
            }
            if ("VBox".equals(layout)) {
                //垂直布局,且居上对齐
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.TOP);
            }
            this.setProperty("layout", layout);
        }
    }


    /**
     * Lazily turns the panel into absolute-position mode. It builds a new inner linear layout,
     * moves the existing children into it, swaps the absolute layout into the old parent at the
     * same index, and then reapplies every styling property to the native widget: the absolute
     * layout, or the scroll view of a scrolling panel, which keeps the absolute layout inside.
     */
    public AbsoluteLayout getAbsoluteLayout() {
        if (absoluteLayout == null) {

            this.absoluteLayout = new EmpAbsoluteLayout(context, this);
            ViewGroup.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
            EmpLinerLayout linearLayoutTemp = new EmpLinerLayout(context, this);
            linearLayoutTemp.setLayoutParams(layoutParams);
            linearLayoutTemp.setOrientation(LinearLayout.HORIZONTAL);
            // The count is read once, before the loop starts shrinking the old layout.
            int count = linearLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                // Index 0 every time, since each removal shifts the remaining children down; their
                // order is kept in the new layout.
                View view = linearLayout.getChildAt(0);
                linearLayout.removeViewAt(0);
                linearLayoutTemp.addView(view);
            }
            // The old layout is removed before the absolute layout takes its index, as a scroll
            // view holds one child only.
            boolean scrolling = getNativeWidget() != linearLayout;
            // An old layout with no parent is left alone, and the absolute layout is not placed
            // into any parent here.
            if (linearLayout.getParent() != null) {
                ViewGroup parent = (ViewGroup) linearLayout.getParent();
                int index = parent.indexOfChild(linearLayout);
                parent.removeView(linearLayout);
                parent.addView(absoluteLayout, index);
            }
            // From here on, orientation and gravity setters and flow children go to the new inner
            // layout, which starts horizontal.
            this.linearLayout = linearLayoutTemp;

            linearLayout.setLayoutParams(layoutParams);
            absoluteLayout.addView(linearLayout);
            // In a scrolling panel the scroll view stays the native widget; otherwise the absolute
            // layout takes that role.
            if (!scrolling) {
                setNativeWidget(absoluteLayout);
            }
            ((EmpAbsoluteLayout) absoluteLayout).addEvents(eventList);
            ((EmpAbsoluteLayout) absoluteLayout).setModelId(modelId);
            // Size, spacing, visibility and border were applied to the previous native widget, so
            // they are applied again to the native widget now.
            this.processWH();
            this.processPadding();
            this.processMargin();
            setVisibility(getFinalProperty("visibility"));
            setDisplay(getFinalProperty("display"));
            setOpacity(getFinalProperty("opacity"));
            setEvents(getProperty("events"));
            setMinHeight(getFinalProperty("minHeight"));
            setMinWidth(getFinalProperty("minWidth"));
            setLeft(getFinalProperty("left"));
            setTop(getFinalProperty("top"));
            setWeight(getFinalProperty("weight"));


            this.setBorderWidth(getFinalProperty("borderWidth"));
            this.setBorderColor(getFinalProperty("borderColor"));
            setCornerRadius(getFinalProperty("cornerRadius"));
            setBackgroundColor(getFinalProperty("backgroundColor"));
            setBackground();
            processBorder();
        }
        return absoluteLayout;
    }

    public void setAbsoluteLayout(AbsoluteLayout absoluteLayout) {
        this.absoluteLayout = absoluteLayout;
    }


    /**
     * 设置水平对齐方式 <br>
     * "left"-左对齐,"center"-水平居中,"right"-右对齐
     *
     * @param hAlign 水平对齐方式
     */

    public void setHAlign(String hAlign) {
        // Each match calls setGravity with a horizontal value only, replacing the whole gravity,
        // so a vertical alignment set earlier is dropped.
        if (hAlign != null) {
            if ("center".equals(hAlign)) {
                this.linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            if ("left".equals(hAlign)) {
                this.linearLayout.setGravity(Gravity.LEFT);
            }
            if ("right".equals(hAlign)) {
                this.linearLayout.setGravity(Gravity.RIGHT);
            }
            //如果文本对齐方式为center且垂直对齐方式为middle，则居中
            if ("center".equals(this.getFinalProperty("textAlign"))
                    && "middle".equals(this.getFinalProperty("verticalAlign"))) {
                // This check reads textAlign and verticalAlign, not hAlign and vAlign.
                this.linearLayout.setGravity(Gravity.CENTER);
            }
            // Null leaves everything unchanged; any other value is stored even when it matched
            // none of the cases.
            this.setProperty("hAlign", hAlign);
        }
    }

    /**
     * 设置垂直对齐方式 <br>
     * "top"-顶部对齐,"middle"-垂直居中,"bottom"-底部对齐
     *
     * @param vAlign 垂直对齐方式
     */
    public void setVAlign(String vAlign) {
        if (vAlign != null) {
            // Same pattern as setHAlign: the vertical value alone replaces the whole gravity.
            if ("middle".equals(vAlign)) {
                this.linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            }
            if ("bottom".equals(vAlign)) {
                this.linearLayout.setGravity(Gravity.BOTTOM);
            }
            if ("top".equals(vAlign)) {
                this.linearLayout.setGravity(Gravity.TOP);
            }
            //如果文本对齐方式为center且垂直对齐方式为middle，则居中
            if ("center".equals(this.getFinalProperty("textAlign"))
                    && "middle".equals(this.getFinalProperty("verticalAlign"))) {
                this.linearLayout.setGravity(Gravity.CENTER);
            }
            this.setProperty("vAlign", vAlign);
        }
    }

    /**
     * 居中处理
     */
    public void processAlign() {
        // Horizontal and vertical parts are combined into one gravity. Example: hAlign "right" and
        // vAlign "middle" give RIGHT | CENTER_VERTICAL; missing or unknown values fall back to
        // LEFT | TOP.
        int gravity = Gravity.LEFT;
        String halign = getFinalProperty("hAlign");
        if (halign != null && "center".equals(halign)) {
            gravity = Gravity.CENTER_HORIZONTAL;
        }
        if ("left".equals(halign)) {
            gravity = Gravity.LEFT;
        }
        if ("right".equals(halign)) {
            gravity = Gravity.RIGHT;
        }

        String valign = getFinalProperty("vAlign");
        int valignGravity = Gravity.TOP;
        if (valign != null && "middle".equals(valign)) {
            valignGravity = Gravity.CENTER_VERTICAL;
        }
        if ("bottom".equals(valign)) {
            valignGravity = Gravity.BOTTOM;
        }
        if ("top".equals(valign)) {
            valignGravity = Gravity.TOP;
        }
        linearLayout.setGravity(gravity | valignGravity);

    }

    /**
     * 设置控件的值
     */
    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Stores the value under "value" as well as passing it to the base class.
        this.setProperty("value", value);
    }


    @Override
    public void render() {
        // Order matters: the orientation is set before processAlign, and processAlign replaces any
        // gravity setLayout applied.
        super.render();
        this.setLayout(getFinalProperty("layout"));
        this.setScrollBarStyle(getFinalProperty("scrollBarStyle"));
        String bounces = getFinalProperty("bounces");
        // "true" in any case enables bounce on a vertical scroll view and any other non-empty
        // value disables it; other overflow modes ignore the property.
        if (!Tools.isStrEmpty(bounces)) {
            if (scrollView instanceof VerticalScrollView) {
                ((VerticalScrollView) scrollView).setEnableBounces(bounces.equalsIgnoreCase("true"));
            }
        }
        // 水平对齐方式与垂直对齐方式
        processAlign();
        // The listener is never removed, so afterRender fires with the panel's width and height on
        // every global layout pass, and each render adds another listener.
        getNativeWidget().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                EventManager.callBack(context, getModelId() + "afterRender", getWidth(), getHeight());
            }
        });

        // Runs last, after creatUi has already passed eventList to the layout.
        dealEvents();
    }


    public void moveTo(String jsonStr) {
        // x and y are read as strings and converted with Tools.dip2px; a missing "during" reads as
        // 0 through getIntValue. The native widget must implement IMoveable or the cast fails.
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        String x = jsonObject.getString("x");
        String y = jsonObject.getString("y");
        int during = jsonObject.getIntValue("during");
        ((IMoveable) getNativeWidget()).moveTo(Tools.dip2px(context, x), Tools.dip2px(context, y), during);
    }

    public void moveToX(String jsonStr) {
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        String x = jsonObject.getString("x");
        int during = jsonObject.getIntValue("during");
        ((IMoveable) getNativeWidget()).moveToX(Tools.dip2px(context, x), during);
    }

    public void moveToY(String jsonStr) {
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        String y = jsonObject.getString("y");
        int during = jsonObject.getIntValue("during");
        ((IMoveable) getNativeWidget()).moveToY(Tools.dip2px(context, y), during);
    }

    /**
     * 双向滚动条滚动
     *
     * @param jsonStr
     */
    public void scrollTo(String jsonStr) {
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        // Works only in "xy" mode, where the native widget is an HVScrollView; any other mode
        // fails on the cast.
        int x = jsonObject.getIntValue("x");
        int y = jsonObject.getIntValue("y");
        int during = jsonObject.getIntValue("during");
        ((HVScrollView) getNativeWidget()).scrollTo(Tools.dip2px(context, x), Tools.dip2px(context, y), during);
    }

    /**
     * 水平方向的滚动条滚动
     */
    public void scrollToX(String jsonStr) {
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        // Only for "x" mode, where the native widget is a HorizontalScrollViewExtend.
        int x = jsonObject.getIntValue("x");
        int during = jsonObject.getIntValue("during");
        ((HorizontalScrollViewExtend) getNativeWidget()).scrollToX(Tools.dip2px(context, x), during);
    }

    @Override
    public void scrollToY(String jsonStr) {
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        // Only for "y" mode, where the native widget is a VerticalScrollView.
        int y = jsonObject.getIntValue("y");
        int during = jsonObject.getIntValue("during");
        ((VerticalScrollView) getNativeWidget()).scrollToY(Tools.dip2px(context, y), during);
    }


    public void setOffSetX(String offSetX) {
        // Null or empty keeps the current offset; otherwise the converted value is written to the
        // scroll view's x field, so the native widget must already be the horizontal scroll view.
        if (!Tools.isStrEmpty(offSetX)) {
            ((HorizontalScrollViewExtend) getNativeWidget()).x = Tools.dip2px(context, offSetX);
        }
    }

}
