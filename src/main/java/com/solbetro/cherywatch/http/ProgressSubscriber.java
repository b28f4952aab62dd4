/*
 * Wraps an RxJava subscription for an HTTP call so that a loading dialog is shown and hidden
 * around it and the response reaches the right listener. onStart posts a show message, and
 * onCompleted, onError and stop post a dismiss message, to a Handler that calls the host
 * BaseActivity. onNext unwraps a BasicResponse: on success it passes the data and message to the
 * SubscriberOnNextListener, otherwise it passes the code and message to the OnHttpErrorListener.
 * onError resubmits the stored observable once through HttpMethods when a network is connected, so
 * setObservable must be called before an error for that retry to happen.
 */
package com.solbetro.cherywatch.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.bean.BasicResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.UnknownHostException;

import rx.Observable;
import rx.Subscriber;

public class ProgressSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {
    private SubscriberOnNextListener mSubscriberOnNextListener;
    private Context context;
    /**
     * Request that is subscribed again on retry; it stays null unless setObservable is called, and
     * then no retry is attempted.
     */
    private Observable mObservable;
    /**
     * Only copied onto the retry subscriber; nothing else in this class reads it.
     */
    private Class mDataClass;
    private boolean isShowDialog = true;
    private OnHttpErrorListener mErrorListener;
    /**
     * Count of retries already used: 0 still allows one retry, and 1 or more allows none.
     */
    private int mRetryTime=0;

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the subscriber, which must have one. Both cases cast context to BaseActivity, so
     * a subscriber that shows the dialog needs an activity of that type.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_PROGRESS_DIALOG:
                    ((BaseActivity) context).showLoadingDialog(true, -1);
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    ((BaseActivity) context).hideLoadingDialog();
                    break;
            }
        }
    };

    public ProgressSubscriber(SubscriberOnNextListener mSubscriberOnNextListener, Context context, OnHttpErrorListener errorListener) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        this.context = context;
        this.mErrorListener = errorListener;
    }

    public ProgressSubscriber(
            SubscriberOnNextListener mSubscriberOnNextListener,
            Context context,
            boolean isShowDialog,
            OnHttpErrorListener errorListener) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        this.context = context;
        this.isShowDialog = isShowDialog;
        this.mErrorListener = errorListener;
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public ProgressSubscriber<T> setDataClass(Class mDataClass) {
        this.mDataClass = mDataClass;
        return this;
    }

    public void setObservable(Observable observable) {
        this.mObservable = observable;
    }

    @Override
    public void onStart() {
        if (isShowDialog) {
            mHandler.obtainMessage(SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    @Override
    public void onCompleted() {
        if (isShowDialog) {
            mHandler.obtainMessage(DISMISS_PROGRESS_DIALOG).sendToTarget();
        }
    }

    public void setRetry(int time) {
        this.mRetryTime = time;
    }

    @Override
    public void onError(Throwable e) {
        try {
            if (isShowDialog) {
                mHandler.obtainMessage(DISMISS_PROGRESS_DIALOG).sendToTarget();
            }

            // An unknown host goes straight to the error listener without a retry.
            if (e instanceof UnknownHostException) {
                if (mErrorListener != null) {
                    mErrorListener.onConnectError(e);
                }
                return;
            }

            // retry the request once while a network connection is available
            if (mRetryTime++ < 1 && mObservable != null && isConnected(context)) {
                // The counter is incremented before the other checks, so it rises even when they
                // fail. Example: on the first error mRetryTime 0 passes 0 < 1 and becomes 1; the
                // new subscriber is given 1, so its own error fails 1 < 1 and, with no observable
                // set on it either, goes directly to the error listener.
                ProgressSubscriber progress = new ProgressSubscriber(mSubscriberOnNextListener, context, isShowDialog, mErrorListener);
                progress.setRetry(mRetryTime);
                progress.setDataClass(mDataClass);
                HttpMethods.getInstance().toSubscribe(mObservable, progress);
                return;
            }
        } catch (Exception exception) {
        }
        // Reached when no retry was made or when the block above threw; the listener always gets
        // the original throwable, not the caught exception.
        if (mErrorListener != null) {
            mErrorListener.onConnectError(e);
        }
    }

    @Override
    public void onNext(Object t) {
        // A null item is ignored; any other item must be a BasicResponse or the cast throws. On
        // failure the value of getSuccess is passed on as the error code.
        if (t != null) {
            BasicResponse resposne = (BasicResponse) t;
            if (resposne.isSuccess()) {
                if (this.mSubscriberOnNextListener != null) {
                    Object data = resposne.getData();
                    mSubscriberOnNextListener.onNext(data, resposne.getMsg());
                }
            } else {
                onServerError(resposne.getSuccess(), resposne.getMsg());
            }
        }
    }

    public void onServerError(int code, String msg) {
        // Exceptions thrown by the listener are caught here and do not reach the stream.
        try {
            if (mErrorListener != null) {
                mErrorListener.onServerError(code, msg);
            }
        } catch (Exception e) {
        }
    }

    private ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    @Override
    public void onCancelProgress() {
        // Called through ProgressCancelListener when the user cancels the dialog.
        stop();
    }

    public void stop() {
        // Unsubscribes at most once, but the dismiss below is posted even if the subscription had
        // already ended.
        if (!this.isUnsubscribed()) {
            this.unsubscribe();
        }
        if (isShowDialog) {
            mHandler.obtainMessage(DISMISS_PROGRESS_DIALOG).sendToTarget();
        }
    }

    public boolean isConnected(Context context) {
        ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo network = manager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return network != null && network.isConnected();
    }

    /**
     * Manual versions of the dialog posts made in onStart and onCompleted, also gated by
     * isShowDialog.
     */
    public void showProgressDialog() {
        if (isShowDialog) {
            mHandler.obtainMessage(SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    public void dismissProgressDialog() {
        if (isShowDialog) {
            mHandler.obtainMessage(DISMISS_PROGRESS_DIALOG).sendToTarget();
        }
    }
}
