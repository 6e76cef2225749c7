/*
 * Wraps a SwitchView as the native widget of a panel model and reports toggles as onChange
 * callbacks. The constructor makes the SwitchView, creatUi applies status, colours and roundness
 * from properties and fixes the size at 60 by 35, and render attaches the listener. Width and
 * height strings are converted with Tools.dip2px, with "100%" mapped to a fixed number first.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.switchbutton.SwitchView;
import com.peldelia.emp.client.uitl.Tools;

public class NativeSwitchButton extends NativePanel implements INativeUIModel {
    private static final long serialVersionUID = 6668605432661003592L;
    private SwitchView switchView; // 创建SwitchView对象

    public NativeSwitchButton(BaseActivity ctx) {
        super(ctx);
        this.setType("emp-switchbutton");

        switchView = new SwitchView(ctx);
    }

    public void creatUi() {
        super.creatUi();
        // Replaces the native widget that super.creatUi set with the switch.
        this.setNativeWidget(switchView);
        this.setSwitchStatus(getFinalProperty("switchStatus"));
        this.setOffBackgroundColor(getFinalProperty("offBackgroundColor"));
        this.setOnBackgroudColor(getFinalProperty("onBackgroundColor"));
        this.setThumbColor(getFinalProperty("thumbColor"));
        this.isRounded(getFinalProperty("rounded"));
        // The size is fixed here after the other properties, so width and height properties are
        // not used by creatUi.
        this.setWidth("60");
        this.setHeight("35");
    }

    public void isRounded(String isRounded) {
        if (isRounded != null) {
            // "true" in any case rounds the switch, any other non-null text squares it, and null
            // leaves it as it is.
            if ("true".equalsIgnoreCase(isRounded)) {
                switchView.setRounded(true);
            } else {
                switchView.setRounded(false);
            }
        }
    }

    @Override
    public void render() {
        super.render();
        switchView.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean isOn) {
                String oldVal = "";
                String newVal = "";
                // The old value is always the opposite of the new one, e.g. switching on reports
                // "false" then "true".
                if (isOn) {
                    oldVal = "false";
                    newVal = "true";
                } else {
                    oldVal = "true";
                    newVal = "false";
                }
                EventManager.callBack(getContext(), getModelId() + "onChange", oldVal, newVal);
            }
        });
    }


    public void setHeight(String height) {
        if (height != null) {
            // "100%" becomes "640" before the dp-to-pixel conversion.
            height = "100%".equals(height) ? "640" : height;
            switchView.setBgHeight(Tools.dip2px(context, height));
        }
    }

    public void setOffBackgroundColor(String color) {
        if (color != null) {
            // Color.parseColor throws IllegalArgumentException for a colour string it does not
            // know.
            switchView.getOffBackground().getCurPaint().setColor(Color.parseColor(color));
        }
    }

    public void setOnBackgroudColor(String color) {
        if (color != null) {
            switchView.getOnBackground().getCurPaint().setColor(Color.parseColor(color));
        }

    }

    public void setSwitchStatus(String status) {
        if (status != null) {
            // Only lowercase "true" turns the switch on; "TRUE" or any other non-null text turns
            // it off.
            if ("true".equals(status)) {
                switchView.setSwitchStatus(true);
            } else {
                switchView.setSwitchStatus(false);
            }
        }
    }

    public void setThumbColor(String color) {
        if (color != null) {
            switchView.getThumbView().getSwitchPaint().setColor(Color.parseColor(color));// 特殊，这里没有区分按下和放开的背景颜色
        }

    }

    @Override
    public void setWidth(String width) {
        if (width != null) {
            width = "100%".equals(width) ? "360" : width;
            switchView.setBgWidth(Tools.dip2px(context, width));
        }

    }
}
