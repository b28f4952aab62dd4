/*
 * Forwards notifications posted by other apps to NotifyMessageManager as a MESSAGE_BROADCAST
 * carrying the posting package and the notification's ticker text. Notifications without ticker
 * text, with an empty package or text, or from the telecom or messaging package are dropped.
 */
package com.solbetro.cherywatch.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

public class NotifyService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification,
                                     RankingMap rankingMap) {
        if (statusBarNotification == null) {
            return;
        }
        if (statusBarNotification.getNotification().tickerText == null) {
            return;
        }
        String packageName = statusBarNotification.getPackageName();
        String message = statusBarNotification.getNotification().tickerText.toString();
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(message)) {
            // Calls and texts reach NotifyMessageManager from MessageService's call listener and
            // SMS receiver, so forwarding these notifications too would report them twice.
            if (packageName.equals("com.android.server.telecom") || packageName.equals("com.android.mms")) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction(MessageService.MESSAGE_BROADCAST);
            Bundle bundle = new Bundle();
            bundle.putString(MessageService.PACKAGE_NAME, packageName);
            bundle.putString(MessageService.MESSAGE, message);
            intent.putExtras(bundle);
            // Same explicit package and permission as MessageService's broadcasts, so only this
            // app's registered receiver gets it.
            intent.setPackage(getPackageName());
            sendBroadcast(intent, MessageService.MESSAGE_PERMISSION);
        }
    }

    /**
     * These overrides do nothing; all forwarding happens in the two-argument onNotificationPosted.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification, RankingMap rankingMap) {
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {

    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {

    }
}
