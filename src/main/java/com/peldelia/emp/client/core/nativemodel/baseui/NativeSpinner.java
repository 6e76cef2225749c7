/*
 * Shows text/value items in an Android Spinner and keeps the value of the chosen item as the
 * widget value. The adapter is built on the list field itself, so setItems refills that list and
 * calls notifyDataSetChanged, while addItem and removeItem change it through the adapter. mapText
 * maps shown text to value and mapId maps value to text; the selection listener uses the first to
 * report values and setValue uses the second to find a row. Every row the adapter draws applies
 * the font and colour properties again through the setters below. creatUi must run first, since
 * nativeView and the adapter are made there.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Log4j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpinner extends BaseWidgetModel {

    private static final long serialVersionUID = 3899133213678240146L;

    /**
     * Shown text to item value; read when the user picks a row.
     */
    private Map<String, String> mapText = new HashMap<String, String>();

    /**
     * Its keys decide whether a value is already present, and setValue and removeItem use it to
     * get back to the shown text.
     */
    private Map<String, String> mapId = new HashMap<String, String>();// 文本和值对应

    private ArrayAdapter<String> adapter;

    private String checkedValue = "";// 默认的选中

    /**
     * Backing list of shown texts, shared with the adapter, so it must be changed in place and
     * never replaced.
     */
    private List<String> list = new ArrayList<String>();

    private Spinner nativeView = null;
    
    String readOnly="true";

    public NativeSpinner(BaseActivity context) {
        super(context);
        this.setType("emp-select");
    }

    private class SpinnerAdapter extends ArrayAdapter<String> {

        /**
         * Refers to the same list as the outer list field, so rows always show the current texts.
         */
        List items = new ArrayList();
        Context context;

        public SpinnerAdapter(BaseActivity context, int resource, List<String> items) {
            super(context, resource, items);
            this.items = items;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(items.get(position).toString());

            // Dropdown rows take the font properties but, unlike getView, not the colour.
            setFontSize(tv, getFinalProperty("fontSize"));// 设置初始化本轮的字体大小。
            setFontBold(tv, getFinalProperty("fontBold"));// 是否wei加粗
            setFontWeight(tv, getFinalProperty("fontWeight"));// 设置字体粗细
            setFontFamily(tv, getFinalProperty("fontFamily"));// 设置字体
            return convertView;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // LayoutInflater,传入context(token)，为一个特定的context(token)创建一个LayoutInflater对象
            // 实例化一个LayoutInflater对象inflater
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(items.get(position).toString());

            // Each setter also writes its value back as a property, so drawing a row stores these
            // properties again.
            setFontSize(tv, getFinalProperty("fontSize"));// 设置初始化本轮的字体大小。
            setColor(tv, getFinalProperty("color"));// 设置字体颜色
            setFontBold(tv, getFinalProperty("fontBold"));// 是否wei加粗
            setFontWeight(tv, getFinalProperty("fontWeight"));// 设置字体粗细
            setFontFamily(tv, getFinalProperty("fontFamily"));// 设置字体
            return convertView;
        }

    }

    /**
     * Makes a new adapter over list and attaches a new listener; creatUi calls it once, after
     * nativeView exists.
     */
    private void updateSpinnerAdapter() {
        // 新建适配器
        adapter = new SpinnerAdapter(context, android.R.layout.simple_spinner_item, list);
        // 设置列表项的下拉样式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nativeView.setAdapter(adapter);
        // 绑定监听器
        nativeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The row text is looked up in mapText, so the callback reports item values rather
                // than texts, with the previous checkedValue as the old value.
                String text = adapter.getItem(position);
                String value = mapText.get(text);
                String oldValue = checkedValue;
                checkedValue = value;
                EventManager.callBack(getContext(), getModelId() + "onChange", oldValue, value);
                TextView tv = (TextView) view;
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public void addItem(String itemstr) {
        if (itemstr != null && !"".equals(itemstr)) {
            Log4j.debug("添加一个Item:" + itemstr);
            String text = "";
            String value = "";
            try {
                JSONObject jsonobj = new JSONObject(itemstr);
                value = jsonobj.getString("value");
                text = jsonobj.getString("text");
 
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A value already in mapId is ignored; otherwise any row with the same text is removed
            // before the text is appended, so that text appears once and moves to the end.
            if (!mapId.containsKey(value)) {// 加入新值
                mapText.put(text, value);
                mapId.put(value, text);
                adapter.remove(text);
                adapter.add(text);
                this.setProperty("item", itemstr);

            }
        }
    }

    @Override
    public void creatUi() {
        nativeView = new Spinner(context);
        setNativeWidget(nativeView);
        updateSpinnerAdapter();
    }

    @Override
    public String getValue() {
        return checkedValue;
    }

    public void removeItem(String value) {
        if (value != null && !"".equals(value)) {
            Log4j.debug("删除一个Item:" + value);
            // The text is read from mapId before the entries go, since the adapter holds texts and
            // not values.
            String text = mapId.get(value);
            mapText.remove(text);
            mapId.remove(value);
            adapter.remove(text);
            this.setProperty("delItem", value);
        }
    }

    @Override
    public void render() {
        super.render();
        // Items come first so that removal and selection work on the new list; "value" comes last
        // so it overrides the first-row default that setItems picks.
        this.setItems(this.getProperty("items"));
        this.removeItem(this.getProperty("delItem"));
        this.setReadonly(this.getProperty("readonly"));
        this.setValue(this.getProperty("value"));
    }

    public void setColor(View view, String color) {
        if (color != null) {
            ((TextView) view).setTextColor(Color.parseColor(color));
            this.setProperty("color", color);
        }
    }

    public void setFontBold(View view, String font) {
        if (font != null) {
            if ("true".equals(font)) {
                ((TextView) view).getPaint().setFakeBoldText(true);
            }
            if ("false".equals(font)) {
                ((TextView) view).getPaint().setFakeBoldText(false);
            }
            this.setProperty("fontBold", font);
        }
    }

    public void setFontFamily(View view, String font) {
        if (font != null) {
            if ("serif".equalsIgnoreCase(font)) {
                ((TextView) view).setTypeface(Typeface.SERIF);
            }
            if ("sans-serif".equalsIgnoreCase(font)) {
                ((TextView) view).setTypeface(Typeface.SANS_SERIF);
            }
            if ("Monospace".equalsIgnoreCase(font)) {
                ((TextView) view).setTypeface(Typeface.MONOSPACE);
            }
            this.setProperty("fontFamily", font);
        }
    }

    public void setFontSize(View view, String fontSize) {
        if (fontSize != null) {
            ((TextView) view).setTextSize(Integer.parseInt(fontSize));
            this.setProperty("fontSize", fontSize);
        }
    }

    public void setFontWeight(View view, String fontWeight) {
        if (fontWeight != null) {
            TextPaint tp = ((TextView) view).getPaint();
            // Any weight turns on fake bold and uses the parsed number as the paint's stroke
            // width.
            tp.setFakeBoldText(true);
            float fw = Float.parseFloat(fontWeight);
            tp.setStrokeWidth(fw);
            this.setProperty("fontWeight", fontWeight);
        }
    }

    public void setItems(String itemsStr) {
        if (itemsStr == null || "".equals(itemsStr)) {
            return;
        }
        // The list is cleared in place, so the adapter sees the refill once notifyDataSetChanged
        // runs.
        this.list.clear();
        this.mapId.clear();
        this.mapText.clear();
        Log4j.debug("添加items:" + itemsStr);// 全量设置
        try {
            JSONArray array = new JSONArray(itemsStr);
            int count = 0;
            for (int i = 0; i < array.length(); i++) {
                // count counts every array entry, duplicates included, so any non-empty array
                // leads to the first row being taken as selected.
                count++;
                String text;
                String value;

                JSONObject jsonobj = new JSONObject(array.getString(i));
                value = jsonobj.getString("value");
                text = jsonobj.getString("text");

                // For a repeated value the first entry wins and later ones are skipped.
                if (!mapId.containsKey(value)) {// 加入新值
                    mapText.put(text, value);
                    mapId.put(value, text);
                    this.list.add(text);
                }
            }
            adapter.notifyDataSetChanged();
            if (count > 0) {
                // The first text is mapped back through mapText; for
                // [{"value":"1","text":"One"},{"value":"2","text":"Two"}] checkedValue becomes
                // "1".
                checkedValue = mapText.get(adapter.getItem(0) + "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.setProperty("items", itemsStr);
    }

    public void setReadonly(String readonly) {
        if (readonly != null) {
            // Boolean.parseBoolean is true only for "true" in any case, so any other non-null text
            // enables the spinner; null leaves it as it is.
            if (Boolean.parseBoolean(readonly)) {// 只读的话使用不可用
                nativeView.setEnabled(false);
            } else {
                nativeView.setEnabled(true);
            }
        }

    }

    public void setValue(String value) {

        if (value != null) {
            this.checkedValue = value;
            // The value is turned into its text through mapId, then into a row position through
            // the adapter, and that row is selected with animation.
            int position = adapter.getPosition(mapId.get(value));
            nativeView.setSelection(position, true);
        }

        super.setValue(value);
    }
}
