/*
 * Provides page timers. pause fires a single "setTimeout" callback after a delay, and setInterval
 * and clearInterval manage repeating TimerTask objects kept in timerTasks under an id.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.other.TimerTask;

import java.util.HashMap;
import java.util.Map;

public class EmpTimerBridge extends BaseBridge  {
	BaseActivity context;
	Map<String,TimerTask> timerTasks ;
	
	public EmpTimerBridge(BaseActivity context) {
		super(context);
		this.context = context;
		timerTasks = new HashMap<String,TimerTask>();
	}


	public void pause(String time){
		// time is milliseconds given as text. A non-numeric value throws NumberFormatException on
		// the caller's thread before any thread starts.
		new MyThread(Integer.parseInt(time)).start();
	}


	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					EventManager.callBack(context, "setTimeout","");
					break; 

				default:
					break;
			}
		}
	};

	private class MyThread extends Thread{
		private int time;
		public MyThread(int time){
			this.time = time;
		}
		@Override
		public void run() {
			super.run();
			try {
				// If the sleep is interrupted, the message is still sent, so the callback fires
				// early rather than never.
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
		}
	}

	/**
	 * 创建一个重复的定时器
	 * @param args 
	 * 			modelId :计时器ID
	 * @param timer
	 * 			time :时间间隔
	 * @return 定时器的字符串表示
	 */
	public String setInterval(String args,String timer){
		TimerTask timerTask = new TimerTask(context);
		timerTask.setModelId(args);
		timerTask.start(1000, Integer.parseInt(timer));
		// Reusing an id replaces the map entry without stopping the earlier task, so clearInterval
		// can then reach only the newest one.
		timerTasks.put(args, timerTask);
		return timerTask.toString();
	}
	
	/**
	 * 清除一个定时器
	 * @param id 定时器ID
	 */
	public void clearInterval(String id){
		TimerTask timerTask = timerTasks.get(id);
		if(timerTask != null){
			timerTask.stop();
			timerTasks.remove(id);
		}
		
	}
}
