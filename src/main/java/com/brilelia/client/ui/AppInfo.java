package com.brilelia.client.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brilelia.client.data.ImageCacheManager;
import com.brilelia.client.data.RequestManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * The application: sets up, once, what every screen uses (Universal Image Loader, the Volley
 * queue and its image loader) and gives the app context and version to the rest of the code.
 */
public class AppInfo extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        initImageLoader(this);
        RequestManager.init(this);
        ImageCacheManager.init(RequestManager.mRequestQueue);
    }

    private static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // A new application instance brings its own cache folders, so a loader set up for an
        // earlier one is replaced.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(config);
    }

    public static Context getContext() {
        return mContext;
    }

    public static int getVersionCode() throws PackageManager.NameNotFoundException {
        return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
    }

    public static String getAppVersionName() throws PackageManager.NameNotFoundException {
        return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
    }

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }
}
