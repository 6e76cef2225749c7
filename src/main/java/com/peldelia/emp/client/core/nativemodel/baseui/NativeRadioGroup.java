/*
 * Shows JSON-described items as buttons in an Android RadioGroup and keeps the selected item's
 * value as the widget value. render reads the icon properties first, then lays out the group,
 * rebuilds the buttons from the "items" JSON array and applies "value"; addItem and removeItem
 * change single buttons later. Each button carries its value as its view tag, and allValues keeps
 * two buttons from sharing a value. The checked-change listener set in creatUi keeps checkedValue
 * current and reports each change as an onChange callback, so creatUi must run before any method
 * that touches reRadioGroup.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NativeRadioGroup extends BaseWidgetModel implements Serializable {

    private static final long serialVersionUID = 636174346368458825L;

    private RadioGroup reRadioGroup;
    /**
     * Next view id for a new button; it grows with every button made and is not reset when
     * setItems rebuilds the group, so ids stay distinct inside the group.
     */
    private int rId = 0;

    /**
     * Value of the selected button, or "" when none; set by an item flagged checked, by setValue
     * and by the listener, and cleared when the selected item is removed.
     */
    private String checkedValue = "";// 默认的选中

    private String icon = null;
    private String pressIcon = null;
    private String checkedIcon = null;

    /**
     * The values of the buttons shown; setItems clears it and removeItem frees a value.
     */
    List<String> allValues = new ArrayList<String>();

    public NativeRadioGroup(BaseActivity context) {
        super(context);
        this.setType("emp-radio");
    }

    /**
     * Turns one JSON object such as {"value":"a","text":"A","checked":true} into a button, or
     * returns null for an empty string, for a value already in allValues, or for text that fails
     * to parse as JSON.
     */
    private RadioButton getRadioButton(String itemStr) {
        if (Tools.isStrEmpty(itemStr)) {
            return null;
        }
        RadioButton rb = null;
        try {
            JSONObject obj = JSONObject.parseObject(itemStr);
            String value = JsonUtil.getString(obj, "value");
            String text = JsonUtil.getString(obj, "text");
            boolean isChecked = JsonUtil.getBoolean(obj, "checked");

            // 添加图片
            StateListDrawable drawable = null;

            // The state drawable is built only when both icon and checkedIcon are set; a missing
            // pressIcon is filled from checkedIcon and stays in the field for later buttons. Both
            // sides are 40 dp converted to pixels.
            boolean iconEnable = (icon != null) & (checkedIcon != null);
            if (iconEnable) {
                if (pressIcon == null) {
                    pressIcon = checkedIcon;
                }
                drawable = ImageUtil.getDrawableByState(context, icon, pressIcon, checkedIcon,
                    Tools.dip2px(context, 40.0F), Tools.dip2px(context, 40.0F));
            }

            // 值重复的项不再添加
            if (allValues.contains(value)) {
                return null;
            } else {
                allValues.add(value);
            }

            rb = new RadioButton(context);
            rb.setText(text);
            rb.setButtonDrawable(drawable);

            // Text colour falls back to black; a set color must be a string Color.parseColor
            // accepts.
            String textColor = getFinalProperty("color");
            if (textColor == null) {
                rb.setTextColor(Color.BLACK);
            } else {
                rb.setTextColor(Color.parseColor(textColor));
            }

            String fontSize = this.getFinalProperty("fontSize");
            if (fontSize != null) {
                // The size may have a fraction, as it goes through Float.parseFloat, and TextView
                // reads it as sp.
                rb.setTextSize(Float.parseFloat(fontSize));
            }
            rb.setId(rId);
            rId++;
            rb.setTag(value);

            // An item flagged checked only records its value here; render checks the matching
            // button later.
            if (isChecked) {
                checkedValue = value;
            }
        } catch (JSONException e) {
        }
        return rb;
    }

    /**
     * The listener stores the new value and fires the modelId + "onChange" callback with the old
     * and the new value.
     */
    @Override
    public void creatUi() {
        reRadioGroup = new RadioGroup(context);

        this.setNativeWidget(reRadioGroup);
        reRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The id was given from rId and the tag holds the item's value, so the tag string
                // becomes the new checkedValue and the previous one is passed as the old value.
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                String oldValue = checkedValue;
                checkedValue = rb.getTag() + "";
                EventManager.callBack(getContext(), getModelId() + "onChange", oldValue, rb.getTag().toString());
            }
        });

    }

    @Override
    public String getValue() {
        return checkedValue;
    }

    public void addItem(String itemStr) {
        Log4j.debug("additem:" + itemStr);
        // itemStr is stored as the "item" property even when getRadioButton returns null, for
        // example for a duplicate value.
        if (itemStr != null && !"".equals(itemStr)) {
            RadioButton rb = getRadioButton(itemStr);
            if (rb != null) {
                reRadioGroup.addView(rb);
            }
            this.setProperty("item", itemStr);
        }
    }


    public void removeItem(String value) {
        Log4j.debug("remove:" + value);
        if (value != null && !"".equals(value)) {
            // findViewWithTag compares tags with equals, so the value string finds the button made
            // for it.
            View view = reRadioGroup.findViewWithTag(value);// 查看tag
            reRadioGroup.removeView(view); // 删除子视图
            allValues.remove(value);
            if (value.equals(checkedValue)) {
                checkedValue = "";
            }
            this.setProperty("items", value);
        }
    }

    @Override
    public void render() {
        super.render();
        // Icons are read before setItems because getRadioButton builds each drawable from these
        // fields.
        icon = getFinalProperty("icon");
        pressIcon = getFinalProperty("pressIcon");
        checkedIcon = getFinalProperty("checkedIcon");

        this.setLayout(this.getProperty("layout"));
        this.setItems(this.getProperty("items"));
        this.setValue(this.getProperty("value"));

        // Checks the button for checkedValue; this covers an item flagged checked when the "value"
        // property is null and setValue does nothing. Checking through setChecked goes through the
        // group's listener, so onChange fires here as well.
        RadioButton rb = (RadioButton) reRadioGroup.findViewWithTag(checkedValue);
        if (rb != null) {
            rb.setChecked(true);
        }
    }

    public void setLayout(String layout) {
        // Null gives horizontal; any text other than "HBox" or "VBox" leaves the orientation as it
        // is.
        if (layout == null) {
            reRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        }
        if ("HBox".equals(layout)) {
            reRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        } else if ("VBox".equals(layout)) {
            reRadioGroup.setOrientation(LinearLayout.VERTICAL);
        }
    }

    public void setItems(String itemStr) {
        // A null or empty string leaves the current buttons untouched; otherwise every button and
        // recorded value is dropped before the array is parsed.
        if (!Tools.isStrEmpty(itemStr)) {
            reRadioGroup.removeAllViews(); // 删除所有
            allValues.clear();
            try {
                JSONArray jsonArray = JSONArray.parseArray(itemStr);
                for (int i = 0; i < jsonArray.size(); i++) {
                    RadioButton radioButton = getRadioButton(jsonArray.get(i).toString());
                    if (radioButton != null) {
                        reRadioGroup.addView(radioButton);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.setProperty("items", itemStr);
        }
    }

    public void setValue(String value) {
        // A value with no matching button leaves checkedValue unchanged, but it is still passed to
        // the base class.
        if (value != null) {
            RadioButton rb = (RadioButton) reRadioGroup.findViewWithTag(value);
            if (rb != null) {
                rb.setChecked(true);
                checkedValue = value;
            }
        }
        super.setValue(value);
    }


}
