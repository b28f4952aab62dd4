/*
 * Receives the app's MESSAGE_BROADCAST, from MessageService for calls and texts and from
 * NotifyService for other apps' notifications, and pushes the text to the watch through
 * BluetoothManager.messagePush. A push needs a bound device, a package name, at least two seconds
 * since the last accepted message, a known package and that package's remind flag set to 1. The
 * receiver is registered in the constructor and released by unRegistBroadcast, which
 * MessageService calls in onDestroy. The class also checks and requests notification-listener
 * access and restarts the NotifyService component.
 */
package com.solbetro.cherywatch.bluetooth;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.manager.DataManager;

import java.util.HashMap;
import java.util.Map;

public class NotifyMessageManager {
    /**
     * Wall-clock milliseconds of the last message that passed the throttle; it starts at 0, so the
     * first message always passes.
     */
    private long mLastMessageTime;

    /**
     * MessageService passes the application context, so the receiver is registered on that context
     * rather than on the service.
     */
    private Context mContext;

    public NotifyMessageManager(Context context) {
        this.mContext = context;
        registBroadCast();
    }

    public void registBroadCast() {
        IntentFilter intentFilter = new IntentFilter(MessageService.MESSAGE_BROADCAST);
        // With MESSAGE_PERMISSION set, only broadcasts from senders holding that permission are
        // delivered.
        mContext.registerReceiver(broadcastNotifyMessage, intentFilter, MessageService.MESSAGE_PERMISSION, null);
    }

    public void unRegistBroadcast() {
        // Throws IllegalArgumentException if the receiver is not registered, for example when
        // called twice.
        mContext.unregisterReceiver(broadcastNotifyMessage);
    }

    private BroadcastReceiver broadcastNotifyMessage = new BroadcastReceiver() {
        @Override
        synchronized public void onReceive(Context context, Intent intent) {
            Device device = DataManager.getInstance().getBindDevice();
            if (device == null) {
                return;// 无设备，不提醒
            }
            Bundle bundle = intent.getExtras();

            String packageName = bundle.getString(MessageService.PACKAGE_NAME);
            Log.e("fjh", "pachage" + packageName);
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // If the last accepted message was at 10000 ms and this one comes at 11500, the gap of
            // 1500 is under 2000 and it is dropped without moving mLastMessageTime; at 12000 it
            // passes.
            long time = System.currentTimeMillis() - mLastMessageTime;
            if (time < 2000) {
                return;
            }
            // The old time is kept so the default branch can restore it; a known package resets
            // the two-second window even when its remind flag is off.
            long lastMessageTime = mLastMessageTime;
            mLastMessageTime = System.currentTimeMillis();
            String message = bundle.getString(MessageService.MESSAGE);
            // The first messagePush argument is a fixed code per source app; the second is the
            // text sent.
            switch (packageName) {
                case MessageService.QQ:
                    Log.e("Fjh", "QQ接收到数据");
                    // Each app is pushed only when its flag on the bound device equals 1; any
                    // other value skips the push.
                    if (device.getQqRemind() == 1) {
                        BluetoothManager.getInstance().messagePush(5, message);
                    }
                    break;
                case MessageService.WX:
                    Log.e("Fjh", "微信接收到数据" + message);
                    if (device.getWechatRemind() == 1) {
                        BluetoothManager.getInstance().messagePush(4, message);
                    }
                    break;
                case MessageService.FACEBOOK:
                    if (device.getFacebookRemind() == 1) {
                        BluetoothManager.getInstance().messagePush(10, message);
                    }
                    break;
                case MessageService.TWITTER:
                    if (device.getTwitterRemind() == 1) {
                        BluetoothManager.getInstance().messagePush(9, message);
                    }
                    break;
                case MessageService.SKYPER:
                    if (device.getSkypeRemind() == 1) {
                        BluetoothManager.getInstance().messagePush(13, message);
                    }
                    break;
                case MessageService.WHATSAPP:
                    if (device.getWhatappRemind() == 1) {
                        BluetoothManager.getInstance().messagePush(7, message);
                    }
                    break;
                case MessageService.LINE:
                    if (device.getLineRemind() == 1) {
                        BluetoothManager.getInstance().messagePush(8, message);
                    }
                    break;
                case MessageService.CALL:
                    if (device.getCallRemind() == 1) {
                        // The number is replaced by the first contact value whose key contains it
                        // or is contained in it; a missing or empty number is pushed as "".
                        String mobile = bundle.getString(MessageService.MOBILE);
                        Log.e("fjh", mobile + "====mobile");
                        if (TextUtils.isEmpty(mobile)) {
                            mobile = "";
                        } else {
                            HashMap<String, String> contacts = DataManager.getInstance().getContacts();
                            if (contacts != null && !contacts.isEmpty()) {
                                for (Map.Entry<String, String> m : contacts.entrySet()) {
                                    if (m.getKey().contains(mobile) || mobile.contains(m.getKey())) {
                                        mobile = m.getValue();
                                        break;
                                    }
                                }
                            }
                        }
                        BluetoothManager.getInstance().messagePush(1, mobile);
                    }
                    break;
                case MessageService.MMS:
                    Log.e("Fjh", "短信接收到数据");
                    if (device.getMessageRemind() == 1) {
                        // Texts use the same lookup and push "number:body", with the number
                        // swapped for the contact value when one matches.
                        String mobile = bundle.getString(MessageService.MOBILE);
                        if (TextUtils.isEmpty(mobile)) {
                            mobile = "";
                        } else {
                            HashMap<String, String> contacts = DataManager.getInstance().getContacts();
                            if (contacts != null && !contacts.isEmpty()) {
                                for (Map.Entry<String, String> m : contacts.entrySet()) {
                                    if (m.getKey().contains(mobile) || mobile.contains(m.getKey())) {
                                        mobile = m.getValue();
                                        break;
                                    }
                                }
                            }
                        }
                        BluetoothManager.getInstance().messagePush(2, mobile + ":" + message);
                    }
                    break;
                default: {
                    // An app that is not pushed leaves the throttle as it was.
                    mLastMessageTime = lastMessageTime;
                }
            }
        }
    };

    /**
     * Does nothing when this package already has listener access; otherwise it starts an activity
     * from a non-Activity context, which needs FLAG_ACTIVITY_NEW_TASK, and swallows any failure
     * such as no activity handling the action.
     */
    public void openSetting() {
        if (!isEnabled()) {
            try {
                Intent intent = new Intent(
                        MessageService.ENABLED_NOTIFICATION_LISTENERS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private boolean isEnabled() {
        String pkgName = mContext.getPackageName();
        // The setting is a colon-separated list of flattened component names such as "pkg/.Cls"; a
        // missing or empty value means false.
        final String flat = Settings.Secure.getString(mContext.getContentResolver(),
                MessageService.ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that do not parse give null and are skipped; matching is by package
                // only, so any component of this package counts.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //用来负责开启停止监听服务
    public void toggleNotificationListenerService() {
        // Disabling first and then enabling leaves the component enabled after a state change;
        // DONT_KILL_APP keeps the running process alive through both calls.
        PackageManager pm = mContext.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(mContext, NotifyService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(mContext, NotifyService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

}
