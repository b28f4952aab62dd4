/*
 * Sends feedback with two photos through the test server. Each photo is chosen with the shared
 * album helper, and the next photo slot only appears once the previous photo is in place. After
 * submit, the test reads the newest recorded feedback entry and checks the text, the phone, two
 * distinct uploaded paths, and no third photo.
 */
package com.solbetro.cherywatch.fragment;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.stubs.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Feedback with photos: each photo is uploaded, then the text, phone and photo paths are sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackFragmentTest {
    private AppServer mServer;
    private ActivityController<EmptyActivity> mController;
    private FeedBackFragment mPage;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.server();
        TestSupport.login("13900000051", "Han Mei");
        mController = TestSupport.open(FeedBackFragment.class, null);
        mPage = (FeedBackFragment) mController.get().getVisibleFragment();
    }

    /**
     * Taps a slot, picks a picture of the given colour, then waits for nextSlot to become visible
     * as the sign that the photo in this slot was accepted.
     */
    private void addPhoto(int slot, int color, final int nextSlot) throws Exception {
        mPage.fv(slot).performClick();
        EditUserProfileFragmentTest.choosePicture(mController, color);
        TestSupport.waitFor(() -> mPage.fv(nextSlot).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sendsFeedbackWithTwoPhotos() throws Exception {
        // Counting first makes index before the entry this test sends, whatever earlier tests left
        // on the server.
        int before = mServer.getFeedback().size();
        // Only the first slot is shown before any photo is added.
        assertFalse(mPage.fv(R.id.add_image_two).getVisibility() == View.VISIBLE);
        addPhoto(R.id.add_image_one, 0xffcc3333, R.id.add_image_two);
        // The second photo goes into the second slot, with its own upload.
        addPhoto(R.id.add_image_two, 0xff33cc33, R.id.add_image_three);
        ((TextView) mPage.fv(R.id.feedback_content)).setText("The strap clasp opens too easily.");
        ((TextView) mPage.fv(R.id.edit_phone)).setText("13900000051");
        mPage.fv(R.id.submit).performClick();
        TestSupport.waitFor(() -> mController.get().isFinishing());
        // Waiting for the page to finish before reading the server ensures the submit call has
        // been made.
        JsonObject sent = mServer.getFeedback().get(before);
        assertEquals("The strap clasp opens too easily.", sent.get("content").getAsString());
        // The phone number typed in is sent under targetId.
        assertEquals("13900000051", sent.get("targetId").getAsString());
        assertTrue(sent.get("pic1").getAsString().startsWith("files/"));
        assertTrue(sent.get("pic2").getAsString().startsWith("files/"));
        // Distinct paths show that each photo had its own upload rather than one shared file.
        assertFalse(sent.get("pic1").equals(sent.get("pic2")));
        assertNull(sent.get("pic3"));
    }
}
