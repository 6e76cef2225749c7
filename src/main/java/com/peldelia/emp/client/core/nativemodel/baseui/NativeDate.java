package com.peldelia.emp.client.core.nativemodel.baseui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obrora.xth.R;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date/time model: a label that opens a wheel picker (layout wheel_date_picker) when clicked. The
 * property format (a SimpleDateFormat pattern, default "yyyy-MM-dd") decides which wheels show
 * and how the picked value is written, e.g. "yyyy-MM-dd HH:mm" gives "2024-03-05 09:30".
 */
public class NativeDate extends NativeLabel implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the class's fields keep their shape.
	 */
	private static final long serialVersionUID = -8120392416503877262L;

	private static final String DEFAULT_FORMAT = "yyyy-MM-dd";

	public NativeDate(BaseActivity context) {
		super(context);
		setType("emp-date");
	}

	/**
	 * The picker opens from performClick, so an onClick listener added through addEvent still
	 * runs as well.
	 */
	@Override
	public void creatUi() {
		TextView text = new TextView(context) {
			@Override
			public boolean performClick() {
				showPicker();
				return super.performClick();
			}
		};
		text.setClickable(true);
		setNativeWidget(text);
	}

	/**
	 * Besides the label's handling, "true" disables the view so it no longer opens the picker.
	 */
	@Override
	public void setDisabled(String disabled) {
		super.setDisabled(disabled);
		if (disabled != null) {
			getNativeWidget().setEnabled(!"true".equals(disabled));
		}
	}

	private String getFormat() {
		String format = getFinalProperty("format");
		return Tools.isStrEmpty(format) ? DEFAULT_FORMAT : format;
	}

	/**
	 * Sets up one wheel; a wheel whose field is not in the format is hidden.
	 */
	private NumberPicker initWheel(View picker, int id, int min, int max, int value, boolean shown) {
		NumberPicker wheel = (NumberPicker) picker.findViewById(id);
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
		return wheel;
	}

	/**
	 * Opens the wheels at the current value, or at now when the value is empty or does not match
	 * the format.
	 */
	private void showPicker() {
		// performClick can still be called on a disabled view from code, so the check stays here
		// as well.
		if (!getNativeWidget().isEnabled()) {
			return;
		}
		final String format = getFormat();
		Calendar calendar = Calendar.getInstance();
		String value = getValue();
		if (!Tools.isStrEmpty(value)) {
			try {
				// The parse uses the same pattern the picked value is written with, so a value
				// this model wrote always reopens at itself.
				calendar.setTime(new SimpleDateFormat(format).parse(value));
			} catch (ParseException e) {
			}
		}
		View picker = LayoutInflater.from(context).inflate(R.layout.wheel_date_picker, null);
		final NumberPicker year = initWheel(picker, R.id.year, 1900, 2100,
				calendar.get(Calendar.YEAR), format.contains("y"));
		final NumberPicker month = initWheel(picker, R.id.month, 1, 12,
				calendar.get(Calendar.MONTH) + 1, format.contains("M"));
		// The day wheel starts with the length of the month the calendar holds, e.g. 31 for a
		// March value.
		final NumberPicker day = initWheel(picker, R.id.day, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), format.contains("d"));
		final NumberPicker hour = initWheel(picker, R.id.hour, 0, 23,
				calendar.get(Calendar.HOUR_OF_DAY), format.contains("H") || format.contains("h"));
		final NumberPicker min = initWheel(picker, R.id.min, 0, 59,
				calendar.get(Calendar.MINUTE), format.contains("m"));

		// The day wheel follows the length of the picked month, e.g. 29 for February 2024.
		NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker wheel, int oldVal, int newVal) {
				Calendar c = Calendar.getInstance();
				// Day 1 is set so that a day past the month's end cannot roll the calendar into
				// the next month.
				c.clear();
				c.set(year.getValue(), month.getValue() - 1, 1);
				// Lowering the maximum also brings a larger picked day down to it, e.g. 31 becomes
				// 29.
				day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		year.setOnValueChangedListener(monthLength);
		month.setOnValueChangedListener(monthLength);

		new AlertDialog.Builder(context).setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar picked = Calendar.getInstance();
						// After clear, seconds and milliseconds are zero; hidden wheels still hand
						// in the values they opened with.
						picked.clear();
						picked.set(year.getValue(), month.getValue() - 1, day.getValue(),
								hour.getValue(), min.getValue());
						pick(new SimpleDateFormat(format).format(picked.getTime()));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Shows the picked value and fires modelId + "onChange" with the old and new value when it
	 * differs.
	 */
	private void pick(String newValue) {
		String oldValue = getValue();
		// oldValue may be null, which never equals the new text, so a first pick always fires with
		// a null old value.
		if (!newValue.equals(oldValue)) {
			setValue(newValue);
			EventManager.callBack(getContext(), getModelId() + "onChange", oldValue, newValue);
		}
	}

}
