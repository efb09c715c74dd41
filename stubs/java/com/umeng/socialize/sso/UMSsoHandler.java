// Stand-in for the Umeng social SDK's UMSsoHandler (single sign-on through a platform's app,
// answered in onActivityResult under the handler's request code).
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    // The stand-in sign-in never starts another app, so there is no SSO answer to take in.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
