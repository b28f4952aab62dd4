/*
 * Switches two units on the units page and checks what DataManager stores afterwards, once on a
 * successful save and once on a rejected token. Each test edits and stores the logged-in profile,
 * then calls switchToMilesAndPounds. That helper opens UnitFragment, taps the second and fourth
 * switches and saves through the title bar's right button. Success is read from the activity
 * finishing, failure from the latest toast text.
 */
package com.solbetro.cherywatch.fragment;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.manager.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Units: saved on the server with the rest of the stored profile, then locally. */
@RunWith(RobolectricTestRunner.class)
public class UnitFragmentTest {
    /**
     * Profile from the login; each test changes it and stores it through DataManager before
     * opening the page.
     */
    private UserInfoBean mUser;

    @Before
    public void setUp() throws Exception {
        mUser = TestSupport.login("13900000061", "Han Mei");
    }

    /**
     * Returns without waiting, so each caller chooses which outcome to wait for.
     */
    private ActivityController<EmptyActivity> switchToMilesAndPounds() {
        ActivityController<EmptyActivity> controller = TestSupport.open(UnitFragment.class, null);
        BaseFragment page = controller.get().getVisibleFragment();
        page.fv(R.id.ivSwitch2).performClick();
        page.fv(R.id.ivSwitch4).performClick();
        page.fv(R.id.tvRight).performClick();
        return controller;
    }

    @Test
    public void savesUnitsOfAProfileWithoutBirthdayOrJob() throws Exception {
        // Null birthday and job check that a profile lacking them still saves.
        mUser.setBirthday(null);
        mUser.setJob(null);
        DataManager.getInstance().saveMyUserInfo(mUser);
        final ActivityController<EmptyActivity> controller = switchToMilesAndPounds();
        TestSupport.waitFor(() -> controller.get().isFinishing());
        // Distance unit goes from 1, as the failing test shows it kept, to 0, and weight unit
        // becomes 1.
        assertEquals(0, DataManager.getInstance().getMyUserInfo().getDistanceUnit());
        assertEquals(1, DataManager.getInstance().getMyUserInfo().getWeightUnit());
    }

    @Test
    public void unknownTokenKeepsThePageAndTheUnits() throws Exception {
        // A token the server does not know makes it reject the save.
        mUser.setAccess_token("no-such-token");
        DataManager.getInstance().saveMyUserInfo(mUser);
        ActivityController<EmptyActivity> controller = switchToMilesAndPounds();
        TestSupport.waitFor(() -> "Invalid access token".equals(ShadowToast.getTextOfLatestToast()));
        // On rejection the page stays open and the stored distance unit stays at 1.
        assertFalse(controller.get().isFinishing());
        assertEquals(1, DataManager.getInstance().getMyUserInfo().getDistanceUnit());
    }
}
