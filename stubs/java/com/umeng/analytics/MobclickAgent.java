// Stand-in for the Umeng analytics SDK's MobclickAgent (session statistics sent to Umeng's
// service). There is no such service here, so the page start and end calls report nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
