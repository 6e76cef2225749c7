/*
 * Models a text widget backed by an Android TextView and maps string properties onto it; the input
 * text model extends it. render runs the base render, then applies width, alignment, font, enabled
 * state and line settings, and sets the value last so the style is in place before the text. Its
 * property setters ignore null, parse the string into a platform value, and several record the
 * applied string with setProperty. getValue reads the text straight from the widget, and setValue
 * compares against it to skip unchanged text.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeLabel extends BaseWidgetModel implements Serializable{
	private static final long serialVersionUID = -431378169482014379L;
	
	public int default_hAlign = Gravity.LEFT;
	public int default_vAlign = Gravity.CENTER_VERTICAL;
	

	public NativeLabel(BaseActivity context) {
		super(context);
		setType("emp-label");
	}
	
	public void creatUi(){
		TextView text = new TextView(context);
		// Text that does not fit is cut with an ellipsis at the end.
		text.setEllipsize(TextUtils.TruncateAt.END);
		setNativeWidget(text);
	}
	
	@Override
	public String getValue() {
		// This casts the native widget, so the widget must be a TextView or a subclass such as the
		// input model's EditText.
		TextView textView = (TextView) getNativeWidget();
		return textView.getText().toString();
	}
	
	public void processAlign(){
		// Each recognised value replaces the default on its own, and anything else keeps it. The
		// two parts are OR-ed: hAlign "right" with vAlign "bottom" gives
		// Gravity.RIGHT|Gravity.BOTTOM, and no properties give LEFT|CENTER_VERTICAL.
		int textAlign = default_hAlign;
		int vTextAlign = default_vAlign;
		String hAlign = getFinalProperty("hAlign");
		if(null != hAlign){
			if(hAlign.equals("center")){
				textAlign = Gravity.CENTER_HORIZONTAL;
			}
			if(hAlign.equals("left")){
				textAlign = Gravity.LEFT;
			}
			if(hAlign.equals("right")){
				textAlign = Gravity.RIGHT;
			}
		}
		String vAlign = getFinalProperty("vAlign");
		if(vAlign!=null){
			if(vAlign.equals("middle")){
				vTextAlign = Gravity.CENTER_VERTICAL;
			}
			if(vAlign.equals("bottom")){
				vTextAlign = Gravity.BOTTOM;
			}
			if(vAlign.equals("top")){
				vTextAlign = Gravity.TOP;
			}
		}
		((TextView)getNativeWidget()).setGravity(textAlign|vTextAlign);
	}

	@Override
	public void render() {
		super.render();
		String maxWidth = getProperty("maxWidth");
		setMaxWidth(maxWidth);
		//当没有设定居中方式的时候, 需要获得全局的居中方式.
		processAlign();
		
		String fontSize = getFinalProperty("fontSize");
		setFontSize(fontSize);
		String color = getFinalProperty("color");
		setColor(color);
		String fontBold = getFinalProperty("fontBold");
		setFontBold(fontBold);
		String fontWeight = getFinalProperty("fontWeight");
		setFontWeight(fontWeight);
		// Disabled is applied before readonly, and readonly calls setDisabled too, so when both
		// are set the readonly value decides the final state.
		String disabled = getFinalProperty("disabled");
		setDisabled(disabled);
		String readonly = getFinalProperty("readonly");
		setReadonly(readonly);
		String fontFamily = getFinalProperty("fontFamily");
		setFontFamily(fontFamily);
		String singleLine = getFinalProperty("singleLine");
		setSingleLine(singleLine);
		String lineSpace = getFinalProperty("lineSpace");
		setLineSpace(lineSpace);
		// The value comes last so it is drawn with the font and paint settings above.
		String value = getProperty("value");
		setValue(value);
	}
	
	/*-  DESCRIBE
	 * 根据font-family设置字体
	 * PARAM
	 * fontFamily 字体名
	 */
	public void setFontFamily(String fontFamily) {
		if(null != fontFamily){
			// Names match case-insensitively. An unrecognised family keeps the current typeface
			// but is still recorded.
			if("serif".equalsIgnoreCase(fontFamily)){
				((TextView) getNativeWidget()).setTypeface(Typeface.SERIF);
			}
			if("sans-serif".equalsIgnoreCase(fontFamily)){
				((TextView) getNativeWidget()).setTypeface(Typeface.SANS_SERIF);
			}
			if("Monospace".equalsIgnoreCase(fontFamily)){
				((TextView) getNativeWidget()).setTypeface(Typeface.MONOSPACE);
			}
			setProperty("fontFamily", fontFamily);
		}
	}
	
	/*-  DESCRIBE
	 * 根据maxWidth设置最大宽度
	 * PARAM
	 * maxWidth 字符串最大宽度
	 */
	public void setMaxWidth(String maxWidth){
		if(null != maxWidth){
			// "100%" is turned into "-1" before conversion by Tools.dip2px; other values pass
			// through as given.
			maxWidth = "100%".equals(maxWidth)? "-1" : maxWidth;
			((TextView) getNativeWidget()).setMaxWidth(Tools.dip2px(context, maxWidth));
		}
	}
	
	/*-  DESCRIBE
	 * 根据color设置字体颜色
	 * PARAM
	 * color 颜色
	 */
	public void setColor(String color){
		if(null != color){
			// Color.parseColor throws IllegalArgumentException for strings it cannot parse.
			int textColor = Color.parseColor(color);
			((TextView) getNativeWidget()).setTextColor(textColor);
			setProperty("color", color);
		}
	}
	
	/*-  DESCRIBE
	 * 根据fontBold设置字体是否加粗
	 * PARAM
	 * fontBold 是否粗体
	 */
	public void setFontBold(String fontBold){
		if(null != fontBold){
			// Setting the text again after changing the paint makes the view redraw with the fake
			// bold.
			if("true".equals(fontBold)){
				((TextView) getNativeWidget()).getPaint().setFakeBoldText(true);
				((TextView) getNativeWidget()).setText(getValue());
			}
			if("false".equals(fontBold)){
				((TextView) getNativeWidget()).getPaint().setFakeBoldText(false);
			}
			setProperty("fontBold", fontBold);
		}
	}
	
	/*-  DESCRIBE
	 * 根据disabled设置是否可用
	 * PARAM
	 * disabled 是否可用
	 */
	public void setDisabled(String disabled) {
		if(null != disabled){
			// Only "true" disables the widget; any other non-null value re-enables it.
			if("true".equals(disabled)){
				// Only EditText and Button react; a plain TextView is left unchanged.
				View view = getNativeWidget();
				if(view instanceof EditText){
					view.setFocusable(false);
					view.setFocusableInTouchMode(false);
				}else if(view instanceof Button){
					view.setClickable(false);
				}
			}else{
				View view = getNativeWidget();
				if(view instanceof EditText){
					view.setFocusable(true);
					view.setFocusableInTouchMode(true);
				}else if(view instanceof Button){
					view.setClickable(true);
				}
			}
		}
	}
	
	/*-  DESCRIBE
	 * 根据fontWeight设置字体加粗级别, 实现的原理是纯色填充和画笔宽度
	 * PARAM
	 * fontWeight 加粗级别
	 */
	public void setFontWeight(String fontWeight){
		if(null != fontWeight){
			// Any non-null value turns on fake bold and draws glyphs filled and stroked, with the
			// parsed number as the stroke width, so "2" gives width 2.0. Non-numeric text throws
			// NumberFormatException.
			TextPaint tp = ((TextView) getNativeWidget()).getPaint();
			tp.setStyle(Paint.Style.FILL_AND_STROKE); 
			tp.setFakeBoldText(true);
			tp.setStrokeWidth(Float.parseFloat(fontWeight));
			((TextView) getNativeWidget()).setText(getValue());
			setProperty("fontWeight", fontWeight);
		}
	}
	
	/*-  DESCRIBE
	 * 根据readonly设置是否只读属性
	 * PARAM
	 * readonly 是否只读
	 */
	public void setReadonly(String readonly) {
		if(null != readonly){
			// Readonly reuses setDisabled, so "true" blocks focus or clicks and any other value
			// restores them.
			setDisabled(readonly);
			setProperty("readonly", readonly);
		}
	}
	
	/*-  DESCRIBE
	 * 根据fontSize设置字体大小
	 * PARAM
	 * fontSize 字体大小
	 */
	public void setFontSize(String fontSize){
		if(null != fontSize){
			((TextView) getNativeWidget()).setTextSize(TypedValue.COMPLEX_UNIT_SP, 
					Tools.adapterSP(Integer.parseInt(fontSize)));
			setProperty("fontSize", fontSize);
		}
	}
	
	/*-  DESCRIBE
	 * 根据singleLine设置是否单行
	 * PARAM
	 * singleLine 是否单行
	 */
	public void setSingleLine(String singleLine){
		if(!Tools.isStrEmpty(singleLine)){
			// Only "true" and "false" act; other non-empty values leave the line mode unchanged.
			if("true".equals(singleLine)){
				((TextView) getNativeWidget()).setSingleLine();
			}
			if("false".equals(singleLine)){
				((TextView) getNativeWidget()).setSingleLine(false);
			}
		}
	}
	
	/*-  DESCRIBE
	 * 根据lineSpace设置行间距
	 * PARAM
	 * lineSpace 行间距 		以dip为单位
	 */
	public void setLineSpace(String lineSpace){
		if(!Tools.isStrEmpty(lineSpace)){
			((TextView) getNativeWidget()).setLineSpacing(Tools.dip2px(context, lineSpace), 1.0f);
		}
	}
	
	/**
	 * 设置文本显示
	 * @param value 文本显示
	 */
	@Override
	public void setValue(String value) {
		// Null is ignored, and text equal to what is shown is not set again. The check uses the
		// raw value, so a "$M.values" key is looked up on every call because its translation
		// differs from the key.
		if(value != null && !value.equals(getValue())){
			if(value.startsWith("$M.values")){
				value = ValuesManager.getLanguageValue(
						AppManager.getCurrentAppId(), value);
			}
			// The widget and the base model both receive the looked-up text, the widget first.
			setText(value);
			super.setValue(value);
		}
	}

	/**
	 * 设置组件文本
	 * 
	 * @param value
	 *            文本
	 */
	public void setText(String value) {
		TextView textView = (TextView) getNativeWidget();
		textView.setText(value);
	}
	
}
