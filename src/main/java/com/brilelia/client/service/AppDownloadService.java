/*
 * Downloads one app per start request on IntentService's single worker thread, so queued requests
 * run one after another. onHandleIntent asks FileUtil to prepare the target and reads the outcome
 * from FileUtil's static isCreateFileSucess and updateFile. It then streams the URL into that file
 * and reports the result by toast. Toasts are posted to the main looper because the worker thread
 * has none.
 */
package com.brilelia.client.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brilelia.client.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an app (extras Key_App_Name, Key_Down_Url) into the file FileUtil.createFile(name)
 * prepares, on the service's worker thread, tells the user the outcome by a toast and stops
 * itself once no download is left.
 */
public class AppDownloadService extends IntentService {
    /**
     * Bound to the main looper so that showToast can be called from the worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppDownloadService() {
        super("AppDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String appName = intent.getStringExtra("Key_App_Name");
        String downUrl = intent.getStringExtra("Key_Down_Url");
        // FileUtil reports through static fields, so these reads must come straight after
        // createFile on this same thread.
        FileUtil.createFile(appName);
        if (!FileUtil.isCreateFileSucess) {
            showToast("存储卡不可用，无法下载" + appName);
            return;
        }
        File target = FileUtil.updateFile;
        if (downloadFile(downUrl, target)) {
            showToast(appName + "下载完成：" + target.getPath());
        } else {
            showToast(appName + "下载失败");
        }
    }

    private boolean downloadFile(String downUrl, File target) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(downUrl).openConnection();
            // Connecting may take at most 10 s, and each read may block up to 30 s. A stalled
            // transfer therefore ends in failure instead of holding up the queue.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Any status other than 200, such as 404, counts as failure, and the file is not
            // opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            // Passing false truncates an existing file, so an earlier download under the same name
            // is overwritten.
            OutputStream out = new FileOutputStream(target, false);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 only at the end of the stream. Writing len bytes rather than the
                // whole buffer keeps the last, partial chunk exact.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            // Any I/O error, including a timeout, returns false. Bytes already written stay in the
            // file.
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void showToast(final String text) {
        // The application context outlives the service, which may already be destroyed when the
        // posted toast runs.
        final Context context = getApplicationContext();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
