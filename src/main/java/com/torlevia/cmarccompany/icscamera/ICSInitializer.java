/*
 * Loads two parameter arrays, 1G and 2G, on two background threads and notifies a listener once
 * both are present. init clears the ready flag, stores the listener and starts both loaders. Each
 * loader tries an HTTPS download of its JSON configuration, falls back to the bundled asset of the
 * same name when anything in that attempt throws, parses the text with ParameterParser and then
 * calls finishParamSetting. The listener therefore runs on a worker thread, and it is not called
 * if both sources fail for an array that is still null.
 */
package com.torlevia.cmarccompany.icscamera;

import android.content.Context;

import com.torlevia.cmarccompany.icscamera.model.ParameterParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ICSInitializer {

    /**
     * Created lazily by getInstance on first use; the one instance holds the listener and both
     * arrays for all callers.
     */
    static ICSInitializer instance = null;

    InitializeFinishListener listener;

    /**
     * Volatile so that isInitialize() on another thread sees the value set inside
     * finishParamSetting.
     */
    private volatile boolean isInitialize = false;
    private String[] parameter1G;
    private String[] parameter2G;

    public static ICSInitializer getInstance() {
        if (instance == null) instance = new ICSInitializer();
        return  instance;
    }

    public interface InitializeFinishListener {
        void finishInitialize();
    }

    /**
     * Returns immediately; completion is signalled only through initListener.
     */
    public void init(final Context context, InitializeFinishListener initListener) {
        isInitialize = false;
        listener = initListener;

        init1GParameter(context);
        init2GParameter(context);
    }

    private void init1GParameter(final Context context) {
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://config.example/setting/compatibility1G.json");
                    HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
                    conn.setRequestMethod("GET");
                    // readLine strips line terminators, so the body is joined into one line
                    // without them.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
                    StringBuilder builder = new StringBuilder();
                    String temp;
                    while (true) {
                        temp = reader.readLine();
                        if (temp == null) break;
                        builder.append(temp);
                    }
                    // Parser exceptions are caught as well, so downloaded text that fails to parse
                    // also leads to the asset fallback.
                    ParameterParser parser = new ParameterParser();
                    parameter1G = parser.initMyParameter(builder.toString());
                    reader.close();

                    finishParamSetting();
                    return;
                } catch(Exception e) {}

                // Download failed: fall back to the bundled asset
                StringBuilder builder = new StringBuilder();
                try {
                    // Reached only when the download attempt threw before returning; the asset
                    // must be named compatibility1G.json.
                    InputStream is = context.getAssets().open("compatibility1G.json");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String temp = null;
                    while (true) {
                        temp = reader.readLine();
                        if (temp == null) break;
                        builder.append(temp);
                    }
                    is.close();
                    reader.close();
                    ParameterParser parser = new ParameterParser();
                    parameter1G = parser.initMyParameter(builder.toString());

                    finishParamSetting();
                    return;
                } catch (Exception e) {
                    // If the asset read also fails, the error is only printed and the thread ends
                    // without calling finishParamSetting.
                    e.printStackTrace();
                }
            }
        });
        myThread.start();
    }

    /**
     * Called by both loader threads. The listener runs on whichever worker thread finishes second,
     * not on the main thread. It fires once per init, and only when both arrays are non-null;
     * the two threads take turns here, so both cannot see the flag unset.
     */
    private synchronized void finishParamSetting() {
        if (parameter1G != null && parameter2G != null) {
            if (isInitialize == false) {
                isInitialize = true;
                if (listener != null) listener.finishInitialize();
            }
        }
    }

    /**
     * Mirror of init1GParameter for the 2G URL and asset. Both threads run at the same time, and
     * either may finish first.
     */
    private void init2GParameter(final Context context) {
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://config.example/setting/compatibility2G.json");
                    HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
                    conn.setRequestMethod("GET");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
                    StringBuilder builder = new StringBuilder();
                    String temp;
                    while (true) {
                        temp = reader.readLine();
                        if (temp == null) break;
                        builder.append(temp);
                    }
                    ParameterParser parser = new ParameterParser();
                    parameter2G = parser.initMyParameter(builder.toString());
                    reader.close();

                    finishParamSetting();
                    return;
                } catch(Exception e) {}

                // Download failed: fall back to the bundled asset
                StringBuilder builder = new StringBuilder();
                try {
                    InputStream is = context.getAssets().open("compatibility2G.json");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String temp = null;
                    while (true) {
                        temp = reader.readLine();
                        if (temp == null) break;
                        builder.append(temp);
                    }
                    is.close();
                    reader.close();
                    ParameterParser parser = new ParameterParser();
                    parameter2G = parser.initMyParameter(builder.toString());

                    finishParamSetting();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        myThread.start();
    }

    /**
     * Set to true just before the listener is called, and only once both arrays are non-null.
     */
    public boolean isInitialize() {
        return isInitialize;
    }

    /**
     * Returns the stored array itself, which is null until its loader has assigned it.
     */
    public String[] getParameter2G() {
        return parameter2G;
    }

    public String[] getParameter1G() {
        return parameter1G;
    }

}
