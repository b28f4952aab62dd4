/*
 * Tests alarm editing against a connected simulated watch, checking both the stored AlarmClock
 * objects and the bytes the watch records under key 0x0404. From the recorded frame the assertions
 * read one byte followed by 4-byte groups per alarm: the minute of day (low byte first), a day
 * mask, and an on flag. That puts the alarm at list position 2 at bytes 9 to 12. The second test
 * checks that an alarm with no repeat days is rejected with a toast and nothing is saved.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.bean.AlarmClock;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.watch.Watch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.solbetro.cherywatch.fragment.WatchSettingsPagesTest.dialog;
import static com.solbetro.cherywatch.fragment.WatchSettingsPagesTest.open;
import static com.solbetro.cherywatch.fragment.WatchSettingsPagesTest.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {

    /**
     * The watch connected in setUp; its recorded frames are read through mWatch.set.
     */
    private Watch mWatch;

    @Before
    public void setUp() throws Exception {
        // Clears the shared object slot so the assertNull in the refusal test only passes if the
        // editor itself stored nothing.
        DataManager.getInstance().setObject(null);
        mWatch = WatchSettingsPagesTest.connectWatch();
    }

    /** Ticks days off in the repeat dialog of the edit page. */
    private static void untickDays(Fragment edit, int... days) {
        // The ivCheck ids are looked up by name, so day indexes 0 to 6 map to ivCheck0 through
        // ivCheck6; each click toggles that day off in the dialog.
        View repeat = dialog(edit, R.id.llRepeat);
        for (int day : days) {
            repeat.findViewById(edit.getResources().getIdentifier("ivCheck" + day, "id",
                    edit.getContext().getPackageName())).performClick();
        }
        // OK applies the choice, and idling lets the main-looper work that follows it run before
        // the caller reads the page.
        repeat.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchedOnAlarmEditedKeepsItsSlotInTheWatchFrame() throws Exception {
        ActivityController<EmptyActivity> alarms = open(AlarmFragment.class, new Intent());
        // Waits until the alarm list has reached the watch, with 3 in the frame's first byte,
        // before touching the rows.
        TestSupport.waitFor(() -> mWatch.set.get(0x0404)[0] == 3);
        ListView list = (ListView) page(alarms).getView().findViewById(R.id.listView);
        list.getChildAt(2).findViewById(R.id.ivAlarmSwitch).performClick();
        // Byte 12 is the on flag of the third alarm, so this waits for the switch tap to be sent.
        TestSupport.waitFor(() -> mWatch.set.get(0x0404)[12] == 1);

        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent next = shadowOf(alarms.get()).getNextStartedActivity();
        ActivityController<EmptyActivity> editor = TestSupport.open(next);
        Fragment edit = page(editor);
        ((TimePicker) edit.getView().findViewById(R.id.timePicker)).setCurrentHour(6);
        ((TimePicker) edit.getView().findViewById(R.id.timePicker)).setCurrentMinute(45);
        // Unticking days 5 and 6 from an every-day alarm leaves the first five days set, giving
        // the stored string "1111100" and the mask 0x1F.
        untickDays(edit, 5, 6);
        edit.getView().findViewById(R.id.tvRight).performClick();
        // Pausing and resuming the list page makes it run its resume path after the editor has
        // saved, which is when the updated frame is expected to reach the watch.
        alarms.pause().resume();

        AlarmClock stored = DataManager.getInstance().getAlarmClocks().get(2);
        assertEquals("1111100", stored.getRepeate());
        byte[] frame = mWatch.set.get(0x0404);
        // Alarm 1 stays 08:00 every day, off; alarm 3 is 06:45 Monday to Friday (mask bits 0-4), on.
        assertArrayEquals(new byte[]{(byte) 480, 480 >> 8, 0x7F, 0}, Arrays.copyOfRange(frame, 1, 5));
        // 06:45 gives 6 * 60 + 45 = 405 minutes; (byte) 405 is the low byte 0x95 and 405 >> 8 is
        // 1. In the same way, 480 for 08:00 splits into 0xE0 and 1.
        assertArrayEquals(new byte[]{(byte) 405, 405 >> 8, 0x1F, 1}, Arrays.copyOfRange(frame, 9, 13));
    }

    @Test
    public void alarmWithoutRepeatDaysIsRefused() {
        ActivityController<EmptyActivity> editor = open(EditAlarmClockFragment.class,
                new Intent().putExtra("key_base_bean", new AlarmClock()));
        Fragment edit = page(editor);
        // Unticks all seven days, leaving an empty repeat mask.
        untickDays(edit, 0, 1, 2, 3, 4, 5, 6);
        edit.getView().findViewById(R.id.tvRight).performClick();

        assertEquals(edit.getString(R.string.alarm_set_time), ShadowToast.getTextOfLatestToast());
        assertNull(DataManager.getInstance().getObject());
        // The editor must stay open so the user can pick days after seeing the toast.
        assertFalse(editor.get().isFinishing());
    }
}
