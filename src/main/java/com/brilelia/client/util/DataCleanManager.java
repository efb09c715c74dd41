package com.brilelia.client.util;

import android.content.Context;
import android.os.Environment;

import com.brilelia.client.dao.DataProvider;
import com.brilelia.client.ui.AppInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Measures and clears what the app stores. Folders are kept and only the files in them are
 * deleted, so the image and Volley caches go on writing into them.
 */
public class DataCleanManager {

    /**
     * Internal cache (/data/data/PACKAGE/cache).
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * External cache (/mnt/sdcard/Android/data/PACKAGE/cache), when the card is mounted.
     */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(CacheUtils.getExternalCacheDir(context));
        }
    }

    /**
     * Both caches, the databases and the files folder; the shared preferences stay.
     */
    public static void cleanApplicationData(Context context) {
        cleanInternalCache(context);
        cleanExternalCache(context);
        // An open database whose file is deleted cannot be written any more, so the provider's
        // helper is closed first and opens a new, empty database on its next use.
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper helper = DataProvider.getDBHelper();
            if (helper != null) {
                helper.close();
            }
            deleteFilesByDirectory(context.getDatabasePath("x").getParentFile());
        }
        deleteFilesByDirectory(context.getFilesDir());
    }

    /**
     * Size of both caches (the ones SettingsFragment clears), e.g. "0.00B", "512.00B", "12.5KB",
     * "3.25MB".
     */
    public static String getCacheSize() {
        Context context = AppInfo.getContext();
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(CacheUtils.getExternalCacheDir(context));
        }
        return getFormatSize(size);
    }

    private static String getFormatSize(long size) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        if (size < 1024) {
            return new DecimalFormat("0.00", symbols).format(size) + "B";
        }
        DecimalFormat format = new DecimalFormat("0.0#", symbols);
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return format.format(value) + units[unit];
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteFilesByDirectory(child);
            } else {
                child.delete();
            }
        }
    }
}
