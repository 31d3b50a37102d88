/*
 * Application subclass that exposes itself through a static getInstance, builds a SystemInfo
 * object and sets up the Universal Image Loader with shared default display options. Other classes
 * reach the application context through getInstance, which is null until onCreate has run and
 * again after onTerminate.
 */
package me.valvanix.framework;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import me.valvanix.framework.util.DebugLog;
import me.valvanix.framework.util.PreferenceWrapper;

public class BaseApplication extends Application
{
    private static BaseApplication INSTANCE;

    /**
     * Display callbacks go through this handler on the main looper, so they run on the UI thread.
     */
    public static Handler ImageLoaderHandler = new Handler(Looper.getMainLooper());

    /**
     * Every image shows default_avatar while loading, for an empty URI and on failure. Decoded
     * images use RGB_565, two bytes per pixel.
     */
    public static final DisplayImageOptions DefaultDisplayImageOptions =
            new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar) //加载时显示的图片
                    .showImageForEmptyUri(R.drawable.default_avatar) //空URI显示图片
                    .showImageOnFail(R.drawable.default_avatar) //加载失败后显示的图片
                    .cacheInMemory(true)//内存中保存原图片
                    .cacheOnDisk(true)//SD卡保存原图片
                    .handler(ImageLoaderHandler).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
    private SystemInfo mSystemInfo;

    public static BaseApplication getInstance()
    {
        return INSTANCE;
    }

    public SystemInfo getSystemInfo()
    {
        return mSystemInfo;
    }

    private void initImageLoader(Context context)
    {
        try
        {
            ImageLoaderConfiguration config =
                    new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                            .denyCacheImageMultipleSizesInMemory()
                            .defaultDisplayImageOptions(DefaultDisplayImageOptions)
                            .build();
            ImageLoader.getInstance().init(config);
        }
        catch (Exception e)
        {
            // Setup errors are printed and startup continues, without init having completed.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        DebugLog.loge("BaseApplication onCreate()");

        // Set before the rest of startup so code run during it can already call getInstance.
        INSTANCE = this;

        // 初始化PreferenceWrapper
        PreferenceWrapper.initialize(BaseApplication.this);
        // 设置全局属性

        mSystemInfo = new SystemInfo(getApplicationContext());
        mSystemInfo.init();

        initImageLoader(BaseApplication.this);
    }

    @Override
    public void onTerminate()
    {
        INSTANCE = null;
        super.onTerminate();
        DebugLog.loge("BaseApplication onTerminate()");
    }
}
