// Stand-in for the old Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.auth), which no registry serves.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private String mToken;
    /** Expiry time in ms since the epoch. */
    private long mExpiresTime;

    public Oauth2AccessToken(String token, long expiresTime) {
        mToken = token;
        mExpiresTime = expiresTime;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && mExpiresTime > System.currentTimeMillis();
    }

    public String getToken() {
        return mToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }
}
