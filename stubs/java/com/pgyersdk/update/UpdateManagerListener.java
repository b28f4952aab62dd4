// Stand-in for the Pgyer update SDK (com.pgyersdk.update), which no registry serves.
package com.pgyersdk.update;

import com.pgyersdk.update.javabean.AppBean;

public interface UpdateManagerListener {
    void onNoUpdateAvailable();

    void onUpdateAvailable(AppBean appBean);

    void checkUpdateFailed(Exception e);
}
