/*
 * Uploads buffered log lines from Log to the debug server's /log address on its own thread, one
 * HTTP request per entry. run calls doSendLog in an endless loop, waiting 500 ms when the buffer
 * is empty and 6 s after any failure. setLogUrl changes the address between sends.
 */
package com.peldelia.emp.client.debug;

import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class LogService extends Thread
{

    IHttpClient httpCliet = null;

    String logUrl = "http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/log";

    OutputStreamWriter out = null;

    public LogService()
    {
        super();
        httpCliet = HttpClientFactory.getHttpClient(); 
        httpCliet.setRequestURL(logUrl);
    }

    public void doSendLog()
        throws Throwable
    {
        if (Log.logs.size() > 0)
        {
            String logInfo = "";
            // The oldest entry is taken and removed before the request is made, so if sending
            // throws, that entry is not sent again.
            logInfo = Log.logs.get(0);
            logInfo = URLEncoder.encode(logInfo, "utf8");
            Log.logs.remove(0);
            // Built from logUrl on every send, so a URL set by setLogUrl applies to the next
            // entry.
            URL url = new URL(logUrl);

            URLConnection http_con = url.openConnection();
            // 300000 ms, that is five minutes, to connect.
            http_con.setConnectTimeout(300000);
            http_con.setDoInput(true);
            http_con.setDoOutput(true);
            http_con.setRequestProperty("Connection", "Keep-Alive");
            http_con.setRequestProperty("Charset", "UTF-8");
            // URL-encoded text is plain ASCII, so the Latin-1 writer sends it byte for byte.
            out = new OutputStreamWriter(http_con.getOutputStream(), "8859_1");

            out.write(logInfo);
            out.flush();
            out.close();

            //Get    
            String tips = "";
            InputStream urlStream;

            // The response is read to the end before the next entry is taken.
            urlStream = http_con.getInputStream();//来获得网页返回信息   
            BufferedReader in = new BufferedReader(new InputStreamReader(urlStream));
            String msg = null;
            while ((msg = in.readLine()) != null)
            {
                tips += msg + "\r\n";
            }

        }
        else
        {
            // nothing to send: wait for the next log line instead of spinning
            sleep(500);
        }

    }

    public void run()
    {
        // Thread.run does nothing here, since no Runnable was passed to the constructor.
        super.run();
        // Nothing ends this loop: every Throwable, interrupts included, is caught and followed by
        // another attempt.
        do
        {
            try
            {
                doSendLog();
            }
            catch (Throwable e) 
            {
                
                try
                {
                    sleep(6000); //若发生异常等待6秒钟再次尝试
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        while(true);

    }

    public void setLogUrl(String url) 
    {
        logUrl = url;
    }

}
