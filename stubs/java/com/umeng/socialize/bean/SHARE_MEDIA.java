// Stand-in for the Umeng social SDK's SHARE_MEDIA (the share and sign-in platforms).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA
}
