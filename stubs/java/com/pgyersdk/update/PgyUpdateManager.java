// Stand-in for the Pgyer update SDK (com.pgyersdk.update), which no registry serves.
// The check asks the app server stand-in (pgyer/app/check under the app's server_url) whether a
// build newer than the installed versionCode exists, and reports to the listener on the main thread.
package com.pgyersdk.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pgyersdk.update.javabean.AppBean;
import com.solbetro.cherywatch.BaseApplication;
import com.solbetro.cherywatch.manager.DataManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PgyUpdateManager {

    public static class Builder {
        private UpdateManagerListener mUpdateManagerListener;

        /**
         * These options are ignored here, unlike the SDK, which acts on them.
         */
        public Builder setForced(boolean forced) {
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            return this;
        }

        public Builder setDeleteHistroyApk(boolean deleteHistroyApk) {
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            mUpdateManagerListener = listener;
            return this;
        }

        /**
         * Ignored: this stub never downloads, unlike the SDK, which reports its download to this
         * listener.
         */
        public Builder setDownloadFileListener(DownloadFileListener listener) {
            return this;
        }

        /** Runs the update check in the background. */
        public void register() {
            // With no listener this stub does nothing, unlike the SDK, which then shows its own
            // update dialog.
            if (mUpdateManagerListener == null) {
                return;
            }
            final UpdateManagerListener listener = mUpdateManagerListener;
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = BaseApplication.getAppContext();
                        int versionCode = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).versionCode;
                        Request request = new Request.Builder().url(DataManager.getInstance().getServerUrl()
                                + "pgyer/app/check?versionCode=" + versionCode).build();
                        Response response = new OkHttpClient().newCall(request).execute();
                        JsonObject body = new Gson().fromJson(response.body().string(), JsonObject.class);
                        response.close();
                        if (body.get("success").getAsInt() != 1) {
                            throw new Exception(body.get("msg").getAsString());
                        }
                        final AppBean appBean = body.has("data")
                                ? new Gson().fromJson(body.get("data"), AppBean.class) : null;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (appBean == null) {
                                    listener.onNoUpdateAvailable();
                                } else {
                                    listener.onUpdateAvailable(appBean);
                                }
                            }
                        });
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.checkUpdateFailed(e);
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
