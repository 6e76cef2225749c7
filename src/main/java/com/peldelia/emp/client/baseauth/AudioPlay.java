/*
 * Wraps one Android MediaPlayer behind methods that return ResultUtil strings, with a state field
 * tracking where the player is in its lifecycle. start parses {"url","isLooping"} and calls
 * readyPlayer, which creates the player and loads the source depending on the current state. It
 * then either starts playback at once or clears prepareOnly so onPrepared starts it later.
 * Streaming URLs are prepared asynchronously, while local and asset files are prepared
 * synchronously. pause, stop, seekTo and the getters read the same state and player, and onError
 * releases the player and returns state to MEDIA_NONE so the next load builds a new one.
 */
package com.peldelia.emp.client.baseauth;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Log4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Audio playback capability used by EMP. Plays local files, packaged assets
 * or streamed http/https sources.
 */
public class AudioPlay extends AbilityNativeModel implements OnCompletionListener, OnPreparedListener, OnErrorListener {
	private static final String LOG_TAG = "baseauth";
	private static final long serialVersionUID = 1L;
	/**
	 * Becomes PLAY through playMode and is reset to NONE by stop; RECORD makes playMode refuse
	 * playback.
	 */
	private MODE mode = MODE.NONE;
	/**
	 * Drives every branch in readyPlayer, pause, stop and getCurrentPosition.
	 */
	private STATE state = STATE.MEDIA_NONE;
	/**
	 * Set by start after readyPlayer runs, so in the MEDIA_STOPPED case readyPlayer compares the
	 * new URL with the previous one; seekTo also reloads from it.
	 */
	private String audioFile = null;
	/**
	 * Seconds, taken from getDurationInSeconds after each prepare, e.g. 83500 ms gives 83.5.
	 */
	private float duration = -1;      // Duration of audio
	private MediaRecorder recorder = null;  // Audio recording object
	private MediaPlayer player = null;	    // Audio player object
	/**
	 * While true, onPrepared only seeks and waits; start and readyPlayer's MEDIA_LOADING case
	 * clear it so preparation ends in playback, and onPrepared sets it back to true.
	 */
	private boolean prepareOnly = true;     // playback after file prepare flag
	/**
	 * Milliseconds applied in onPrepared; seekTo stores it when the player is not ready, and it
	 * returns to 0 once playback starts.
	 */
	private int seekOnPrepared = 0;		  // seek to this location once media is prepared

