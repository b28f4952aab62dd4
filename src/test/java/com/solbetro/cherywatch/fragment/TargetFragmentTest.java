/*
 * Drives the targets page through its three rulers and checks the targets DataManager holds after
 * the save. The server is started before each test. The test logs in, stores a profile with no
 * gender, opens TargetFragment in EmptyActivity, drags each ruler and taps the title bar's right
 * button. It then waits for the activity to finish, taken as the sign that the save is done,
 * before reading the stored profile.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** Targets: steps, weight and sleep from the rulers, saved on the server, then locally. */
@RunWith(RobolectricTestRunner.class)
public class TargetFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @Test
    public void savesTheRulersTargets() throws Exception {
        UserInfoBean user = TestSupport.login("13900000071", "Han Mei");
        // A null gender checks that saving targets does not depend on that field being set.
        user.setGender(null);
        DataManager.getInstance().saveMyUserInfo(user);
        final ActivityController<EmptyActivity> controller = TestSupport.open(TargetFragment.class, null);
        BaseFragment page = controller.get().getVisibleFragment();
        // One tick is 8 dp in pixels. Going by the inline comments, 20 ticks move steps by 2000
        // (100 per tick), and 5 ticks move weight by 5 kg and sleep by half an hour.
        float tick = 8 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        EditUserProfileFragmentTest.drag(page.fv(R.id.ruler_sports), 20 * tick); // 8000 -> 10000 steps
        EditUserProfileFragmentTest.drag(page.fv(R.id.ruler_weight), -5 * tick); // 60 -> 55 kg
        EditUserProfileFragmentTest.drag(page.fv(R.id.ruler_sleep), -5 * tick);  // 8.0 -> 7.5 h
        page.fv(R.id.tvRight).performClick();
        TestSupport.waitFor(() -> controller.get().isFinishing());
        UserInfoBean saved = DataManager.getInstance().getMyUserInfo();
        assertEquals(10000, saved.getSportsTarget());
        assertEquals(55, saved.getWeightTarget());
        assertEquals(7.5, saved.getSleepTarget(), 0.001);
    }
}
