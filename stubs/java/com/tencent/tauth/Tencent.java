// Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth), which no registry serves.
// There is no QQ app to sign in with here. login() hands the listener the access token that the
// QQ app would have returned; that token is whatever a test (or a debug build) put into
// sAuthorizedToken. With none set, the sign-in fails the way the SDK does without the QQ app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** Request code the QQ app answers with. */
    public static final int REQUEST_LOGIN = 11101;
    /** The token the stand-in QQ app grants; null means no QQ app is there. */
    public static String sAuthorizedToken;

    private final String mAppId;
    private String mAccessToken;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (TextUtils.isEmpty(sAuthorizedToken)) {
            listener.onError(new UiError(-6, "QQ is not installed", "appId " + mAppId));
            return -1;
        }
        try {
            mAccessToken = sAuthorizedToken;
            JSONObject values = new JSONObject();
            values.put("ret", 0);
            values.put("access_token", mAccessToken);
            listener.onComplete(values);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
        return 0;
    }

    public void logout(Context context) {
        mAccessToken = null;
    }

    /**
     * Reads the QQ app's answer from an activity result: extra "key_response" holds its JSON.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != 10102) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
        } catch (Exception e) {
            listener.onError(new UiError(-4, "bad response", String.valueOf(e)));
        }
        return true;
    }
}
