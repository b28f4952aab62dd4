/*
 * Opens the product video page, taps its second tile, and then follows the intent that the tap
 * starts into VideoPlayActivity. The test checks that the player's VideoView is given the file
 * named by the intent's videoName extra.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product videos: one tile per file in assets/video; a tile plays its file. */
@RunWith(RobolectricTestRunner.class)
public class ProductVideoFragmentTest {

    @Test
    public void playsTheTappedVideo() {
        BaseFragment page = TestSupport.open(ProductVideoFragment.class, null).get().getVisibleFragment();
        RecyclerView grid = page.fv(R.id.video_recycler);
        // The count is fixed at 3, so adding or removing a video asset breaks this assertion.
        assertEquals(3, grid.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for a tile that has not been laid out;
        // position 1 is the second tile.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String name = intent.getStringExtra("videoName");
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        String path = shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath();
        // The path doubles as the failure message. Matching on "/" plus the name keeps a file
        // whose name merely ends with the same text from passing.
        assertTrue(path, path.endsWith("/" + name + ".mp4"));
    }
}
