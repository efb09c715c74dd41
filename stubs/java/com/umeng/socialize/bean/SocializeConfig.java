// Stand-in for the Umeng social SDK's SocializeConfig: keeps the SSO handlers by request code.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

    private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    // The stand-in has no share panel to offer platforms in and follows no account after
    // sign-in, so these two settings change nothing.
    public void supportAppPlatform(Context context, SHARE_MEDIA platform, String content, boolean supported) {
    }

    public void addFollow(SHARE_MEDIA platform, String uid) {
    }
}
