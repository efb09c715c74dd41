/*
 * Reports whether the device has a connected network. It uses AppInfo's context, so callers need
 * no Context of their own.
 */
package com.brilelia.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brilelia.client.ui.AppInfo;

public class NetWorkState {

    /**
     * True when the ConnectivityManager reports a connected active network.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppInfo.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no active network, for example in airplane
        // mode, and that case counts as unavailable.
        return info != null && info.isConnected();
    }
}
