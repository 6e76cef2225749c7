package com.peldelia.emp.client.baseauth;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Record extends AbilityNativeModel {
	private static final String LOG_TAG = "baseauth";
	private static final long serialVersionUID = 1L;
	private String path = "";
	/**
	 * Seconds, one hour by default; startRecord multiplies by 1000 for setMaxDuration, e.g. 60
	 * gives 60000 ms.
	 */
	private int maxTime = 60 * 60;
	private MediaRecorder recorder = null;
	private boolean isRecord = false;

	public static enum STATE {
		MEDIA_NONE, MEDIA_STARTING, MEDIA_RUNNING, MEDIA_PAUSED, MEDIA_STOPPED, MEDIA_LOADING
	};

	public static enum MODE {
		NONE, PLAY, RECORD
	};

	public Record() {
		 recorder = new MediaRecorder();
	}
	
	public String getMaxTime() {
		 return ResultUtil.getSuccessResult(maxTime+"").toString();
	}

	public String getPath() {
		return ResultUtil.getSuccessResult(path).toString();
	}

	public String getRecordTime() {
		// Reports "0" while recording, with no path, when the file is missing or when preparing it
		// fails; otherwise the milliseconds read by preparing a temporary MediaPlayer on the file.
		if (Tools.isStrEmpty(path) || isRecord) {
			return ResultUtil.getSuccessResult("0").toString();
		}
		MediaPlayer mediaPlayer = new MediaPlayer();
		File destFile = new File(path);
		if (!destFile.exists()) {
			return ResultUtil.getSuccessResult("0").toString();
		}
		int recordtime;
		try {
			FileInputStream fileInputStream = new FileInputStream( path);
			mediaPlayer.setDataSource(fileInputStream.getFD());
			mediaPlayer.prepare();
			recordtime = mediaPlayer.getDuration();
			mediaPlayer.release();
		} catch (Exception e) {
			return ResultUtil.getSuccessResult("0").toString();
		}
		Log4j.debug(LOG_TAG, "录音时长：" + recordtime);
		return ResultUtil.getSuccessResult(recordtime+"").toString();
	}

	public String isRecord() {
		if (isRecord)
			return ResultUtil.getSuccessResult().toString();
		return ResultUtil.getFailureResult("不在录音").toString();
	}

	public String setMaxTime(String maxTime) {
		if (maxTime != null) {
			// Null gets the failure result; non-numeric text throws NumberFormatException out of
			// this method.
			this.maxTime = Integer.parseInt(maxTime);
			return ResultUtil.getSuccessResult().toString();
		}
		return ResultUtil.getFailureResult("时间不正确").toString();
	}

	public void setPath(String relativePath) {
		if (relativePath != null) {
			// Stores the already resolved path; startRecord passes it through the same resolver
			// again.
			this.path = ResourceManager.getResourcePathFromInstallRoot(relativePath).toString();
		}
	}

	public String startRecord() {
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 8000 Hz matches the AMR narrowband encoder chosen above.
		recorder.setAudioSamplingRate(8000);
		// The default directory is created even when a custom path is later used.
		File fileFolder = new File(ResourceManager.getResourcePathFormRes("sd://DCIM/RECORD/"));
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		// Fallback order: the field set by setPath, then the "path" property, then a generated
		// name.
		path = (this.path == null || "".equals(path)) ? getProperty("path") : path;
		if (this.path == null || "".equals(path)) {
			// The generated name holds the current time in yyyyMMdd_HHmmss form plus the .amr
			// extension.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			Date currentDate = new Date();
			String timeStampStr = dateFormat.format(currentDate);
			String fileName = "recored_" + timeStampStr + ".amr";
			path = "sd://DCIM/RECORD/" + fileName;
		}
		path = ResourceManager.getResourcePathFromInstallRoot(path);
		File output = new File(path);
		// mkdirs on the full path creates the parent directories along with a directory at the
		// file's own name, and delete removes only that last one, leaving the parents in place for
		// the recorder's file.
		if (!output.exists()) {
			output.mkdirs();
			output.delete();
		}
		recorder.setOutputFile(path);
		recorder.setMaxDuration(maxTime * 1000);
		try {
			recorder.prepare();
			recorder.start();
			// Set only when both prepare and start succeed; either exception is printed and leads
			// to the failure result below.
			isRecord = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isRecord ? ResultUtil.getSuccessResult().toString() : ResultUtil.getFailureResult("录音失败").toString();
	}

	public void stopRecord() {
		// A recording that did not start (or has stopped) is not stopped again and sends no path.
		if (!isRecord) {
			return;
		}
		recorder.stop();
		isRecord = false;
		// Sends the resolved output path as the event argument.
		EventManager.callBack(getContext(), getModelId() + "onSuccess", EventManager.getArgs(path));
	}
}