	/**
	 * 音频播放状态
	 */
	public static enum STATE {
		/**
		 * Callers see these as ordinals, so order matters: MEDIA_NONE 0, MEDIA_RUNNING 1,
		 * MEDIA_PAUSED 2, MEDIA_STARTING 3, MEDIA_STOPPED 4, MEDIA_LOADING 5; reordering changes
		 * what getState, pause and stop report.
		 */
		MEDIA_NONE, MEDIA_RUNNING, MEDIA_PAUSED, MEDIA_STARTING, MEDIA_STOPPED, MEDIA_LOADING
	};
	/**
	 * 音频录制状态
	 */
	public static enum MODE {
		NONE, PLAY, RECORD
	};

	
	public AudioPlay() {
	}
	/**
	 * 加载音频
	 */
	private void loadAudioFile(String fileName)
			throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        // Streaming sources use prepareAsync and return at once, leaving the rest to onPrepared.
        if (isStreaming(fileName)) {
            player.setDataSource(fileName);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            setVolume("0.1");
            this.setMode(MODE.PLAY);
            this.setState(STATE.MEDIA_STARTING);
            player.setOnPreparedListener(this);
            player.prepareAsync();
        } else {
            // A resolved path starting with "/android_asset/" is opened through the AssetManager
            // after dropping that 15-character prefix, e.g. "/android_asset/a.mp3" becomes
            // "a.mp3".
            String fileLoc = ResourceManager.getResourcePathFromInstallRoot(fileName);
            if (fileLoc.startsWith("/android_asset/")) {
                String f = fileLoc.substring(15);
                AssetFileDescriptor fd = getContext().getAssets().openFd(f);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            else {
                File file = new File(fileLoc);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(fileLoc);
                    player.setDataSource(fis.getFD());
                } else {
                	// When the resolved file does not exist, the same path is tried under
                	// /sdcard/.
                	player.setDataSource("/sdcard/" + fileLoc);
                }
            }
            this.setState(STATE.MEDIA_STARTING);
            player.setOnPreparedListener(this);
            // prepare blocks until the source is ready, which is why the duration can be read on
            // the next step.
            player.prepare();

            // Get duration
            duration = Float.parseFloat(this.getDurationInSeconds());
        }
	}
	/**
	 * 设置音频模式
	 */
	private boolean playMode() {
		// Returns false only in RECORD mode; NONE is switched to PLAY.
		boolean ret = true;
		switch (this.mode) {
		case NONE:
			this.setMode(MODE.PLAY);
			break;
		case PLAY:
			break;
		case RECORD:
			Log.d(LOG_TAG, "AudioPlayer Error: Can't play in record mode.");
			ret = false;
			break;
		}
		return ret;
	}
	/**
	 * 设置音频录制模式
	 */
	private void setMode(MODE mode) {
		this.mode = mode;
	}
	/**
	 * 设置音频状态
	 */
	private void setState(STATE state) {
		this.state = state;
	}
	/**
	 * 获取音频航迹的位置
	 */
	public String  getCurrentPosition() {
		String ret = "0";
		// Position is read from the player only while running or paused; every other state reports
		// "0".
		if (state != STATE.MEDIA_RUNNING && state != STATE.MEDIA_PAUSED) {
			return ResultUtil.getSuccessResult(ret).toString();
		}
		ret = player.getCurrentPosition() + "";
		return ResultUtil.getSuccessResult(ret).toString();
	}

	/**
	 * 获取音频航迹的总长度
	 */
	public String getDuration() {
		String ret = (player != null) ? (player.getDuration() + "") : "0";
		Log4j.debug(LOG_TAG, "音频长度：" + ret);
		return ResultUtil.getSuccessResult(ret).toString();
	}

	/**
	 * 获取音频航迹的总长度 （秒）
	 */
	public String getDurationInSeconds() {
		// Converts the player's milliseconds to seconds as text, e.g. 83500 gives "83.5".
		String ret = (player.getDuration() / 1000.0f) + "";
		return ret;
	}

	/**
	 * 获取播放的状态
	 */
	public String getState() {
		// Reports the state ordinal, e.g. "2" while paused.
		return ResultUtil.getSuccessResult(this.state.ordinal() + "").toString();
	}

	/**
	 * 获取当前音量
	 */
	public String getVolume() {
		Log4j.debug(LOG_TAG, "进入音量获取");
		AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// Reads the system music stream volume, not a per-player setting.
		int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		Log4j.debug(LOG_TAG, "当前音量：" + volume);
		Log4j.debug(LOG_TAG, "返回结果：" + ResultUtil.getSuccessResult(volume + ""));
		return ResultUtil.getSuccessResult(volume + "").toString();
	}
	/**
	 * 判断是不是循环播放
	 */
	public String isLooping() {
		if (player.isLooping()) {
			return ResultUtil.getSuccessResult().toString();
		}
		return ResultUtil.getFailureResult("false").toString();
	}

	/**
	 * is this audio streaming?
	 * 
	 * @param url
	 * @return boolean
	 */
	public boolean isStreaming(String url) {
		if (url.contains("http://") || url.contains("https://")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Callback to be invoked when playback of a media source has completed. 当播放完成后调用
	 */
	public void onCompletion(MediaPlayer mp) {
		Log.d(LOG_TAG, "on completion is calling stopped");
		// Fires the "<modelId>onStop" event with empty arguments before marking the state stopped.
		EventManager.callBack(getContext(), getModelId() + "onStop", "");
		this.setState(STATE.MEDIA_STOPPED);
	}
	/**
	 * Called to indicate an error.如果播放失败调用返回异常
	 */
	public boolean onError(MediaPlayer player, int what, int extra) {
		Log.d(LOG_TAG, "AudioPlayer.onError(" + what + ", " + extra + ")");
		// The player is released and dropped; the next start makes a new one.
		this.player.stop();
		// After release the reference is dropped, so readyPlayer's MEDIA_NONE branch creates a
		// fresh MediaPlayer.
		this.player.release();
		this.player = null;
		this.setState(STATE.MEDIA_NONE);
		return false;
	}

	/**
	 * Called when the media file's dimensions are available or have changed.当音频加载完成后
	 */
	public void onPrepared(MediaPlayer mp) {
		// Listen for playback completion
		this.player.setOnCompletionListener(this);
		// Applies any position seekTo stored while the source was still preparing.
		player.seekTo(seekOnPrepared);

		// When nobody has asked to play yet, state stays MEDIA_STARTING, so a later start finds
		// readyPlayer returning true and plays directly.
		if (prepareOnly) {
			this.setState(STATE.MEDIA_STARTING);
		} else {
			player.start();
			this.setState(STATE.MEDIA_RUNNING);
			this.seekOnPrepared = 0;
		}
		// Get duration
		duration = Float.parseFloat(this.getDurationInSeconds());
		prepareOnly = true;
	}
	/**
	 * 暂停播放音频
	 */
	public String pause() {
		String ret = "";
		// Pausing works only from MEDIA_RUNNING with a player; otherwise the failure carries the
		// state ordinal, e.g. "3" for MEDIA_STARTING.
		if (state == STATE.MEDIA_RUNNING && player != null) {
			player.pause();
			this.setState(STATE.MEDIA_PAUSED);
			ret = ResultUtil.getSuccessResult().toString();
		} else {
			Log.d(LOG_TAG, "AudioPlayer Error: pausePlaying() called during invalid state: " + this.state.ordinal());
			ret = ResultUtil.getFailureResult(this.state.ordinal() + "").toString();
		}

		return ret;
	}
	/**
	 * 根据音频文件的路径创建音频
	 */
	public boolean readyPlayer(String file) {
		// True only when the player is already prepared (STARTING, RUNNING, PAUSED) or a stopped
		// player was rewound on the same file; a fresh load returns false even when it succeeded,
		// so start checks state afterwards.
		boolean ret = false;
		if (playMode()) {
			switch (this.state) {
			case MEDIA_NONE:
				if (player == null) {
					player = new MediaPlayer();
				}
				try {
					this.loadAudioFile(file);
				} catch (Exception e) {
					Log.e(LOG_TAG, "AudioPlayer Error: can't load " + file, e);
					this.setState(STATE.MEDIA_NONE);
				}
				break;
			// Clearing prepareOnly makes onPrepared start playback once preparation finishes.
			case MEDIA_LOADING:
				Log.d(LOG_TAG, "AudioPlayer Loading: startPlaying() called during media preparation: " + STATE.MEDIA_STARTING.ordinal());
				this.prepareOnly = false;
				break;
			case MEDIA_STARTING:
			case MEDIA_RUNNING:
			case MEDIA_PAUSED:
				ret = true;
				break;
			case MEDIA_STOPPED:
				// audioFile still holds the previous URL here, because start assigns it only after
				// this method returns.
				if (audioFile.compareTo(file) == 0) {
					// player was stopped, just reset to the beginning
					player.seekTo(0);
					player.pause();
					ret = true;
				} else {
					// reset a new file
					player.reset();
					try {
						this.loadAudioFile(file);
					} catch (Exception e) {
						Log.e(LOG_TAG, "AudioPlayer Error: can't load " + file, e);
						this.setState(STATE.MEDIA_NONE);
					}
				}
				break;
			default:
				Log.d(LOG_TAG, "AudioPlayer Error: startPlaying() called during invalid state: " + this.state);
			}
		}
		return ret;
	}
	/**
	 * 向前或者向后操作音频
	 */
	public String seekTo(String milliseconds) {
		// Input is in seconds and is converted to milliseconds, e.g. "5" becomes 5000.
		int seekMilliseconds = Integer.parseInt(milliseconds) * 1000;
		String ret = "";
		// readyPlayer may itself load the current file; when it is not ready, the position is kept
		// for onPrepared to apply.
		if (this.readyPlayer(audioFile)) {
			player.seekTo(seekMilliseconds);
			Log.d(LOG_TAG, "Send a onStatus update for the new seek");
			ret = ResultUtil.getSuccessResult().toString();
		} else {
			seekOnPrepared = seekMilliseconds;
			ret = ResultUtil.getFailureResult("false").toString();
		}
		return ret;
	}
	/**
	 * 设置音量
	 */
	public String setVolume(String volumeStr) {
		String ret = "";
		try {
			int volume = Integer.parseInt(volumeStr);
			AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			// Sets the music stream index with flags 0, so no volume UI is shown; non-numeric text
			// yields the failure result instead.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			ret = ResultUtil.getSuccessResult().toString();
		} catch (NumberFormatException nfe) {
			ret = ResultUtil.getFailureResult("设置音量失败").toString();
		}
		return ret;
	}

	/**
	 * 开始播放音频
	 */
	public String start(String jsonStr) {
		String ret = "";
		JSONObject json = JSONObject.parseObject(jsonStr);
		String file = json.getString("url");
		boolean isLooping=  json.getBoolean("isLooping");
		boolean ready = this.readyPlayer(file);
		audioFile = file;
		// The player was already prepared, so playback starts now and any pending seek is
		// discarded.
		if (ready && player != null) {
			player.start();
			player.setLooping(isLooping);
			this.setState(STATE.MEDIA_RUNNING);
			this.seekOnPrepared = 0; 
			ret =  ResultUtil.getSuccessResult().toString();
		} else if (state == STATE.MEDIA_NONE) {
			// The file could not be loaded, so nothing will play.
			ret = ResultUtil.getFailureResult("播放音频失败").toString();
		} else {
			// A load is under way or done without playing yet; looping is set now and prepareOnly
			// is cleared so onPrepared starts playback.
			player.setLooping(isLooping);
			this.prepareOnly = false;
			ret = ResultUtil.getSuccessResult().toString();
		}		
		return ret;
	}
	/**
	 * 停止播放音频，同时返回到音频的起始位置
	 */
	public String stop() {
		String ret;
		// Rewinds with pause and seekTo(0) instead of MediaPlayer.stop, so the player stays
		// prepared and readyPlayer's MEDIA_STOPPED branch can replay the same file; the state ends
		// as MEDIA_STOPPED.
		if (state == STATE.MEDIA_RUNNING || state == STATE.MEDIA_PAUSED) {
			player.pause();
			player.seekTo(0);
			this.setMode(MODE.NONE);
			this.setState(STATE.MEDIA_NONE);
			Log.d(LOG_TAG, "stopPlaying is calling stopped");
			this.setState(STATE.MEDIA_STOPPED);
			ret = ResultUtil.getSuccessResult().toString();
		} else {
			Log.d(LOG_TAG, "AudioPlayer Error: stopPlaying() called during invalid state: " + state.ordinal());
			ret = ResultUtil.getFailureResult(this.state.ordinal() + "").toString();
		}
		return ret;
	}
	/**
	 * 减少音量
	 */
	public String volumeDown() {
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// Lowers the music stream by one step with the system volume UI shown, then reports the
		// new level through getVolume.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		return getVolume();
	}
	/**
	 * 放大音量
	 */
	public String volumeUp() {
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// Raises the music stream by one step with the system volume UI shown, then reports the
		// new level through getVolume.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		return getVolume();
	}
}
