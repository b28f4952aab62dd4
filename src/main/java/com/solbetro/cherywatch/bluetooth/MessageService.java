/*
 * Turns incoming texts and phone-call state changes into pushes toward the bound watch. onCreate
 * registers an SMS receiver and builds a NotifyMessageManager, whose constructor registers the
 * receiver for MESSAGE_BROADCAST. onStartCommand starts the call-state listener and restarts the
 * notification listener component, and onDestroy undoes all three. A ringing call and each
 * received SMS become a MESSAGE_BROADCAST carrying the source package, number and text, which
 * NotifyMessageManager filters and pushes. An idle or off-hook call state goes straight to
 * BluetoothManager.stopCheryCall.
 */
package com.solbetro.cherywatch.bluetooth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知监听
 */
public class MessageService extends Service {
    /**
     * Bundle keys shared by the senders and by NotifyMessageManager's receiver: MESSAGE holds the
     * text, PACKAGE_NAME the source app and MOBILE the phone number.
     */
    public static final String MESSAGE = "message";
    public static final String PACKAGE_NAME = "packageName";
    public static final String MOBILE = "mobile";
    public static final String CALL_STOP = "call_stop";
    /**
     * Action of the in-app broadcast; senders limit it to this package and pass
     * MESSAGE_PERMISSION, and the receiver registers with the same permission.
     */
    public static final String MESSAGE_BROADCAST = "MESSAGE_BROADCAST";
    /** Signature permission that both the senders and the receiver of MESSAGE_BROADCAST require. */
    public static final String MESSAGE_PERMISSION = "com.solbetro.cherywatch.permission.MESSAGE";
    /**
     * Package names that NotifyMessageManager switches on; MMS and CALL are set by this service
     * for SMS and ringing calls rather than taken from a posted notification.
     */
    public static final String QQ = "com.tencent.mobileqq";
    public static final String WX = "com.tencent.mm";
    public static final String MMS = "com.android.mms";
    public static final String CALL = "com.android.server.telecom";
    public static final String LINE = "jp.naver.line.android";
    public static final String TWITTER = "com.twitter.android";
    public static final String WHATSAPP = "com.whatsapp";
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String SKYPER = "com.skype.raider";
    /**
     * System broadcast that delivers raw SMS PDUs in the "pdus" extra.
     */
    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Used both as the Settings.Secure key listing enabled notification listeners and as the
     * action of the intent that openSetting starts.
     */
    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    private SMSBroadcastReceiver mSMSBroadcastReceiver;
    private NotifyMessageManager mNotifyMessageManager;

    /**
     * Returns null, so the service cannot be bound and runs only through start calls.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 动态注册短信广播
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ACTION_SMS_RECEIVED);

        mSMSBroadcastReceiver = new SMSBroadcastReceiver();

        // Unregistered in onDestroy; the manager built next registers its own receiver on the
        // application context in its constructor, and onDestroy releases that one too.
        this.registerReceiver(mSMSBroadcastReceiver, intentFilter);
        mNotifyMessageManager = new NotifyMessageManager(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /**监听来电*/
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Runs on each start command; onDestroy removes it by passing the same listener object
        // with LISTEN_NONE.
        telephonyManager.listen(customerPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        /**开启服务*/
        mNotifyMessageManager.toggleNotificationListenerService();
        mNotifyMessageManager.openSetting();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, so this relies on onCreate
        // having run.
        unregisterReceiver(mSMSBroadcastReceiver);
        mNotifyMessageManager.unRegistBroadcast();
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(customerPhoneStateListener, PhoneStateListener.LISTEN_NONE);

    }

    private PhoneStateListener customerPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
            // Each state change is logged and written through Utils.saveLogToSD before it is
            // handled.
            Log.e("fjh", "state=" + state + "===incomingNumber===" + incomingNumber);
            Utils.saveLogToSD(state + ", " + incomingNumber);
            switch (state) {
                // Idle: the number is first replaced by a contact value, matching by substring in
                // both directions, so key "+8613800000000" matches "13800000000". The first match
                // in HashMap iteration order wins, and that order is not defined.
                case TelephonyManager.CALL_STATE_IDLE:
                    HashMap<String, String> contacts = DataManager.getInstance().getContacts();
                    if (contacts != null && !contacts.isEmpty() && !TextUtils.isEmpty(incomingNumber)) {
                        for (Map.Entry<String, String> m : contacts.entrySet()) {
                            if (m.getKey().contains(incomingNumber) || incomingNumber.contains(m.getKey())) {
                                incomingNumber = m.getValue();
                                break;
                            }
                        }
                    }
                    // stopCheryCall is skipped only for a null number; an empty string still
                    // passes through.
                    if (incomingNumber != null) {
                        BluetoothManager.getInstance().stopCheryCall(incomingNumber);
                    }
                    break;
                // Ringing: only the raw number is broadcast; NotifyMessageManager does the contact
                // lookup and checks the bound device and its call-remind flag.
                case TelephonyManager.CALL_STATE_RINGING:
                    Intent intent = new Intent(MESSAGE_BROADCAST);
                    Bundle bundle = new Bundle();
                    bundle.putString(PACKAGE_NAME, CALL);
                    bundle.putString(MOBILE, incomingNumber);
                    intent.putExtras(bundle);
                    intent.setPackage(MessageService.this.getPackageName());
                    MessageService.this.sendBroadcast(intent, MESSAGE_PERMISSION);
                    break;
                // Repeats the idle contact lookup, then calls stopCheryCall with the result.
                case TelephonyManager.CALL_STATE_OFFHOOK: //摘机处理
                    HashMap<String, String> contacts1 = DataManager.getInstance().getContacts();
                    if (contacts1 != null && !contacts1.isEmpty() && !TextUtils.isEmpty(incomingNumber)) {
                        for (Map.Entry<String, String> m : contacts1.entrySet()) {
                            if (m.getKey().contains(incomingNumber) || incomingNumber.contains(m.getKey())) {
                                incomingNumber = m.getValue();
                                break;
                            }
                        }
                    }
                    BluetoothManager.getInstance().stopCheryCall(incomingNumber);
                    break;
            }
        }
    };

    /**
     * Inner class so it can use the service's package name and sendBroadcast.
     */
    class SMSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "pdus" extra holds one byte array per message part.
            Object[] objects = (Object[]) intent.getExtras().get("pdus");
            for (Object object : objects) {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) object);
                String number = message.getOriginatingAddress();
                String messageBody = message.getMessageBody();
                // One broadcast per PDU, so each part of a multipart text is sent separately;
                // parts arriving within two seconds of an accepted one are dropped by
                // NotifyMessageManager's throttle.
                Intent intent1 = new Intent(MESSAGE_BROADCAST);
                Bundle bundle = new Bundle();
                bundle.putString(PACKAGE_NAME, MMS);
                bundle.putString(MOBILE, number);
                bundle.putString(MESSAGE, messageBody);
                intent1.putExtras(bundle);
                intent1.setPackage(MessageService.this.getPackageName());
                MessageService.this.sendBroadcast(intent1, MESSAGE_PERMISSION);
            }
        }
    }
}
