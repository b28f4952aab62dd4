/*
 * Tests the Me tab with a logged-in user and a bound device that has 1234 steps. The first test
 * reads the displayed name and step figures and taps each row, checking which page the next
 * started activity shows. The second test confirms logout, then checks that the user is cleared,
 * login is opened and the tab's activity finishes.
 */
package com.solbetro.cherywatch.fragment;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.manager.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: the user's figures, the pages its rows open, logout. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    private Application mApp;
    private ActivityController<EmptyActivity> mController;
    private MeFragment mPage;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestSupport.login("13900000041", "Han Mei");
        Device device = new Device();
        device.setWalkNum(1234);
        // The saved device's step count is what the tab shows as the walked figure.
        DataManager.getInstance().saveBindDevice(device);
        mController = TestSupport.open(MeFragment.class, null);
        mPage = (MeFragment) mController.get().getVisibleFragment();
    }

    private String text(BaseFragment page, int id) {
        return ((TextView) page.fv(id)).getText().toString();
    }

    /** Taps a row and runs the page it opens. */
    private BaseFragment tap(int row) {
        mPage.fv(row).performClick();
        // Each row starts a new activity; running that intent and taking its visible fragment
        // gives the opened page.
        return TestSupport.open(shadowOf(mApp).getNextStartedActivity()).get().getVisibleFragment();
    }

    @Test
    public void showsTheUserAndOpensEachPage() {
        assertEquals("Han Mei", text(mPage, R.id.tvName));
        // Expects the step count with a trailing slash, and 8000 as the total, with no other
        // target set in setUp.
        assertEquals("1234/", text(mPage, R.id.tvWalkNum));
        assertEquals("8000", text(mPage, R.id.tvTotalWalkNum));
        assertTrue(tap(R.id.feedback) instanceof FeedBackFragment);
        assertTrue(tap(R.id.product) instanceof ProductVideoFragment);
        assertTrue(tap(R.id.llAvater) instanceof EditUserProfileFragment);
        assertTrue(tap(R.id.llTarget2) instanceof TargetFragment);
        assertTrue(tap(R.id.tvDw) instanceof UnitFragment);
        assertTrue(tap(R.id.tvPrivacy) instanceof PrivacyFragment);
        // The sync and help rows are identified by the title text their pages show.
        BaseFragment sync = tap(R.id.tvSync);
        assertEquals(mApp.getString(R.string.tbydsj), text(sync, R.id.tvTitle));
        BaseFragment about = tap(R.id.tvAbout);
        assertEquals("V1.0", text(about, R.id.tvVersion));
        BaseFragment help = tap(R.id.tvHelp);
        assertEquals(mApp.getString(R.string.sybz), text(help, R.id.tvTitle));
        // The help page loads the bundled help HTML from the app's assets.
        assertEquals("file:////android_asset/help_html/help.html",
                shadowOf((WebView) help.fv(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        mPage.fv(R.id.tvLogout).performClick();
        // The confirm dialog is shown by transaction, so pending ones are run before it is found
        // by tag; btn2 is the button that confirms logout.
        mPage.getChildFragmentManager().executePendingTransactions();
        MyDialogFragment dialog = (MyDialogFragment) mPage.getChildFragmentManager().findFragmentByTag("MyDialogFragment");
        dialog.getView().findViewById(R.id.btn2).performClick();
        assertNull(DataManager.getInstance().getMyUserInfo());
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), next.getStringExtra("FRAGMENT_NAME"));
        assertTrue(mController.get().isFinishing());
    }
}
