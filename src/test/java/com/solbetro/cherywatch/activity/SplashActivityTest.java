/*
 * Checks where SplashActivity sends the user in three cases: with no login, with a login but no
 * nickname, and with a nickname. Each case builds the activity, requires that it finishes itself,
 * and reads the intent it started.
 */
package com.solbetro.cherywatch.activity;

import android.content.Intent;

import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.fragment.EditUserProfileFragment;
import com.solbetro.cherywatch.fragment.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's three routes: login page, profile editing, Home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test, including the one with no login, so the server is set up
        // before SplashActivity runs.
        TestSupport.server();
    }

    private Intent start() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // SplashActivity must finish itself at once; the route is the intent it started.
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void noUserOpensLogin() {
        Intent intent = start();
        assertEquals(EmptyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LoginFragment.class.getName(), intent.getStringExtra("FRAGMENT_NAME"));
    }

    @Test
    public void userWithoutNicknameEditsProfile() throws Exception {
        // An empty nickname routes to the profile editor, while "Li" routes to Home.
        TestSupport.login("13800000001", "");
        assertEquals(EditUserProfileFragment.class.getName(), start().getStringExtra("FRAGMENT_NAME"));
    }

    @Test
    public void userWithNicknameOpensHome() throws Exception {
        TestSupport.login("13800000002", "Li");
        Intent intent = start();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // Home gets the flag that HomeStartAndSyncTest also sets when it starts Home.
        assertTrue(intent.getBooleanExtra("key_come_from_splash", false));
    }
}
