// Stand-in for the Umeng social SDK's UMSocialService. No Weibo service is reached: sign-in
// always succeeds for one local stand-in Weibo account (the server replacement's seed knows the
// same account), and openShare keeps what would have been shared (getSharedContent,
// getSharedMedia) instead of posting it.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

    private static final String WEIBO_UID = "2001";
    private static final String WEIBO_TOKEN = "weibo-local-token";
    private static final String WEIBO_NAME = "WeiboReader";
    private static final String WEIBO_AVATAR = "http://app.example/images/weibo_avatar.png";

    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    // One media per kind, a later one of the same kind replacing the earlier, as in the SDK.
    private final Map<Class<?>, UMediaObject> shareMedia = new LinkedHashMap<Class<?>, UMediaObject>();
    private String sharedContent;
    private List<UMediaObject> sharedMedia = new ArrayList<UMediaObject>();

    public SocializeConfig getConfig() {
        return config;
    }

    // Reports onStart, then (from the main looper, as the SDK does) onComplete with the account's
    // "uid" and "access_token".
    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle value = new Bundle();
                value.putString("uid", WEIBO_UID);
                value.putString("access_token", WEIBO_TOKEN);
                listener.onComplete(value, platform);
            }
        });
    }

    // Reports onStart, then onComplete with status 200 and the account's "uid", "access_token",
    // "screen_name" and "profile_image_url".
    public void getPlatformInfo(Context context, SHARE_MEDIA platform,
            final SocializeListeners.UMDataListener listener) {
        listener.onStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> info = new HashMap<String, Object>();
                info.put("uid", WEIBO_UID);
                info.put("access_token", WEIBO_TOKEN);
                info.put("screen_name", WEIBO_NAME);
                info.put("profile_image_url", WEIBO_AVATAR);
                listener.onComplete(200, info);
            }
        });
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMediaObject media) {
        shareMedia.put(media.getClass(), media);
    }

    public void openShare(Activity activity, boolean forceLogin) {
        sharedContent = shareContent;
        sharedMedia = new ArrayList<UMediaObject>(shareMedia.values());
    }

    // The text of the last openShare, null before any.
    public String getSharedContent() {
        return sharedContent;
    }

    // The media of the last openShare.
    public List<UMediaObject> getSharedMedia() {
        return sharedMedia;
    }
}
