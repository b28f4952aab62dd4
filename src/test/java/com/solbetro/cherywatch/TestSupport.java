package com.solbetro.cherywatch;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.bluetooth.BluetoothLeService;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.server.AppServer;
import com.solbetro.cherywatch.stubs.watch.Watch;
import com.solbetro.cherywatch.utils.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one server stand-in for the test JVM with the app pointed at it (HttpMethods
 * reads the server URL once), a wait that runs the main looper while background calls finish, and
 * a user logged in on the server the way the login pages store one.
 */
public final class TestSupport {
    private static AppServer sServer;
    /**
     * The application that reset last ran for, compared by identity.
     */
    private static Object sResetFor;

    private TestSupport() {
    }

    /**
     * A fresh app state once per test: Robolectric makes a new application per test, but the
     * Preferences singleton would keep the first one's store, and DataManager its cached user.
     */
    public static void reset() throws Exception {
        // A second call within the same test, such as login followed by server(), keeps the state
        // built so far.
        if (sResetFor == RuntimeEnvironment.getApplication()) {
            return;
        }
        sResetFor = RuntimeEnvironment.getApplication();
        Field instance = Preferences.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the private static field makes getInstacne build a new store for the current
        // application. Renaming that field breaks this.
        instance.set(null, null);
        DataManager.getInstance().clearMyUserInfo();
    }

    /** Resets the app state for a new test, starts the server once and points the app's server_url and ublox_url settings at it. */
    public static synchronized AppServer server() throws Exception {
        reset();
        if (sServer == null) {
            // Started once per JVM. Port 0 lets the system pick a free port.
            sServer = new AppServer(0).start();
        }
        // Set on every call because a reset store no longer holds the URLs.
        DataManager.getInstance().setServerUrl(sServer.getBaseUrl());
        Preferences.getInstacne().setValues("ublox_url", sServer.getBaseUrl());
        return sServer;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle. Sleeping between rounds lets background
        // threads deliver their results.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Logs a phone number in on the server with its SMS code and stores the user with the given nickname. */
    public static UserInfoBean login(String phone, String nickname) throws Exception {
        String base = server().getBaseUrl();
        get(base + "system/send_sms_code?phone_number=" + phone);
        // Uses the code the server issued for this phone, so send_sms_code must be called first.
        JsonObject reply = get(base + "system/login_with_sms?phone_number=" + phone + "&sms_code=" + sServer.getSmsCode(phone));
        UserInfoBean user = new Gson().fromJson(reply.get("data"), UserInfoBean.class);
        // The nickname is set only on the stored copy, not on the server.
        user.setNickname(nickname);
        DataManager.getInstance().saveMyUserInfo(user);
        return user;
    }

    /** Makes bindService hand the app a real BluetoothLeService, as Android does (Robolectric binds null otherwise). */
    public static BluetoothLeService leService() {
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class), service.onBind(new Intent()));
        return service;
    }

    /** A watch stand-in bound as the app's device (type 1, its name and MAC), with Bluetooth on. */
    public static Watch bindWatch(String name, String mac) {
        Watch watch = new Watch(name, mac);
        Device device = new Device();
        device.setDevice_type(1);
        device.setDevice_name(name);
        device.setMacAddress(mac);
        DataManager.getInstance().saveBindDevice(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return watch;
    }

    private static JsonObject get(String url) throws Exception {
        // A plain client rather than the app's. Reading the body as a string also closes the
        // response.
        String body = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        return new Gson().fromJson(body, JsonObject.class);
    }

    /** Runs a page intent (EmptyActivity with FRAGMENT_NAME) to resumed; the page is getVisibleFragment(). */
    public static org.robolectric.android.controller.ActivityController<com.solbetro.cherywatch.activity.EmptyActivity> open(
            android.content.Intent intent) {
        return org.robolectric.Robolectric.buildActivity(com.solbetro.cherywatch.activity.EmptyActivity.class, intent).setup();
    }

    /** Opens a page the way gotoPager does, with args as its arguments. */
    public static org.robolectric.android.controller.ActivityController<com.solbetro.cherywatch.activity.EmptyActivity> open(
            Class<?> page, android.os.Bundle args) {
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.solbetro.cherywatch.activity.EmptyActivity.class).putExtra("FRAGMENT_NAME", page.getName());
        if (args != null) {
            // Merged after FRAGMENT_NAME, so a FRAGMENT_NAME key in args would replace the page
            // class.
            intent.putExtras(args);
        }
        return open(intent);
    }
}
