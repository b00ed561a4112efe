/*
 * Application subclass that sets up shared services once per process in onCreate. These are a
 * Volley request queue exposed statically, push, crash reporting, the FFmpeg wrapper with debug
 * output off, MobSDK, and the image loader with memory and disk caches. The remaining overrides
 * only log and then delegate to the parent.
 */
package com.quavator.huaningnews;

import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.igexin.sdk.PushManager;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import io.dcloud.application.DCloudApplication;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.IOException;

public class MyApp extends DCloudApplication {
    /**
     * Null until onCreate runs; getQueue returns this same field.
     */
    public static RequestQueue queue;
    private String TAG = MyApp.class.getSimpleName();


    @Override
    public void onCreate() {
        super.onCreate();
        //初始化网络框架
        queue = Volley.newRequestQueue(getApplicationContext());
        //初始化个推
        PushManager.getInstance().initialize(this.getApplicationContext());
        //初始化崩溃SDK
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //是否debug
        RxFFmpegInvoke.getInstance().setDebug(false);
        // Consent is submitted as granted before MobSDK.init is called.
        MobSDK.submitPolicyGrantResult(true, null);
        MobSDK.init(this);

        initUIL();
    }

    private void initUIL() {
        // The disk cache lives in an "imagCache" folder at the root of shared external storage.
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "imagCache");
        // If LruDiskCache throws, the error is printed and null is passed to the builder.
        DiskCache diskCache = null;
        try {
            // Limits are 50 * 1024 * 1024 = 52,428,800 bytes and 100 files; least recently used
            // entries are evicted when either limit is hit.
            diskCache = new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new WeakMemoryCache())
                .threadPoolSize(3)
                .memoryCacheSizePercentage(12)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .diskCache(diskCache)
                .build();
        ImageLoader.getInstance().init(config);
    }


    @Override
    public void onTerminate() {
        Log.d(TAG, "onTerminate");
        super.onTerminate();
    }


    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory");
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }


    public static RequestQueue getQueue() {
        return queue;
    }


}
