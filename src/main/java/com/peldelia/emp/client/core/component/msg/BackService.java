/*
 * A started service that runs an inactivity countdown and ends the whole app when it expires. Each
 * start cancels any running countdown and schedules a fresh timer task to fire first after one
 * hour, then every five seconds. When it fires, the task posts a message to a Handler built in
 * onCreate, so the shutdown runs on the thread that created the service rather than on the Timer
 * thread. The handler stops the timer and the service, logs out through the activity saved by
 * actionStart, and kills the process. Binding is not offered, since onBind returns null.
 */
package com.peldelia.emp.client.core.component.msg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class BackService extends Service {
    public static String MQTT_CLIENT_ID = "ABCDEF12345678";
    private static final String ACTION_START = MQTT_CLIENT_ID + ".START";
    private static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";
    private Task task;
    private Handler handler;
    private static BaseActivity context;

    /**
     * 启动服务
     *
     * @param ctx
     */
    public static void actionStart(Context ctx) {
        Intent i = new Intent(ctx, BackService.class);
        // The context must be a BaseActivity, or this cast throws; the handler later reads it to
        // reach the App for logout.
        context = (BaseActivity) ctx;
        i.setAction(ACTION_START);
        ctx.startService(i);
    }

    public static void actionStop(Context ctx) {
        Intent i = new Intent(ctx, BackService.class);
        i.setAction(ACTION_STOP);
        ctx.stopService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                Log.i("dealback", "后台超时，销毁程序");
                // Cancelling the Timer first keeps the five-second repeats from posting more
                // messages while the process is torn down.
                task.stop();
                stopSelf();
                App app = context.getApp();
                if (app != null) {
                    app.loginOutApp();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        task.stop();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // a start while a countdown runs ends that one: the new one counts
        if (task != null) {
            task.stop();
        }
        task = new Task();
        Log.i("dealback", "程序进入后台，开始计时");
        // 1 * 60 * 60 * 1000 = 3,600,000 ms, so the first message comes one hour after this start;
        // the 5000 ms period only matters if that first message has not ended the process.
        task.start(1 * 60 * 60 * 1000, 5000);
    }

    class Task extends TimerTask {
        /**
         * Each Task owns its own Timer, so stop cancels only this countdown; a new Task is needed
         * per start because a TimerTask can be scheduled only once.
         */
        private Timer timer = new Timer();

        @Override
        public void run() {
            // The handler ignores the message's what value, so any message sent here triggers
            // shutdown.
            handler.sendEmptyMessage(1);
        }

        public void start(int delay, int period) {
            timer.schedule(this, delay, period);
        }

        public void stop() {
            timer.cancel();
        }
    }
}
