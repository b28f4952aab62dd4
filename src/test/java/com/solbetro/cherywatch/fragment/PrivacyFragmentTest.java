/*
 * Tests the privacy page with Robolectric against a freshly logged-in user. Each test opens
 * PrivacyFragment inside EmptyActivity through TestSupport, acts on one row, and then checks what
 * DataManager holds afterwards. The two destructive rows first raise a confirmation dialog, which
 * confirm() accepts. Clearing data and deleting the account finish asynchronously, so those tests
 * poll with TestSupport.waitFor until the result appears, either a toast or the stored user being
 * gone.
 */
package com.solbetro.cherywatch.fragment;

import android.app.Application;
import android.content.Intent;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.bean.SportBean;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.manager.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Privacy: the sync switch, clearing exercise data, deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFragmentTest {
    private Application mApp;
    private UserInfoBean mUser;
    private PrivacyFragment mPage;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The logged-in user is kept so deletesTheAccount can compare its token with the one a
        // later login receives.
        mUser = TestSupport.login("13900000081", "Han Mei");
        ActivityController<EmptyActivity> controller = TestSupport.open(PrivacyFragment.class, null);
        mPage = (PrivacyFragment) controller.get().getVisibleFragment();
    }

    /**
     * Clicks the given row and then presses the second button of the confirmation dialog that the
     * row opens.
     */
    private void confirm(int row) {
        mPage.fv(row).performClick();
        // The dialog is shown through a child fragment transaction, so the transaction is flushed
        // here. Without it, findFragmentByTag returns null and the next line fails with a
        // NullPointerException.
        mPage.getChildFragmentManager().executePendingTransactions();
        MyDialogFragment dialog = (MyDialogFragment) mPage.getChildFragmentManager().findFragmentByTag("MyDialogFragment");
        dialog.getView().findViewById(R.id.btn2).performClick();
    }

    @Test
    public void syncSwitchTurnsUploadsOff() {
        mPage.fv(R.id.ivSwitch).performClick();
        // A single click must leave the stored user's sync flag at 0.
        assertEquals(0, DataManager.getInstance().getMyUserInfo().getIsSyncOpen());
    }

    @Test
    public void clearsExerciseData() throws Exception {
        ArrayList<SportBean> sports = new ArrayList<>();
        // One blank record is saved first, so the emptiness check after clearing shows that
        // something was actually removed.
        sports.add(new SportBean());
        DataManager.getInstance().saveSports(sports);
        confirm(R.id.tvClear);
        TestSupport.waitFor(() -> mApp.getString(R.string.qcydsjcg).equals(ShadowToast.getTextOfLatestToast()));
        // Either outcome counts as cleared: the list is gone (null) or the list is empty.
        assertTrue(DataManager.getInstance().getSports() == null || DataManager.getInstance().getSports().isEmpty());
    }

    @Test
    public void deletesTheAccount() throws Exception {
        confirm(R.id.tvRemoveAccount);
        // The stored user is removed asynchronously, so the test waits for it before inspecting
        // the activity that was started next.
        TestSupport.waitFor(() -> DataManager.getInstance().getMyUserInfo() == null);
        Intent next = shadowOf(mApp).getNextStartedActivity();
        // The follow-up screen is identified by the fragment class name carried in the
        // FRAGMENT_NAME extra.
        assertEquals(LoginFragment.class.getName(), next.getStringExtra("FRAGMENT_NAME"));
        // The server forgot the account: the same number now gets a new one.
        assertNotEquals(mUser.getAccess_token(), TestSupport.login("13900000081", "").getAccess_token());
    }
}
