package com.peldelia.emp.client.core.nativemodel.baseui;

import android.view.Gravity;
import android.widget.Button;

import com.peldelia.emp.client.core.BaseActivity;

import java.io.Serializable;

/**
 * Button model: a NativeLabel whose widget is a Button, so every text property and setter of the
 * label applies; setDisabled("true") makes it unclickable.
 */
public class NativeButton extends NativeLabel implements Serializable {

	private static final long serialVersionUID = 2954617803522419467L;

	public NativeButton(BaseActivity context) {
		super(context);
		// A button's text is centred unless hAlign says otherwise.
		default_hAlign = Gravity.CENTER_HORIZONTAL;
		setType("emp-button");
	}

	@Override
	public void creatUi() {
		// super.creatUi is not called, so the Button is the only widget the label's setters act
		// on.
		Button button = new Button(context);
		setNativeWidget(button);
	}

}
