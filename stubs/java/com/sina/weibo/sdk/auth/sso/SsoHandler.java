// Stand-in for the old Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.auth), which no registry serves.
// There is no Weibo app here. authorize() hands the listener the token that the Weibo app would
// have returned: whatever a test (or a debug build) put into sAuthorizedToken. With none set the
// authorization fails the way the SDK does without the Weibo app.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    /** Request code the Weibo app answers with. */
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    /** The token the stand-in Weibo app grants; null means no Weibo app is there. */
    public static String sAuthorizedToken;
    /** Lifetime of a granted token, in seconds. */
    public static long sExpiresInSeconds = 30L * 24 * 3600;

    private WbAuthListener mListener;

    public SsoHandler(Activity activity) {

    }

    public void authorize(WbAuthListener listener) {
        mListener = listener;
        if (TextUtils.isEmpty(sAuthorizedToken)) {
            listener.onFailure(new WbConnectErrorMessage("-1", "Weibo is not installed"));
            return;
        }
        listener.onSuccess(new Oauth2AccessToken(sAuthorizedToken,
                System.currentTimeMillis() + sExpiresInSeconds * 1000));
    }

    /**
     * Reads the Weibo app's answer from an activity result: extras "access_token", "expires_in" (s).
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            mListener.cancel();
            return;
        }
        String token = data.getStringExtra("access_token");
        long expiresIn;
        try {
            expiresIn = Long.parseLong(data.getStringExtra("expires_in"));
        } catch (Exception e) {
            expiresIn = 0;
        }
        mListener.onSuccess(new Oauth2AccessToken(token, System.currentTimeMillis() + expiresIn * 1000));
    }
}
