/*
 * Tests the reminder switches and the forwarding path behind them. A switch stores a per-app flag
 * on the bound device through DataManager and starts MessageService. A notification posted to
 * NotifyService is then turned into bytes that the stubbed watch from WatchSettingsPagesTest
 * records under key 0x0302. Notification access is simulated by writing the enabled-listeners
 * secure setting; without that setting, the switch sends the user to the system listener settings
 * instead. setUp connects the watch and registers both messaging packages before any page opens.
 */
package com.solbetro.cherywatch.fragment;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.bluetooth.MessageService;
import com.solbetro.cherywatch.bluetooth.NotifyService;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.watch.Watch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;

import static com.solbetro.cherywatch.fragment.WatchSettingsPagesTest.open;
import static com.solbetro.cherywatch.fragment.WatchSettingsPagesTest.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Smart reminders: the switches on RemindFragment and the notifications MessageService then forwards. */
@RunWith(RobolectricTestRunner.class)
public class RemindFragmentTest {

    private Watch mWatch;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The stub watch records every write in its set map, and the assertions below read that
        // map.
        mWatch = WatchSettingsPagesTest.connectWatch();
        mApp = RuntimeEnvironment.getApplication();
        // Both messaging apps are added to the shadow package manager so they count as installed.
        for (String app : new String[]{MessageService.WX, MessageService.WHATSAPP}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(mApp.getPackageManager()).installPackage(info);
        }
    }

    private void grantNotificationAccess() {
        // The value is the NotifyService component in "package/class" form, stored under the key
        // that MessageService reads to decide whether access has been granted.
        Settings.Secure.putString(mApp.getContentResolver(), MessageService.ENABLED_NOTIFICATION_LISTENERS,
                mApp.getPackageName() + "/" + NotifyService.class.getName());
    }

    /** Starts the service the page asked for, the way the system does. */
    private ServiceController<MessageService> startMessageService() {
        // getNextStartedService consumes the intent the page started; the assertion makes sure
        // that intent targeted MessageService.
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals(MessageService.class.getName(), intent.getComponent().getClassName());
        // The intent is delivered as a start command with flags 0 and start id 1.
        return Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1);
    }

    private static void post(String app, String ticker) {
        Notification notification = new Notification();
        notification.tickerText = ticker;
        // A fresh NotifyService receives the notification directly. Its ticker text carries the
        // sender and the text, separated by a colon.
        Robolectric.buildService(NotifyService.class).create().get().onNotificationPosted(new StatusBarNotification(
                app, app, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0), null);
        // Idling the main looper runs the work that handling the notification posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchedOnAppHasItsNotificationsPushedToTheWatch() throws Exception {
        grantNotificationAccess();
        View whatsApp = page(open(RemindFragment.class, new Intent())).getView().findViewById(R.id.ivSwitch_7);
        whatsApp.performClick();
        // Because access was granted beforehand, the click turns the WhatsApp flag on instead of
        // opening the settings.
        assertEquals(1, DataManager.getInstance().getBindDevice().getWhatappRemind());
        startMessageService();
        post(MessageService.WHATSAPP, "Ann:See you at 8");

        TestSupport.waitFor(() -> mWatch.set.containsKey(0x0302));
        // From the ticker "Ann:See you at 8", the watch receives the text, a NUL, the sender and a
        // NUL: 12 + 1 + 3 + 1 = 17 UTF-8 bytes. These are preceded by the byte 7 and the length
        // 17, for 19 bytes in all.
        byte[] text = "See you at 8\0Ann\0".getBytes(StandardCharsets.UTF_8);
        byte[] expected = new byte[text.length + 2];
        expected[0] = 7;
        expected[1] = (byte) text.length;
        System.arraycopy(text, 0, expected, 2, text.length);
        assertArrayEquals(expected, mWatch.set.get(0x0302));
    }

    @Test
    public void pushWithoutTextStillReachesTheWatch() throws Exception {
        // BluetoothManager is reached through getInstance, so a push made by an earlier test could
        // still fall inside the window.
        Thread.sleep(2100); // pushes less than 2 s apart are dropped
        // A null text must not stop the push; a write under 0x0302 is all this test waits for.
        BluetoothManager.getInstance().messagePush(4, null);
        TestSupport.waitFor(() -> mWatch.set.containsKey(0x0302));
    }

    @Test
    public void switchNeedsNotificationAccessAndGatesOnlyItsOwnApp() throws Exception {
        ActivityController<EmptyActivity> page = open(RemindFragment.class, new Intent());
        View weChat = page(page).getView().findViewById(R.id.ivSwitch_3);
        weChat.performClick();
        // Without notification access, the click opens the listener settings screen and leaves the
        // WeChat flag at 0.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(page.get()).getNextStartedActivity().getAction());
        assertEquals(0, DataManager.getInstance().getBindDevice().getWechatRemind());

        grantNotificationAccess();
        weChat.performClick();
        // A second start command with start id 2 covers a repeated start. The last assertion then
        // requires that MessageService still has only one receiver registered for
        // MESSAGE_BROADCAST.
        startMessageService().startCommand(0, 2);
        // A WhatsApp notification is posted while only WeChat is switched on; it must not reach
        // the watch.
        post(MessageService.WHATSAPP, "Ann:See you at 8");
        // The test checks that something does not happen, so there is nothing for waitFor to poll.
        // A fixed sleep followed by idling gives any background forwarding time to run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, DataManager.getInstance().getBindDevice().getWechatRemind());
        assertFalse(mWatch.set.containsKey(0x0302));
        assertEquals(1, shadowOf(mApp).getReceiversForIntent(new Intent(MessageService.MESSAGE_BROADCAST)).size());
    }
}
