/*
 * Runs hot deployment on one background thread. It first syncs every app's changed files, then
 * keeps waiting on the debug server for further changes and downloads them through DeployInfo. The
 * first startup call creates this thread and a LogService uploader; later calls reconnect, which
 * rebuilds the address, stops the old thread and starts a new one. DeployInfo and Downloader read
 * the static address on every request, and the persisted debug-mode flag lets the loop idle
 * without ending.
 */
package com.peldelia.emp.client.debug;

import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;

public class DebugServices extends Thread
{

    /**
     * Pause in seconds after a failed round; it is multiplied by 1000 for sleep, so 5000 ms.
     */
    private final static int CHECK_TIME = 5;

    private static DebugServices services = null;

    private static Object lock = new Object();

    private static String hotServerUrl = null;

    private static LogService logService = null;

    /**
     * Volatile because disConnect clears it from another thread while run polls it in both loops.
     */
    private volatile boolean isEnable = false;

    private DebugServices()
    {
        // Sets the shared static address, so building a thread also redirects every later request
        // from DeployInfo and Downloader.
        hotServerUrl = "http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/hotdeployment";
    }

    /**
     * 断开连接
     */
    public static void disConnect()
    {
        if (services != null)
        {
            // The interrupt makes a pending sleep throw. The outer catch in run then pauses and
            // re-checks isEnable, which is false by then, so the thread ends.
            services.interrupt();
            services.isEnable = false;
        }
    }

    /**
     * 获取热部署服务器地址
     * 
     * @return 热部署服务器地址，可能为空
     */
    public static String getDebugServerUrl()
    {
        return hotServerUrl;
    }

    /**
     * 是否是调试模式
     */
    public static boolean isDebugMode()
    {
        // Null, or any text other than "true" in any letter case, counts as off.
        return "true".equalsIgnoreCase(ConfigManager.getClientConfig().getDebugMode());
    }

    /**
     * 重新加载服务器地址
     */
    public static void reConnect()
    {
        hotServerUrl = "http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/hotdeployment";
        // The address is updated before the replacement thread is built, which resets it again
        // from the same config.
        disConnect();
        services = new DebugServices();
        services.start();
        //log service
        if (logService != null)
        {
            String url = "http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/log";
            logService.setLogUrl(url);
        }
    }

    /**
     * 设置调式模式
     * 
     * @param debugMode
     */
    public static void setDebugMode(boolean debugMode)
    {
        ClientConfig config = ConfigManager.getClientConfig();
        if (debugMode)
        {
            config.setDebugMode("true");
        }
        else
        {
            config.setDebugMode("false");
        }
        ConfigManager.saveClientConfig(config);
    }

    public static void setDebugServerUrl(String url)
    {
        ClientConfig config = ConfigManager.getClientConfig();
        config.setDebugServerUrl(url);
        ConfigManager.saveClientConfig(config);
    }

    public static void startup()
    {
        // The first call builds both threads under the lock; any later call reconnects instead of
        // starting a second pair.
        if (services == null)
        {
            synchronized (lock)
            {
                if (services == null)
                {
                    services = new DebugServices();
                    services.start();

                    //log service
                    logService = new LogService();                 
                    logService.start();
                }
            }
        }
        else
        {
            reConnect();
        }

    }

    @Override
    public void run()
    {
        Log.d("DebugServices", "进入调试热部署模式:" + hotServerUrl);
        isEnable = true;
        while (isEnable)
        {
            try
            {
                //调试是否被关闭了
                while (!isDebugMode())
                {
                    sleep(1 * 60 * 1000);
                }

                //1、获取所有文件
                DeployInfo.UpdateAllFile();
                //2、如果有文件变更，则会被通知到此处
                while (isEnable)
                {
                    try
                    {
                        DeployInfo.waitingUpdateFile();
                    }
                    catch (Throwable e)
                    {
                        Log.d("DebugServices", "等待热部署文件超时，休息 " + CHECK_TIME + " 秒,url:" + hotServerUrl);
                        if (isDebugMode())
                        {
                            sleep(CHECK_TIME * 1000);
                        }
                        else
                        {
                            break;
                        }
                    }
                }

            }
            catch (Throwable e)
            {
                Log.e("DebugServices", "热部署异常：debug server未启动", e);
                try
                {
                    sleep(CHECK_TIME * 1000);
                }
                catch (InterruptedException e1)
                {
                    Log.e("DebugServices", "热部署处理无法休眠等待，立即进入处理", e);
                }
            }
        }

    }
}
