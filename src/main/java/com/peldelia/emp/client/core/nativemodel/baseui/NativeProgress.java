/*
 * Wraps an Android ProgressBar as a widget: render creates the bar from "barType", then applies
 * progress and the track and fill colors, in that order since the later steps need the bar.
 * setProgress rounds the input, reads back what the bar accepted, and reports changes as an
 * onChange callback. start, pause and stop drive a daemon timer whose ticks pass through the
 * handler and raise progress by 5 each.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obrora.xth.R;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Description:进度条</p>
 */
public class NativeProgress extends BaseWidgetModel implements Serializable {

	private static final String PROGRESSBAR = "progressBar";
	private static final long serialVersionUID = 1L;
	private transient TimerTask task;
	private boolean isPause = false;
	/**
	 * Last progress the bar accepted; the timer's ticks count up from it.
	 */
	private int initProgress = 0;
	private transient Timer timer = null;
	private ProgressBar pb = null;
	private String progressTintColor = "";
	private String trackTintColor = "";

	public NativeProgress(BaseActivity mcontext) {
		super(mcontext);
	}


	@Override
	public void creatUi() {
	}

	@Override
	public String getValue() {
		return null;
	}

	/*
	 * 以下是API扩展接口
	 */

	private Drawable covertToDrawable(String tintColor) {
		// Eight values give x and y radii of 5 for each of the four corners.
		float[] outerR = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setColor(Color.parseColor(tintColor));
		// Clipping from the left lets the bar show only the filled fraction of the shape.
		// Color.parseColor throws on a color string it cannot read.
		return new ClipDrawable(drawable, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
	}

	public void setProgressBarType(String type) {
		if (type == null || "".equals(type)) {
			// 为空时则表示不改变类型
			return;
		}
		if (PROGRESSBAR.equals(type)) {
			// "progressBar" gives a horizontal bar; any other non-empty type uses the bar from the
			// inflated layout.
			pb = new ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);
			pb.setMinimumHeight(10);
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.progress, null);
			pb = (ProgressBar) layout.findViewById(R.id.progress);
			pb.setScrollBarStyle(android.R.attr.progressBarStyleLargeInverse);
			// Detaching the bar from its inflated parent lets it become the native widget.
			layout.removeAllViews();
		}
		setNativeWidget(pb);

	}

	public String getProgress() {
		return "" + ((ProgressBar) getNativeWidget()).getProgress();
	}

	public void setProgress(String progress) {
		if (progress == null || "".equals(progress)) {
			// 为空时则表示进度不改变
			return;
		}
		// DecimalFormat rounds half to even: "42.5" gives 42 and "43.5" gives 44. A non-numeric
		// string throws.
		double result = Double.parseDouble(progress);
		DecimalFormat df = new DecimalFormat("0");
		String rounded = df.format(result);
		int progressInt = Integer.parseInt(rounded);

		int oldProgress = ((ProgressBar) getNativeWidget()).getProgress();
		((ProgressBar) getNativeWidget()).setProgress(progressInt);
		// Reading back catches the bar's clamping: with the default maximum of 100, setting 120
		// while at 100 reads 100 and fires no onChange.
		int newProgress = ((ProgressBar) getNativeWidget()).getProgress();
		initProgress = newProgress;
		if (newProgress != oldProgress) {
			EventManager.callBack(context, getModelId() + "onChange",
					oldProgress, newProgress);
		}
	}

	/**
	 * The fill takes the given color.
	 */
	public void setColor(String color) {
		((ProgressBar) getNativeWidget())
				.setProgressDrawable(covertToDrawable(color));
	}

	/**
	 * 设置控件的值
	 */
	@Override
	public void setValue(String value) {
		this.setProgress(value);
		super.setValue(value);

	}

	@Override
	public void render() {
		super.render();
		this.setProgressBarType(getProperty("barType"));
		this.setProgress(getProperty("progress"));
		this.setTrackTintColor(getProperty("trackTintColor"));
		this.setProgressTintColor(getProperty("progressTintColor"));
	}

	public void setProgressTintColor(String progressTintColor) {

		if (progressTintColor == null || "".equals(progressTintColor)) {
			return;
		}

		// The color is kept even when no bar exists yet, but applied only when one does.
		this.progressTintColor = progressTintColor;
		if (this.pb != null) {
			pb.setProgressDrawable(covertToDrawable(progressTintColor));
		}

	}

	public void setTrackTintColor(String trackTintColor) {
		if (trackTintColor == null || "".equals(trackTintColor)) {
			return;
		}
		this.trackTintColor = trackTintColor;
		if (this.pb != null) {
			pb.setBackgroundColor(Color.parseColor(trackTintColor));
		}
	}

	/**
	 * Runs on the thread that created the handler, so the timer's ticks update the view there.
	 * Each tick adds 5. At 100 or more the bar is set to its end and the timer stops.
	 */
	private final transient Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initProgress += 5;
				if (initProgress >= 100) {
					NativeProgress.this.setProgress(initProgress + "");
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				} else {

					NativeProgress.this.setProgress(initProgress + "");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			task = null;
		}
		// Resets progress to 0, which also fires onChange if the bar was elsewhere.
		isPause = false;
		setProgress("0");

	}

	public void pause() {
		// The timer keeps running; its ticks are skipped while paused.
		isPause = true;
	}

	public void start() {
		// Each call makes a new task, but it is scheduled only when no timer exists; otherwise the
		// call just resumes a paused timer.
		task = new TimerTask() {
			@Override
			public void run() {
				if (!isPause) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		};
		if (timer == null) {
			timer = new Timer(true);
			// First tick after 100 ms, then one per second; as a daemon, the timer thread does not
			// keep the process alive.
			timer.schedule(task, 100, 1000);
		} else {
			isPause = false;
		}
	}

}
