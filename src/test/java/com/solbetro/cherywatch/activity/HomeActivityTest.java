/*
 * Builds HomeActivity under Robolectric with a user logged in on the test server and
 * BluetoothLeService bound, then checks tab switching, what Back does, and that destroying Home
 * unregisters it from EventBus and ends its reconnect thread.
 */
package com.solbetro.cherywatch.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.fragment.HomePageFragment;
import com.solbetro.cherywatch.fragment.MeFragment;
import com.solbetro.cherywatch.fragment.SportsFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home with its three tabs, as the launcher opens it for a stored user. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.login("13800000010", "Li");
        TestSupport.leService();
    }

    @Test
    public void tabsSwitchAndBackLeavesHomeRunning() throws Exception {
        // The splash flag is set as when the launcher hands over; the wait runs the main looper
        // until the home tab is the visible fragment.
        Intent intent = new Intent().putExtra("key_come_from_splash", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> home.getVisibleFragment() instanceof HomePageFragment);

        ViewGroup bottom = home.findViewById(R.id.llBottom);
        // The bottom bar has three tabs: child 0 opens Sports and child 2 Me, whose label, its
        // second child, takes the selected colour.
        assertEquals(3, bottom.getChildCount());
        bottom.getChildAt(0).performClick();
        TestSupport.waitFor(() -> home.getVisibleFragment() instanceof SportsFragment);
        bottom.getChildAt(2).performClick();
        TestSupport.waitFor(() -> home.getVisibleFragment() instanceof MeFragment);
        assertEquals(home.getResources().getColor(R.color.home_item_select),
                ((android.widget.TextView) ((ViewGroup) bottom.getChildAt(2)).getChildAt(1)).getCurrentTextColor());

        // Back is consumed without finishing; a CATEGORY_HOME intent is started instead.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(home.isFinishing());
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void destroyedHomeLetsGoOfEventsAndItsReconnectThread() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The reconnect thread is running once Home is set up; after destroy it must end within
        // the 5 s join.
        assertTrue(home.connectThread.isAlive());

        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(home));
        home.connectThread.join(5000);
        assertFalse(home.connectThread.isAlive());
    }
}
