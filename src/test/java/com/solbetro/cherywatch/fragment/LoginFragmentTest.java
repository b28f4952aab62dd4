/*
 * Tests each third-party login on LoginFragment: QQ, Weibo, WeChat and Facebook. Each test makes
 * its SDK hand back a token or code, then uses a shared assertion: a user with an access token
 * gets stored, and the app goes on to EditUserProfileFragment. QQ and Weibo are driven by static
 * token fields that tearDown resets. WeChat's answer is built as an SDK message and delivered
 * through WXEntryActivity. Facebook's answer is built with reflection and returned as an activity
 * result.
 */
package com.solbetro.cherywatch.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.internal.FacebookInitProvider;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The third-party logins: each ends in its login_with_* call and the post-login routing. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private Application mApp;
    private ActivityController<EmptyActivity> mController;
    private LoginFragment mPage;

    @Before
    public void setUp() throws Exception {
        // Only the server is needed here; no user is logged in beforehand.
        TestSupport.server();
        mApp = RuntimeEnvironment.getApplication();
        mController = TestSupport.open(LoginFragment.class, null);
        mPage = (LoginFragment) mController.get().getVisibleFragment();
    }

    @After
    public void tearDown() {
        // The token fields are static, so resetting them keeps one test's login from carrying into
        // the next.
        Tencent.sAuthorizedToken = null;
        SsoHandler.sAuthorizedToken = null;
    }

    /** Waits for the stored user and checks the new account goes on to profile editing. */
    private void assertLoggedInToProfileEditing() throws Exception {
        TestSupport.waitFor(() -> DataManager.getInstance().getMyUserInfo() != null);
        assertNotNull(DataManager.getInstance().getMyUserInfo().getAccess_token());
        Intent next = shadowOf(mApp).getNextStartedActivity();
        // Skips started intents that carry no FRAGMENT_NAME until the profile-editing page's
        // intent is found; if none carries one, next ends as null and the assertion below fails on
        // it.
        while (next != null && next.getStringExtra("FRAGMENT_NAME") == null) {
            next = shadowOf(mApp).getNextStartedActivity();
        }
        assertEquals(EditUserProfileFragment.class.getName(), next.getStringExtra("FRAGMENT_NAME"));
    }

    @Test
    public void qqLogin() throws Exception {
        // Setting the token before the tap lets the QQ login path complete with it.
        Tencent.sAuthorizedToken = "qq-token-1";
        mPage.fv(R.id.tvQQ).performClick();
        assertLoggedInToProfileEditing();
    }

    @Test
    public void weiboLogin() throws Exception {
        SsoHandler.sAuthorizedToken = "weibo-token-1";
        mPage.fv(R.id.tvWb).performClick();
        assertLoggedInToProfileEditing();
    }

    @Test
    public void wechatCodeComesBackThroughWXEntryActivity() throws Exception {
        // The login page is paused while WXEntryActivity handles the answer, and resumed
        // afterwards as it would be when returning from WeChat.
        mController.pause();
        // WeChat answers the SendAuth request through the SDK's channel to WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        resp.state = "hi_enjoy_login ";
        Bundle bundle = new Bundle();
        // The response goes into a Bundle, and send delivers it as a started activity, which is
        // why the next intent is read from the application.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = mApp.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(mApp, args);
        Intent answer = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Running the entry activity through setup lets it handle the response and pass the code
        // on to the login.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        mController.resume();
        assertLoggedInToProfileEditing();
    }

    @Test
    public void facebookLogin() throws Exception {
        // Android creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        mPage.fv(R.id.tvFb).performClick();
        // The Facebook SDK starts FacebookActivity for a result; its intent carries the request
        // the answer must match.
        Intent request = shadowOf(mController.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", request.getComponent().getClassName());
        // FacebookActivity's answer: a token result for the request it was given.
        Parcelable loginRequest = request.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token-1", "YOUR_FACEBOOK_APP_ID", "fb-user-1",
                Arrays.asList("public_profile", "email"), null, null, new Date(System.currentTimeMillis() + 3600000), null, null);
        // createTokenResult is not public, so it is reached with reflection and setAccessible.
        Method create = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", loginRequest.getClass(), AccessToken.class);
        create.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, loginRequest, token));
        // Delivering RESULT_OK with the built result on the original request intent completes the
        // login as FacebookActivity would.
        shadowOf(mController.get()).receiveResult(request, Activity.RESULT_OK, result);
        assertLoggedInToProfileEditing();
    }
}
