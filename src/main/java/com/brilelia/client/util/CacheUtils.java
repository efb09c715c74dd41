/*
 * Picks an external cache folder: where hasExternalCacheDir is true it asks the Context for its
 * own, otherwise it builds a fixed path under external storage's Android/data folder.
 */
package com.brilelia.client.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 缓存工具 区分缓存地址 低于2.2不支持自定义缓存文件夹
 */
public class CacheUtils {

    /**
     * 2.2一下可以自定文件位置
     */
    public static File getExternalCacheDir(Context context) {
        if (hasExternalCacheDir())
            return context.getExternalCacheDir();
        return new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "data" + File.separator + "brilelia/cache" + File.separator);
    }

    /**
     * 判断是否支持数据缓存
     */
    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
