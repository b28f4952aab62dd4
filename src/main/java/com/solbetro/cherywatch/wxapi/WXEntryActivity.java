/*
 * Receives WeChat SDK callbacks: each incoming intent, at creation or on reuse, goes to the API
 * object DataManager supplies, which calls back onReq or onResp; a successful auth response's code
 * becomes DataManager's shared object.
 */
package com.solbetro.cherywatch.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solbetro.cherywatch.manager.DataManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's answer to the login request: the auth code goes into DataManager's shared object, where
 * LoginFragment.onResume picks it up.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataManager.getInstance().getWeChatApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);
        DataManager.getInstance().getWeChatApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other response type or an error code is dropped, and the activity closes either way.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            DataManager.getInstance().setObject(((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
