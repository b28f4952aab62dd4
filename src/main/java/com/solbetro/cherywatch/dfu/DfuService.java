package com.solbetro.cherywatch.dfu;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that sends the firmware to the watch.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // Tapping the DFU progress notification opens NotificationActivity.
        return NotificationActivity.class;
    }

    @Override
    protected boolean isDebug() {
        // Debug output only in debuggable builds, read from the installed app's flags at run time.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
