package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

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
import java.util.Arrays;
import java.util.List;

/**
 * Check-box group model: each item becomes a CheckBox whose tag holds its value. The value is the
 * checked items' values joined with "," in display order, e.g. "a,c".
 */
public class NativeCheckBox extends BaseWidgetModel implements Serializable {

    private static final long serialVersionUID = -2471553094312658813L;

    private LinearLayout checkGroup;

    /**
     * Cached for getValue and for the onChange old value. Every add, remove and set recomputes it.
     */
    private String checkedValue = "";

    private String icon = null;
    private String pressIcon = null;
    private String checkedIcon = null;

    /**
     * True while setItems or setValue change boxes, so only a user's change fires onChange.
     */
    private boolean updating = false;

    public NativeCheckBox(BaseActivity context) {
        super(context);
        this.setType("emp-checkbox");
    }

    /**
     * Fires modelId + "onChange" with the value before and after the change.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes made by code are skipped. Their callers recompute checkedValue themselves.
            if (updating) {
                return;
            }
            String oldValue = checkedValue;
            checkedValue = collectChecked();
            EventManager.callBack(getContext(), getModelId() + "onChange", oldValue, checkedValue);
        }
    };

    private String collectChecked() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < checkGroup.getChildCount(); i++) {
            CheckBox cb = (CheckBox) checkGroup.getChildAt(i);
            if (cb.isChecked()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                // Tags hold the item values. A null value is appended as "null".
                sb.append(cb.getTag());
            }
        }
        return sb.toString();
    }

    /**
     * Builds one box from a JSON item {value, text, checked}; returns null for empty input, a value
     * already in the group, or unparseable JSON.
     */
    private CheckBox getCheckBox(String itemStr) {
        if (Tools.isStrEmpty(itemStr)) {
            return null;
        }
        CheckBox cb = null;
        try {
            JSONObject obj = JSONObject.parseObject(itemStr);
            String value = JsonUtil.getString(obj, "value");
            String text = JsonUtil.getString(obj, "text");
            boolean isChecked = JsonUtil.getBoolean(obj, "checked");

            // Duplicates are skipped, so each tag is unique and findViewWithTag finds a single
            // box.
            if (checkGroup.findViewWithTag(value) != null) {
                return null;
            }

            cb = new CheckBox(context);
            cb.setText(text);

            // Both icon and checkedIcon must be set for a state drawable; pressIcon falls back to
            // checkedIcon.
            if (icon != null && checkedIcon != null) {
                if (pressIcon == null) {
                    // This writes the field, so the fallback holds for later boxes until render
                    // reads pressIcon again.
                    pressIcon = checkedIcon;
                }
                StateListDrawable drawable = ImageUtil.getDrawableByState(context, icon, pressIcon, checkedIcon,
                    Tools.dip2px(context, 40.0F), Tools.dip2px(context, 40.0F));
                cb.setButtonDrawable(drawable);
            }

            String textColor = getFinalProperty("color");
            if (textColor == null) {
                cb.setTextColor(Color.BLACK);
            } else {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB and colour names.
                cb.setTextColor(Color.parseColor(textColor));
            }

            String fontSize = this.getFinalProperty("fontSize");
            if (fontSize != null) {
                // The size is in sp, the default unit of setTextSize.
                cb.setTextSize(Float.parseFloat(fontSize));
            }
            cb.setTag(value);
            // Checked before the listener is attached, so the initial state fires no onChange.
            cb.setChecked(isChecked);
            cb.setOnCheckedChangeListener(checkedChangeListener);
        } catch (JSONException e) {
        }
        return cb;
    }

    @Override
    public void creatUi() {
        checkGroup = new LinearLayout(context);
        this.setNativeWidget(checkGroup);
    }

    @Override
    public String getValue() {
        return checkedValue;
    }

    /**
     * Appends a single item; an empty or null string is ignored.
     */
    public void addItem(String itemStr) {
        Log4j.debug("additem:" + itemStr);
        CheckBox cb = getCheckBox(itemStr);
        if (cb != null) {
            checkGroup.addView(cb);
            // The new item may be checked, so the value is recomputed. No onChange fires.
            checkedValue = collectChecked();
        }
    }

    /**
     * Removes the box tagged with the value; the value loses it if it was checked.
     */
    public void removeItem(String value) {
        Log4j.debug("remove:" + value);
        if (!Tools.isStrEmpty(value)) {
            View view = checkGroup.findViewWithTag(value);
            if (view != null) {
                checkGroup.removeView(view);
                checkedValue = collectChecked();
            }
        }
    }

    /**
     * Icons are read before setItems, which uses them while building boxes.
     */
    @Override
    public void render() {
        super.render();
        icon = getFinalProperty("icon");
        pressIcon = getFinalProperty("pressIcon");
        checkedIcon = getFinalProperty("checkedIcon");

        // The order matters: layout, then items, then value, because setValue only checks boxes
        // that already exist.
        this.setLayout(this.getProperty("layout"));
        this.setItems(this.getProperty("items"));
        this.setValue(this.getProperty("value"));
    }

    /**
     * A null layout or "HBox" lays the boxes out in a row, "VBox" in a column.
     */
    public void setLayout(String layout) {
        if (layout == null || "HBox".equals(layout)) {
            checkGroup.setOrientation(LinearLayout.HORIZONTAL);
        } else if ("VBox".equals(layout)) {
            checkGroup.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Replaces all boxes with those parsed from a JSON array; the value becomes the items marked
     * checked. An empty string keeps the current items.
     */
    public void setItems(String itemStr) {
        if (!Tools.isStrEmpty(itemStr)) {
            // Set before building, so the boxes created here fire no onChange.
            updating = true;
            checkGroup.removeAllViews();
            try {
                JSONArray jsonArray = JSONArray.parseArray(itemStr);
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Each element goes back to a JSON string for getCheckBox. A repeated value is
                    // dropped.
                    CheckBox cb = getCheckBox(jsonArray.get(i).toString());
                    if (cb != null) {
                        checkGroup.addView(cb);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updating = false;
            // For example, items [{value:"a",checked:true},{value:"b"}] give the value "a".
            checkedValue = collectChecked();
            // Stored even when parsing failed and the group was left empty.
            this.setProperty("items", itemStr);
        }
    }

    /**
     * Checks exactly the boxes whose values are listed ("a,c"); the others are unchecked, and
     * values with no box are dropped.
     */
    public void setValue(String value) {
        if (value != null) {
            // Split on "," only and not trimmed, so "a, c" does not match the value "c".
            List<String> values = Arrays.asList(value.split(","));
            updating = true;
            for (int i = 0; i < checkGroup.getChildCount(); i++) {
                CheckBox cb = (CheckBox) checkGroup.getChildAt(i);
                // contains compares with equals, so a box is checked only when its tag equals a
                // listed value.
                cb.setChecked(values.contains(cb.getTag()));
            }
            updating = false;
            checkedValue = collectChecked();
            // The stored property is the string as given. getValue returns checkedValue, which
            // drops values with no box.
            super.setValue(value);
        }
    }

}
