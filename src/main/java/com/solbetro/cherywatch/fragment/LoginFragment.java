/*
 * Presents the social and phone login choices and turns a successful third-party authorization
 * into a logged-in session. Tapping a provider starts that SDK's authorization. Facebook, Weibo
 * and QQ report back through callbacks that onReturnResult feeds with activity results, while a
 * WeChat authorization code is picked up from DataManager's shared object in onResume. Each token
 * or code goes to the matching HttpMethods login call. All four success handlers then do the same
 * work: store the returned user and first device, and open profile editing when the nickname is
 * empty or the home screen otherwise.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Preferences;
import com.solbetro.cherywatch.utils.Utils;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    /**
     * Created on the first Weibo tap and reused afterwards, so authorizeCallBack in onReturnResult
     * reaches the same handler that started authorize; it stays null until then.
     */
    private SsoHandler mSsoHandler;
    /**
     * Replaced with a fresh instance on every Facebook tap and given activity results by
     * onReturnResult; it is null until the first Facebook attempt, which is why that forwarding is
     * guarded.
     */
    private CallbackManager mCallbackManager;
    @Override
    protected void onViewCreated(View view) {
        // Each listed view routes its clicks to onClick, which dispatches on the view id.
        setViewsOnClickListener(R.id.tvPhoneLogin, R.id.tvWx, R.id.tvQQ, R.id.tvWb, R.id.tvFb,R.id.tvTwitter,R.id.tvProtocal);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void updateUIText() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTwitter:
                break;
            case R.id.tvProtocal:
                // Opens the privacy page bundled in the app's assets in WebSiteFragment, passing
                // the page location under key_base_bean and a string resource under
                // key_base_bean_1.
                Bundle bundle =  new Bundle();
                bundle.putString("key_base_bean","file:////android_asset/privacy/privacyqirui.html");
                bundle.putString("key_base_bean_1",getString(R.string.yszcsm));
                gotoPager(WebSiteFragment.class, bundle);
                break;
            case R.id.tvFb:
                //fb 登录
                LoginManager.getInstance().logOut();
                FacebookSdk.clearLoggingBehaviors();
                mCallbackManager = CallbackManager.Factory.create();
                // The callback is bound to the new CallbackManager, and it only fires once
                // onReturnResult forwards the activity result to mCallbackManager.
                LoginManager.getInstance().registerCallback(mCallbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                AccessToken accessToken = loginResult.getAccessToken();
                                // The token sent to the server is the one in loginResult; the
                                // SDK's current token only has to be non-null for the login to go
                                // ahead.
                                if (AccessToken.getCurrentAccessToken()!=null) {
                                    loginByFb(accessToken.getToken());
                                }
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onError(FacebookException error) {

                            }
                        });
                // Requests the public_profile and email permissions; the outcome arrives
                // asynchronously through the callback registered above.
                LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile","email"));
                break;
            case R.id.tvPhoneLogin:
                gotoPager(PhoneLoginFragment.class, null);
                break;
            case R.id.tvWb:
                if (mSsoHandler == null) {
                    mSsoHandler = new SsoHandler(getActivity());
                }
                // SelfWbAuthListener receives the outcome once onReturnResult passes the activity
                // result to authorizeCallBack.
                mSsoHandler.authorize(new SelfWbAuthListener());
                break;
            case R.id.tvWx:
                // Without the WeChat app installed, no request is sent and only a toast is shown.
                if (Utils.isWechatAvilible(getActivity())) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "hi_enjoy_login ";
                    // Nothing in this fragment listens for the reply to this request; instead,
                    // onResume takes a String from DataManager's shared object and sends it to
                    // loginByWechatCode.
                    DataManager.getInstance().getWeChatApi(getActivity()).sendReq(req);
                } else {
                    showToast(getString(R.string.sjwazwx));
                }
                break;
            case R.id.tvQQ:
                // A still-valid QQ session is logged out before login, so loginListener is driven
                // by a new authorization rather than the stored session; both branches request the
                // "all" scope.
                if (!DataManager.getInstance().getTencent().isSessionValid()) {
                    DataManager.getInstance().getTencent().login(getActivity(), "all", loginListener);
                } else {
                    DataManager.getInstance().getTencent().logout(getActivity());
                    DataManager.getInstance().getTencent().login(getActivity(), "all", loginListener);
                }
                break;
        }
    }

    @Override
    public void onReturnResult(int requestCode, int resultCode, Intent data) {
        // QQ login request codes
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        } else {
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
            if (mCallbackManager != null) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A String in DataManager's shared object is treated as a WeChat authorization code. The
        // object is cleared afterwards whatever it held, so a code is sent at most once and a
        // later resume does not repeat the login.
        if (DataManager.getInstance().getObject() != null) {
            if (DataManager.getInstance().getObject() instanceof String) {
                loginByWechatCode((String)DataManager.getInstance().getObject());
            }
        }
        DataManager.getInstance().setObject(null);
    }

    /**
     * Exchanges a Facebook access token for the app's user record through HttpMethods;
     * ProgressSubscriber delivers the response to onNext, whose handling matches the Weibo, QQ and
     * WeChat paths.
     */
    private void loginByFb(String token) {
        HttpMethods.getInstance().login_with_fb(token, new ProgressSubscriber<UserInfoBean>(
                new SubscriberOnNextListener<UserInfoBean>() {
                    @Override
                    public void onNext(UserInfoBean bean, String data) {
                        // The response can arrive after the fragment's view is gone; returning
                        // here keeps the saving and navigation below from running for a detached
                        // fragment.
                        if (getView() == null) {
                            return;
                        }
                        if (bean != null) {
                            // Saves the user and, when the server lists devices, only the first
                            // one as the bound device; a null or empty list leaves the bound
                            // device untouched.
                            DataManager.getInstance().saveMyUserInfo(bean);
                            ArrayList<Device> devices = bean.getDevices();
                            if (devices != null && !devices.isEmpty()) {
                                DataManager.getInstance().saveBindDevice(devices.get(0));
                            }
                            // With an empty or null nickname the user goes to
                            // EditUserProfileFragment. Otherwise the current time is stored as
                            // lastGetTokenTime, HomeActivity is started with key_come_from_splash
                            // set, and all other activities are finished.
                            if (TextUtils.isEmpty(bean.getNickname())) {
                                gotoPager(EditUserProfileFragment.class, null);
                            } else {
                                Preferences.getInstacne().setValues("lastGetTokenTime", System.currentTimeMillis());
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                intent.putExtra("key_come_from_splash", true);
                                getActivity().startActivity(intent);
                                ((BaseActivity) getActivity()).finishAllOtherActivity();
                            }
                        }
                    }
                }, getActivity(), (BaseActivity) getActivity()));
    }

    /**
     * Same flow as loginByFb, with a Weibo access token sent through login_with_weibo.
     */
    private void loginByWb(String token) {
        HttpMethods.getInstance().login_with_weibo(token, new ProgressSubscriber<UserInfoBean>(
                new SubscriberOnNextListener<UserInfoBean>() {
                    @Override
                    public void onNext(UserInfoBean bean, String data) {
                        if (getView() == null) {
                            return;
                        }
                        if (bean != null) {
                            DataManager.getInstance().saveMyUserInfo(bean);
                            ArrayList<Device> devices = bean.getDevices();
                            if (devices != null && !devices.isEmpty()) {
                                DataManager.getInstance().saveBindDevice(devices.get(0));
                            }
                            if (TextUtils.isEmpty(bean.getNickname())) {
                                gotoPager(EditUserProfileFragment.class, null);
                            } else {
                                Preferences.getInstacne().setValues("lastGetTokenTime", System.currentTimeMillis());
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                intent.putExtra("key_come_from_splash", true);
                                getActivity().startActivity(intent);
                                ((BaseActivity) getActivity()).finishAllOtherActivity();
                            }
                        }
                    }
                }, getActivity(), (BaseActivity) getActivity()));
    }

    /**
     * Shared by both QQ login branches and by Tencent.onActivityResultData, so the QQ token
     * reaches loginByQQ whichever path delivers the result.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            try {
                // getString throws when access_token is absent; the catch keeps that exception
                // inside the SDK callback, and no login request is sent.
                String token = values.getString("access_token");
                if (!TextUtils.isEmpty(token)) {
                    loginByQQ(token);
                }
            }catch (Exception e){}
        }
    };

    /**
     * Same flow as loginByFb, with the QQ access token sent through login_with_qq.
     */
    private void loginByQQ(String token) {
        HttpMethods.getInstance().login_with_qq(token, new ProgressSubscriber<UserInfoBean>(
                new SubscriberOnNextListener<UserInfoBean>() {
                    @Override
                    public void onNext(UserInfoBean bean, String data) {
                        if (getView() == null) {
                            return;
                        }
                        if (bean != null) {
                            DataManager.getInstance().saveMyUserInfo(bean);
                            ArrayList<Device> devices = bean.getDevices();
                            if (devices != null && !devices.isEmpty()) {
                                DataManager.getInstance().saveBindDevice(devices.get(0));
                            }
                            if (TextUtils.isEmpty(bean.getNickname())) {
                                gotoPager(EditUserProfileFragment.class, null);
                            } else {
                                Preferences.getInstacne().setValues("lastGetTokenTime", System.currentTimeMillis());
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                intent.putExtra("key_come_from_splash", true);
                                getActivity().startActivity(intent);
                                ((BaseActivity) getActivity()).finishAllOtherActivity();
                            }
                        }
                    }
                }, getActivity(), (BaseActivity) getActivity()));
    }

    /**
     * Same flow as loginByFb, except that the server receives the WeChat authorization code rather
     * than an access token, and ProgressSubscriber is built with an extra true argument.
     */
    private void loginByWechatCode(String code) {
        HttpMethods.getInstance().login_with_weixin(code, new ProgressSubscriber<UserInfoBean>(
                new SubscriberOnNextListener<UserInfoBean>() {
                    @Override
                    public void onNext(UserInfoBean bean, String data) {
                        if (getView() == null) {
                            return;
                        }
                        if (bean != null) {
                            DataManager.getInstance().saveMyUserInfo(bean);
                            ArrayList<Device> devices = bean.getDevices();
                            if (devices != null && !devices.isEmpty()) {
                                DataManager.getInstance().saveBindDevice(devices.get(0));
                            }
                            if (TextUtils.isEmpty(bean.getNickname())) {
                                gotoPager(EditUserProfileFragment.class, null);
                            } else {
                                Preferences.getInstacne().setValues("lastGetTokenTime", System.currentTimeMillis());
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                intent.putExtra("key_come_from_splash", true);
                                getActivity().startActivity(intent);
                                ((BaseActivity) getActivity()).finishAllOtherActivity();
                            }
                        }
                    }
                }, getActivity(), true,(BaseActivity) getActivity()));
    }

    /**
     * Handles the Weibo authorization result: a valid session is stored with AccessTokenKeeper
     * before its non-empty token is passed to loginByWb, while cancel and failure do nothing.
     */
    private class SelfWbAuthListener implements WbAuthListener{

        @Override
        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            if (oauth2AccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(getActivity(), oauth2AccessToken);
                if (!TextUtils.isEmpty(oauth2AccessToken.getToken())) {
                    loginByWb(oauth2AccessToken.getToken());
                }
            }
        }

        @Override
        public void cancel() {

        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

        }
    }

    /**
     * Adapts Tencent's IUiListener: a null response is dropped, any other response is cast to
     * JSONObject and handed to doComplete for subclasses to override, and errors and cancellation
     * are ignored.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }
}
