/*
 * Picks the first screen from the stored user (login, profile editing or Home) and finishes, so
 * Back never returns to it.
 */
package com.solbetro.cherywatch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.fragment.EditUserProfileFragment;
import com.solbetro.cherywatch.fragment.LoginFragment;
import com.solbetro.cherywatch.manager.DataManager;

/**
 * The launcher: opens the login page without a signed-in user, profile editing while the nickname
 * is empty, otherwise Home; then finishes.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfoBean userInfo = DataManager.getInstance().getMyUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getAccess_token())) {
            gotoPager(LoginFragment.class, null);
        } else if (TextUtils.isEmpty(userInfo.getNickname())) {
            gotoPager(EditUserProfileFragment.class, null);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            // Makes HomeActivity's first onStart call onFromBackground, as if the app had returned
            // from the background.
            intent.putExtra(KEY_COME_FROM_SPLASH, true);
            startActivity(intent);
        }
        // Runs after every branch.
        finish();
    }
}
