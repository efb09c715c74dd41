/*
 * Asks a server for the newest release, compares it with the installed version code and reacts
 * through a Handler: a newer release opens a dialog whose download button starts
 * AppDownloadService, otherwise a toast may say the app is current. checkVersion does the blocking
 * request and stores the reply in fields; checkHandler reads them later on a fresh thread running
 * its own Looper. The no-argument Handler binds to the thread that constructs this object, so that
 * thread needs a Looper.
 */
package com.brilelia.client.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.brilelia.client.service.AppDownloadService;
import com.brilelia.client.ui.AppInfo;
import com.brilelia.client.view.DialogBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateManager {
    private Context mContext;

    /*
     * ----日志级别:1-新版,2--已经是最新版------
     */

    private int serviceCode;
    /**
     * Filled from the first element of the reply array and read later by the dialog; they stay
     * null if the array is empty.
     */
    private String logString;
    private String downloadURL;
    /**
     * Shared between the worker thread and the button listeners so either button can dismiss it.
     */
    private Dialog dialog;
    /**
     * Starts true, so on a fresh object a failed or non-200 request returns true as if no update
     * existed.
     */
    private boolean isUpDate = true;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    private int isNew = 1;
    private String titleString;

    @SuppressWarnings("deprecation")
    public boolean checkVersion(final int isNews) {
        int versionCode = 0;
        try {
            versionCode = AppInfo.getVersionCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet http;
            if (isNews==2){
                http = new HttpGet("https://api.example/ipa/client?key=YOUR_API_KEY&client=android");
            }else if(isNews==3){
                http = new HttpGet("https://api.example/ipa/client?key=YOUR_API_KEY&client=android&beta=1");
            }else {
                http = new HttpGet("https://api.example/ipa/client?key=YOUR_API_KEY&client=android");
            }
            HttpResponse response = client.execute(http);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String jsonString = EntityUtils.toString(response.getEntity());
                JSONArray versions = new JSONArray(jsonString);
                if (versions.length() != 0) {
                    JSONObject json = versions.getJSONObject(0);
                    // A non-numeric version throws, is caught below, and leaves isUpDate
                    // unchanged.
                    serviceCode = Integer.valueOf(json.getString("version"));
                    logString = json.getString("log");
                    downloadURL = json.getString("download_url");
                    titleString = json.getString("title");
                }

                // Example: installed 5 and server "7" gives 7 > 5, so the result is false and
                // message 1 opens the download dialog. If the array was empty, serviceCode keeps 0
                // or its earlier value.
                if (serviceCode > versionCode) {
                    isUpDate = false;
                    Message message = Message.obtain();
                    message.what = 1;
                    checkHandler.sendMessage(message);
                } else {
                    isUpDate = true;
                    Message message = Message.obtain();
                    // With isNews 2 this shows the already-latest toast; any other value except 1
                    // shows nothing.
                    message.what = isNews;
                    checkHandler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpDate;
    }

    Handler checkHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            isNew = msg.what;
            // A new thread calls Looper.prepare so the Toast and Dialog have a Looper to run on;
            // Looper.loop then blocks until quit.
            new Thread(new Runnable() {
                @SuppressLint("ShowToast")
                @Override
                public void run() {
                    Looper.prepare();
                    if (isNew == 1) {
                        DialogBuilder customButtons = new DialogBuilder(mContext) {
                            @Override
                            public Dialog build() {
                                mBuilder.setTitle(titleString);
                                mBuilder.setMessage(logString);
                                mBuilder.addButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                mBuilder.addButton("下载", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent it = new Intent(mContext, AppDownloadService.class);
                                        it.putExtra("Key_App_Name", "少数派客户端");
                                        it.putExtra("Key_Down_Url", downloadURL);
                                        // The extras carry the app name and the URL saved by
                                        // checkVersion.
                                        mContext.startService(it);
                                        dialog.dismiss();
                                    }
                                });
                                return mBuilder.create();
                            }
                        };
                        dialog = customButtons.build();
                        // The dialog runs on this thread's looper; once it is gone the thread ends.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                Looper.myLooper().quit();
                            }
                        });
                        dialog.show();
                    }

                    if (isNew == 2) {
                        Toast.makeText(mContext, "已经是最新版", Toast.LENGTH_SHORT).show();
                    }
                    // Quitting before loop() makes loop() return right away, ending the thread
                    // when no dialog is shown.
                    if (isNew != 1) {
                        Looper.myLooper().quit();
                    }
                    Looper.loop();
                }
            }).start();
        };
    };
}
