/*
 * Prepares an APK download target on external storage and reports the outcome through static
 * fields, alongside small helpers that check storage state and create or test paths. Callers read
 * updateDir, updateFile and isCreateFileSucess after createFile returns.
 */
package com.brilelia.client.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil
{
    public static boolean isCreateFileSucess;
    
    public static File updateDir = null;
    public static File updateFile = null;

    /***********
     * 保存升级APK的目录
     ***********/
    public static void createFile(String app_name)
    {
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
        {
            // Set true up front; only a createNewFile failure below turns it back to false, and a
            // file that already exists counts as success.
            isCreateFileSucess = true;
            updateDir = new File(Environment.getExternalStorageDirectory() + "/brilelia/");
            updateFile = new File(updateDir + "/" + app_name + ".apk");
            if (!updateDir.exists())
            {
                // The mkdirs result is not checked, so a failed directory only shows up as the
                // later createNewFile exception.
                updateDir.mkdirs();
            }
            if (!updateFile.exists())
            {
                try
                {
                    updateFile.createNewFile();
                }
                catch (IOException e)
                {
                    isCreateFileSucess = false;
                    e.printStackTrace();
                }
            }
        }
        else
        {
            isCreateFileSucess = false;
        }
    }

    public static boolean hasSdcard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean createPath(String path) {
        File f = new File(path);
        // An existing path returns true even if it is a plain file rather than a directory.
        return f.exists() ? true : f.mkdirs();
    }

    public static boolean exists(String file) {
        File f = new File(file);
        return f.exists();
    }
}
