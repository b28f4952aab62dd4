// Stand-in for the old Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.auth), which no registry serves.
// Keeps the Weibo token in the app's own SharedPreferences, as the SDK does.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        // The SDK also stores the uid and refresh token.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("access_token", token.getToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }
}
