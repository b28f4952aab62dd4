/*
 * Tests SMS-code login against the test server. The helper types a phone number, asks for a code,
 * waits for the server to record it, then logs in with either that code or a different one. A new
 * number with the right code is expected to store the user and open profile editing. A wrong code
 * is expected to show a toast and store no user.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Phone number and SMS code login. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginFragmentTest {
    private AppServer mServer;
    private PhoneLoginFragment mPage;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.server();
        mPage = (PhoneLoginFragment) TestSupport.open(PhoneLoginFragment.class, null).get().getVisibleFragment();
    }

    /**
     * Expects the send button to be disabled right after the tap; it then reads back the code the
     * server recorded for that phone.
     */
    private void sendCodeAndLogin(final String phone, boolean rightCode) throws Exception {
        ((TextView) mPage.fv(R.id.etPhone)).setText(phone);
        mPage.fv(R.id.tvSendCode).performClick();
        assertFalse(mPage.fv(R.id.tvSendCode).isEnabled());
        TestSupport.waitFor(() -> mServer.getSmsCode(phone) != null);
        String code = mServer.getSmsCode(phone);
        ((TextView) mPage.fv(R.id.etVerCode)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
        mPage.fv(R.id.tvLogin).performClick();
    }

    @Test
    public void newNumberLogsInAndEditsProfile() throws Exception {
        sendCodeAndLogin("13900000011", true);
        // Login is asynchronous, so the test waits for a stored user before checking its phone
        // number.
        TestSupport.waitFor(() -> DataManager.getInstance().getMyUserInfo() != null);
        assertEquals("13900000011", DataManager.getInstance().getMyUserInfo().getPhone_number());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditUserProfileFragment.class.getName(), next.getStringExtra("FRAGMENT_NAME"));
    }

    @Test
    public void wrongCodeLogsNobodyIn() throws Exception {
        sendCodeAndLogin("13900000012", false);
        // The rejection shows as this toast text, and the stored user must stay null.
        TestSupport.waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(DataManager.getInstance().getMyUserInfo());
    }
}
