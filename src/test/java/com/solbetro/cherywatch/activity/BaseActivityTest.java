/*
 * Drives BaseActivity's navigation under Robolectric: a page is opened by catching the intent
 * gotoPager starts and running it in a new EmptyActivity, then the tests check the arguments the
 * page receives, Back handling via setCanBackFinish, and which activities finishAllOtherActivity
 * finishes.
 */
package com.solbetro.cherywatch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.fragment.AboutUsFragment;
import com.solbetro.cherywatch.fragment.WebSiteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages opened in EmptyActivity, Back on a page, and which activities finishAllOtherActivity keeps. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Under Robolectric gotoPager only records the started intent; replaying it through
     * TestSupport.open gives the next page with exactly the extras gotoPager built.
     */
    private EmptyActivity open(BaseActivity from, Class<?> page, Bundle bundle) {
        from.gotoPager(page, bundle);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return TestSupport.open(intent).get();
    }

    @Test
    public void pageOpensWithTheBundleAsArguments() {
        EmptyActivity about = TestSupport.open(AboutUsFragment.class, null).get();
        Bundle bundle = new Bundle();
        bundle.putString("key_base_bean", "file:///android_asset/help_html/help.html");
        EmptyActivity page = open(about, WebSiteFragment.class, bundle);

        assertTrue(page.getVisibleFragment() instanceof WebSiteFragment);
        assertEquals("file:///android_asset/help_html/help.html",
                page.getVisibleFragment().getArguments().getString("key_base_bean"));
    }

    @Test
    public void backIsIgnoredWhileThePageTurnsItOff() {
        EmptyActivity page = TestSupport.open(AboutUsFragment.class, null).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With back-finish off the same key press must leave the page open; switching it on makes
        // it finish.
        page.setCanBackFinish(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(page.isFinishing());
        page.setCanBackFinish(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void finishAllOtherActivityKeepsHome() throws Exception {
        // Home is set up as in HomeActivityTest: a logged-in user and a bound BluetoothLeService.
        TestSupport.login("13800000011", "Li");
        TestSupport.leService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EmptyActivity page = open(home, AboutUsFragment.class, null);
        EmptyActivity other = open(page, AboutUsFragment.class, null);

        // Called from the topmost page, it must finish both pages but leave Home running.
        other.finishAllOtherActivity();
        assertTrue(page.isFinishing());
        assertTrue(other.isFinishing());
        assertFalse(home.isFinishing());
    }
}
