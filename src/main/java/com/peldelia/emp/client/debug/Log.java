/*
 * Filters log calls by the level in GlobalManager and either keeps them in memory as JSON lines or
 * forwards them to Android's logcat. With logMode 0, the default, each kept message goes into the
 * shared logs buffer, which LogService drains and uploads. Any other mode writes straight to
 * android.util.Log. The is* checks also require GlobalManager's debug flag.
 */
package com.peldelia.emp.client.debug;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.uitl.DateStyle;
import com.peldelia.emp.client.uitl.DateUtil;

import java.util.Date;
import java.util.Vector;

public class Log
{
    /**
     * Levels rise with severity. A call is kept when GlobalManager.logLevel is at or below its
     * level, so logLevel 2 drops v and d but keeps i, w and e.
     */
    public static int verbose = 0;

    public static int debug = 1;

    public static int info = 2;

    public static int warn = 3;

    public static int error = 4;

    public static int _assert = 5;

    /**
     * 0 buffers messages for upload; any other value sends them to logcat.
     */
    static int logMode = 0;

    /**
     * 保留的日志，最多100条
     */
    public static Vector<String> logs = new Vector<String>();

    static void add(String log)
    {
        // Once 100 entries are held the oldest is dropped first, so a 101st add leaves the newest
        // 100.
        if (logs.size() >= 100)
        {
            logs.remove(0);
        }
        logs.add(log);
    }

    private static String createLog(int level, String categroy, String info)
    {
        // Each message becomes one JSON object holding the numeric level, the tag under the key
        // "categroy", the local time as text, and the message itself.
        JSONObject object = JSONObject.parseObject("{}");
        object.put("level", level);
        object.put("categroy", categroy);
        object.put("time", DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
        object.put("info", info);

        return object.toJSONString();
    }

    /**
     * 调试
     * 
     * @param tag
     * @param message
     */
    public static void d(String tag, String message)
    {
        if (GlobalManager.logLevel <= debug)
        {
            if (logMode == 0)
            {
                add(createLog(debug, tag, message));
            }
            else
            {
                android.util.Log.i(tag, message);
            }
        }

    }

    /**
     * 错误
     * 
     * @param tag
     * @param message
     */
    public static void e(String tag, String message)
    {
        if (GlobalManager.logLevel <= error)
        {
            if (logMode == 0)
            {
                add(createLog(error, tag, message));
            }
            else
            {
                android.util.Log.e(tag, message);
            }

        }
    }

    /**
     * 错误带异常
     * 
     * @param tag
     * @param message
     */
    public static void e(String tag, String message, Throwable e)
    {
        if (GlobalManager.logLevel <= error)
        {
            if (logMode == 0)
            {
                // In buffer mode only the message is kept; the Throwable reaches logcat only in
                // the other mode.
                add(createLog(error, tag, message));
            }
            else
            {
                android.util.Log.e(tag, message, e);
            }
        }
    }

    public static int getLogMode()
    {
        return logMode;
    }

    /**
     * 信息
     * 
     * @param tag
     * @param message
     */
    public static void i(String tag, String message)
    {
        if (GlobalManager.logLevel <= info)
        {
            if (logMode == 0)
            {
                add(createLog(info, tag, message));
            }
            else
            {
                android.util.Log.i(tag, message);
            }

        }
    }

    public static boolean isDebug()
    {
        // Unlike d, this also needs GlobalManager.isDebugMode, so it can return false while d
        // still records messages.
        if (GlobalManager.isDebugMode && (Log.debug >= GlobalManager.logLevel))
        {
            return true;
        }
        return false;
    }

    public static boolean isError()
    {
        if (GlobalManager.isDebugMode && (Log.error >= GlobalManager.logLevel))
        {
            return true;
        }
        return false;
    }

    public static boolean isInfo()
    {
        if (GlobalManager.isDebugMode && (Log.info >= GlobalManager.logLevel))
        {
            return true;
        }
        return false;
    }

    public static void setLogMode(int logMode)
    {
        Log.logMode = logMode;
    }

    /**
     * 详细
     * 
     * @param tag
     * @param message
     */
    public static void v(String tag, String message)
    {
        if (GlobalManager.logLevel <= verbose)
        {
            if (logMode == 0)
            {
                add(createLog(verbose, tag, message));
            }
            else
            {
                android.util.Log.v(tag, message);
            }

        }
    }

    /**
     * 警告
     * 
     * @param tag
     * @param message
     */
    public static void w(String tag, String message)
    {
        if (GlobalManager.logLevel <= warn)
        {
            if (logMode == 0)
            {
                add(createLog(warn, tag, message));
            }
            else
            {
                android.util.Log.v(tag, message);
            }
        }
    }
}
