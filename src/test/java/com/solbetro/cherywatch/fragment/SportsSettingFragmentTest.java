package com.solbetro.cherywatch.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.bean.SportTarget;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.manager.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** Workout settings of a miles user: the rulers' values are kept, the target distance in km. */
@RunWith(RobolectricTestRunner.class)
public class SportsSettingFragmentTest {

    /** Drags a ruler slowly to the left by the given number of ticks (8 px apart at this density). */
    private static void drag(View ruler, int ticks) {
        // The events are spaced seconds apart, which keeps the release velocity near zero. The
        // ruler then stops at the dragged tick instead of flinging on.
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 10, 0));
        // Each tick is 8 px, so 19 ticks is a 152 px move to the left.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 400 - ticks * 8, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 400 - ticks * 8, 10, 0));
    }

    @Test
    public void settingsAreSavedWithTheTargetInKm() throws Exception {
        TestSupport.server();
        UserInfoBean me = TestSupport.login("13800000074", "Runner");
        me.setDistanceUnit(2);
        DataManager.getInstance().saveMyUserInfo(me);
        ActivityController<EmptyActivity> controller = TestSupport.open(SportsSettingFragment.class, null);
        EmptyActivity page = controller.get();
        // The default 5 km target shows as 3.1 miles; 19 tenths more make 5.0 miles.
        drag(page.findViewById(R.id.ruler_distance), 19);
        drag(page.findViewById(R.id.ruler_heart), 10);
        page.findViewById(R.id.ivSwitch_1).performClick();
        assertEquals("5.0" + page.getString(R.string.yl), ((TextView) page.findViewById(R.id.tvTargetDistance)).getText().toString());
        // The settings are read only after pause, which is when the page stores them.
        controller.pause();

        SportTarget target = DataManager.getInstance().getSportTarget();
        // 5.0 miles is kept as km: 5 × 1.609 ≈ 8.05.
        assertEquals(8.05, target.getTargetDistance(), 0.001);
        // The heart ruler reads 160 after 10 ticks.
        assertEquals(160, target.getSportMaxHeartRemind());
        // One click on the switch leaves the heart switch at 1.
        assertEquals(1, target.getHeartSwitch());
    }
}
