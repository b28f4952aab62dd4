// Stand-in for the Pgyer update SDK (com.pgyersdk.update), which no registry serves.
// There is no update service to ask yet, so a check finds no newer version.
package com.pgyersdk.update;

public class PgyUpdateManager {

    public static class Builder {
        private boolean mForced;
        private boolean mUserCanRetry;
        private boolean mDeleteHistroyApk;
        private UpdateManagerListener mUpdateManagerListener;
        private DownloadFileListener mDownloadFileListener;

        public Builder setForced(boolean forced) {
            mForced = forced;
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            mUserCanRetry = userCanRetry;
            return this;
        }

        public Builder setDeleteHistroyApk(boolean deleteHistroyApk) {
            mDeleteHistroyApk = deleteHistroyApk;
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            mUpdateManagerListener = listener;
            return this;
        }

        public Builder setDownloadFileListener(DownloadFileListener listener) {
            mDownloadFileListener = listener;
            return this;
        }

        /** Runs the update check. */
        public void register() {
            if (mUpdateManagerListener != null) {
                mUpdateManagerListener.onNoUpdateAvailable();
            }
        }
    }
}
