/*
 * Checks that the countdown page, given sport number 5 in key_base_bean, starts SportingFragment
 * with that same number and then finishes itself. Four seconds of main-looper time are run so the
 * countdown can complete.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Intent;
import android.os.Looper;

import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.activity.EmptyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountDownFragmentTest {

    @Test
    public void countdownOpensTheSessionOfTheChosenSport() {
        Intent intent = new Intent().putExtra(BaseActivity.FRAGMENT_NAME, CountDownFragment.class.getName())
                .putExtra("key_base_bean", 5);
        EmptyActivity countDown = TestSupport.open(intent).get();
        // Advances the main looper's clock by four seconds, so the countdown's delayed steps run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent sporting = shadowOf(countDown).getNextStartedActivity();
        assertEquals(SportingFragment.class.getName(), sporting.getStringExtra(BaseActivity.FRAGMENT_NAME));
        assertEquals(5, sporting.getIntExtra("key_base_bean", 0));
        assertTrue(countDown.isFinishing());
    }
}
