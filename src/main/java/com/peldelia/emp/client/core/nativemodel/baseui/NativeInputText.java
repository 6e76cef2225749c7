/*
 * Wraps an Android EditText as an editable text widget model, building on the label model so it
 * shares that model's styling and value handling. The constructor installs the EditText and wires
 * editor-action, key and soft-keyboard listeners that report to EventManager under keys formed
 * from the model id plus an event name. render applies the length filter first, lets the label
 * render run, then applies the return key, hint, input type, hint color and read-only settings
 * before attaching focus and text-change listeners.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.SoftKeyboardStateHelper;
import com.peldelia.emp.client.uitl.SoftKeyboardStateHelper.SoftKeyboardStateListener;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeInputText extends NativeLabel implements Serializable{

	private static final long serialVersionUID = 1L;
	private EditText editText;
	/**
	 * render overwrites this from the selectAll property, and selectAll() sets it to "true".
	 */
	private String selectAll = "false";
	/**
	 * This class's own processAlign reads these defaults; they hold the same gravities as the
	 * label's fields of the same name.
	 */
	public int default_hAlign = Gravity.LEFT;
	public int default_vAlign = Gravity.CENTER_VERTICAL;

	public NativeInputText(BaseActivity context) {
		super(context);
		// The EditText is installed before any listener is attached, because editText is read back
		// from getNativeWidget and every TextView cast in the label code then acts on it.
		setNativeWidget(new EditText(context));
		editText = (EditText)getNativeWidget();
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done action drops focus, which fires onBlur once render has
				// attached the focus listener. Returning false leaves the default action handling
				// in place.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					editText.clearFocus();	
				}
				return false;
			}
		});
		editText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only an Enter key-down is consumed and reported as onKeyDown with the argument
				// "return". The key-up and every other key return false, so normal key handling
				// continues.
				boolean result = true;
				//回车事件
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
					EventManager.callBack(getContext(), getModelId()+"onKeyDown", "return",null);
				}else{
					result = false;
				}
				if(keyCode == EditorInfo.IME_ACTION_DONE){
					editText.clearFocus();
				}
				return result;
			}
		});
		// Keyboard open and close are reported as onKeybordOpened and onKeybordClosed under this
		// model's id; the keyboard height is not passed on.
		SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(editText.getRootView());
		softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateListener(){
			@Override
			public void onSoftKeyboardOpened(int keyboardHeightInPx) {
				EventManager.callBack(context, getModelId()+"onKeybordOpened", "");
			}
			@Override
			public void onSoftKeyboardClosed() {
				EventManager.callBack(context, getModelId()+"onKeybordClosed", "");
			}
		});
		// This replaces the "emp-label" type set by the label constructor.
		setType("emp-text");
	}
	
	
	@Override
	public void creatUi() {
		// This overrides the label's creatUi without calling it, so no TextView is built and the
		// constructor's EditText stays the native widget, with a minimum width of 100 pixels.
		editText.setMinimumWidth(100);
	}

	@Override
	public void processAlign() {
		// The mapping is the same as in the label version, but it starts from the defaults
		// declared in this class.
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
		// The length filter goes on before the label render, so the value set at the end of that
		// render is cut to the limit. For example, length "5" with value "abcdefgh" shows "abcde".
		String length = getFinalProperty("length");
		setLength(length);
		super.render();
		String returnType = getFinalProperty("returnType");
		setReturnType(returnType);
		String emptyText = getProperty("emptyText");
		setEmptyText(emptyText);
		String inputType = getProperty("inputType");
		setInputType(inputType);
		String emptyTextColor = getFinalProperty("emptyTextColor");
		setEmptyTextColor(emptyTextColor);
		String readonly = getProperty("readonly");
		setReadonly(readonly);
		selectAll = getFinalProperty("selectAll");
		// Focus gain and loss are reported as onFocus and onBlur under the model id.
		editText.setOnFocusChangeListener(new FocusChangeListener());
		editText.addTextChangedListener(textChangeListener);
	}
	
	
	public void selectAll(){
		selectAll = "true";
		editText.selectAll();
	}
	
	public void selectAll(String arg){
		// Only the exact string "true" selects; null and any other value do nothing.
		if("true".equals(arg)){
			selectAll();
		}
	}
	
	public void setEmptyText(String emptyText){
		// Null becomes an empty hint. A value starting with "$M.values" is looked up through
		// ValuesManager for the current app, and the looked-up text, not the key, is stored as the
		// emptyText property.
		if(emptyText == null){
			emptyText = "";
		}
		if(emptyText.startsWith("$M.values")){
			emptyText = ValuesManager.getLanguageValue(
					AppManager.getCurrentAppId(), emptyText);
		}
		
		editText.setHint(emptyText);
		// The hint color is re-applied, so a configured color still holds when the hint is changed
		// directly.
		String emptyTextColor = getFinalProperty("emptyTextColor");
		setEmptyTextColor(emptyTextColor);
		setProperty("emptyText", emptyText);
	}
	
	public void setEmptyTextColor(String emptyTextColor){
		if(emptyTextColor!=null){
			editText.setHintTextColor(Color.parseColor(emptyTextColor));
			setProperty("emptyTextColor", emptyTextColor);
		}
	}
	
	public void setInputType(String inputType){
		if(!Tools.isStrEmpty(inputType)){
			// Only "password" and "number" change the keyboard, and "number" selects the phone
			// class. "all" and any other non-empty value keep the current input type but are still
			// recorded.
			if("password".equals(inputType)){
				editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else if("number".equals(inputType)){
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
			}else if("all".equals(inputType)){
				
			}
			setProperty("inputType", inputType);
		}
	}
	
	
	public void setLength(String length){
		if(!Tools.isStrEmpty(length)){
			// Integer.parseInt throws NumberFormatException on non-numeric text, and setFilters
			// replaces any filters already on the field.
			InputFilter inputFilter =  new InputFilter.LengthFilter(Integer.parseInt(length));
			editText.setFilters(new InputFilter[]{inputFilter});
		}
		
	}
	
	public void setReturnType(String returnType){
		if(!Tools.isStrEmpty(returnType)){
			// An unrecognised value leaves type at 0, which is EditorInfo.IME_ACTION_UNSPECIFIED,
			// so the keyboard shows its default action.
			int type =0 ;
			if("search".equals(returnType)){
				type = EditorInfo.IME_ACTION_SEARCH;
			}else if("done".equals(returnType)){
				type = EditorInfo.IME_ACTION_DONE;
			}else if("next".equals(returnType)){
				type = EditorInfo.IME_ACTION_NEXT;
			}else if("go".equals(returnType)){
				type = EditorInfo.IME_ACTION_GO;
			}else if("send".equals(returnType)){
				type = EditorInfo.IME_ACTION_SEND;
			}
			editText.setImeOptions(type);
		}
		
	}
	
	private class FocusChangeListener implements OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {	
			if(hasFocus){
				EventManager.callBack(context, getModelId()+"onFocus", "");
			}else{
				EventManager.callBack(context, getModelId()+"onBlur", "");
			}
			
		}
	}

	/**
	 * beforeTextChanged saves the whole text before each edit, and onTextChanged reports onChange
	 * with that saved text and the new text. For example, typing "c" after "ab" sends "ab" and
	 * "abc".
	 */
	public TextWatcher textChangeListener = new TextWatcher() {
		/**
		 * 文本改变之前的值
		 */
		private String oldValue = "";
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	
			EventManager.callBack(getContext(),getModelId()+"onChange",oldValue,s);
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			oldValue = s+"";
		}
		@Override
		public void afterTextChanged(Editable s) {	
		}
		
	
		
	};
	
	
	/**
	 * 设置组件的类型(单行文本或多行文本)
	 */
	public void setWidgetType(String type){
		// Only "textarea" gives a multi-line, top-aligned field capped at 100 lines. Any other
		// value, null included, makes the field single-line and vertically centred. Both branches
		// replace the gravity set by processAlign.
		if("textarea".equals(type)){
			editText.setGravity(Gravity.TOP);
			editText.setSingleLine(false);
			editText.setMaxLines(100);
		}else{
			editText.setGravity(Gravity.CENTER_VERTICAL);
			editText.setSingleLine(true);
		}
	}

}
