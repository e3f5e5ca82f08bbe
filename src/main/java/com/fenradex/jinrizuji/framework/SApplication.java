/*
 * Application subclass that publishes itself through static accessors and creates a main-thread
 * Handler. It initializes the image loader with defaults. It also creates one Volley request queue
 * on first request and wraps a private SharedPreferences file for global key-value data.
 */
package com.fenradex.jinrizuji.framework;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.fenradex.jinrizuji.app.util.Configure;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 应用入口：持有请求队列、主线程Handler和全局数据。
 * 全局数据存放在名为 Configure.SP_FILE_NAME 的 SharedPreferences 中，与 SPUtils 读取的是同一份。
 */
public class SApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null and getContext fails if called before that.
     */
    private static SApplication instance;
    private static Handler handler;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bound to the main looper, so work posted from background threads runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // 图片加载器使用默认配置，显示选项由 LoadImageUtils 逐次给出
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    @Override
    public void onTerminate() {
        // 停止请求队列的线程
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onTerminate();
    }

    public static SApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * 主线程Handler
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * 请求队列：磁盘缓存 + HttpURLConnection，不依赖 Apache HttpClient
     */
    public RequestQueue getRequestQueue() {
        // Created and started on the first call and reused after that.
        if (requestQueue == null) {
            // The disk cache lives in the "volley" folder under the app cache directory; network
            // calls use HttpURLConnection.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            // Without start, the dispatcher threads never run and queued requests are never sent.
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * Every getter and setter goes through this same private preferences file.
     */
    private SharedPreferences sp() {
        return getSharedPreferences(Configure.SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key stored under another type throws ClassCastException, which is how
     * SharedPreferences behaves.
     */
    public String getGlobalData(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public boolean getGlobalData(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    public void setGlobalData(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following read
        // already sees the value.
        sp().edit().putString(key, value).apply();
    }

    public void setGlobalData(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
