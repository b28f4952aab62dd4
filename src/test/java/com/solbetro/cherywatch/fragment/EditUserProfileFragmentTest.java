/*
 * Drives the profile editor against the test server: the name and job are edited on their own
 * pages, and the birthday, gender, weight, height and avatar on the profile page itself. Saving
 * should store all of them in DataManager's user and open home. The static choosePicture and drag
 * helpers are shared with other tests: choosePicture expects the photo-type dialog to be showing
 * already, and drag expects a ruler view. The avatar check fetches the uploaded file back from the
 * server and reads its first two bytes.
 */
package com.solbetro.cherywatch.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile editing: name, job, birthday, gender, rulers and avatar, saved by update_user_info. */
@RunWith(RobolectricTestRunner.class)
public class EditUserProfileFragmentTest {
    private Application mApp;
    private AppServer mServer;
    private ActivityController<EmptyActivity> mController;
    private EditUserProfileFragment mPage;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Starts the test server before login, so the login and the later update calls have a
        // server to reach.
        mServer = TestSupport.server();
        TestSupport.login("13900000031", "");
        mController = TestSupport.open(EditUserProfileFragment.class, null);
        mPage = (EditUserProfileFragment) mController.get().getVisibleFragment();
    }

    /** Edits the name or job on UpdateUerItemInfoFragment, then comes back to the profile. */
    private void editItem(int row, String text) {
        // Each row opens a separate activity; after it saves and finishes, pausing and resuming
        // the profile page makes it run its resume path again.
        mPage.fv(row).performClick();
        ActivityController<EmptyActivity> item = TestSupport.open(shadowOf(mApp).getNextStartedActivity());
        BaseFragment itemPage = item.get().getVisibleFragment();
        ((TextView) itemPage.fv(R.id.et)).setText(text);
        itemPage.fv(R.id.tvRight).performClick();
        assertTrue(item.get().isFinishing());
        mController.pause().resume();
    }

    /**
     * After BaseActivity.showSelectPhotoTypeDialog(): picks a picture of one colour from the album,
     * confirms it on PhotoPreviewFragment and comes back to the page, which gets the JPEG path.
     */
    static void choosePicture(ActivityController<EmptyActivity> controller, int color) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writes a 400x400 single-colour PNG to the cache dir, which the album result then points
        // at as a file URI.
        File picture = new File(app.getCacheDir(), "album.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The dialog is added through a fragment transaction, so pending ones are run before the
        // dialog is looked up by its tag.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        MyDialogFragment select = (MyDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("MyDialogFragment");
        select.getView().findViewById(R.id.select_album).performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The storage grant comes before the preview page is opened.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<EmptyActivity> preview = TestSupport.open(shadowOf(app).getNextStartedActivity());
        preview.get().getVisibleFragment().fv(R.id.tvOk).performClick();
        assertTrue(preview.get().isFinishing());
        // Pausing and resuming the caller delivers it back to the foreground after the preview has
        // finished.
        controller.pause().resume();
    }

    /**
     * Sends down, move and up events 1000 ms apart at y 10. A positive dx moves the finger left
     * from x 200, and a negative dx moves it right.
     */
    static void drag(View ruler, float dx) {
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 200 - dx, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 200 - dx, 10, 0));
    }

    @Test
    public void editsAndSavesTheWholeProfile() throws Exception {
        editItem(R.id.tvName, "Li Lei");
        editItem(R.id.llJob, "Engineer");
        mPage.fv(R.id.llBirthDay).performClick();
        mPage.getChildFragmentManager().executePendingTransactions();
        MyDialogFragment dialog = (MyDialogFragment) mPage.getChildFragmentManager().findFragmentByTag("MyDialogFragment");
        ((DatePicker) dialog.getView().findViewById(R.id.datePicker)).updateDate(1990, 4, 20);
        dialog.getView().findViewById(R.id.btnOk).performClick();
        assertEquals("1990-05-20", ((TextView) mPage.fv(R.id.tvBirthday)).getText().toString());
        mPage.fv(R.id.rbFemale).performClick();
        // One ruler tick is 8 dp in pixels; at density 1.0 it is 8 px, so the weight drag below
        // moves 40 px.
        float tick = 8 * mApp.getResources().getDisplayMetrics().density;
        drag(mPage.fv(R.id.ruler_weight), 5 * tick);   // 50 kg -> 55 kg
        drag(mPage.fv(R.id.ruler_height), -10 * tick); // 170 cm -> 160 cm

        mPage.fv(R.id.rlAvater).performClick();
        choosePicture(mController, 0xff3366cc);

        mPage.fv(R.id.tvFinish).performClick();
        // Saving is asynchronous, so the test waits until the stored nickname has changed before
        // reading the other fields.
        TestSupport.waitFor(() -> "Li Lei".equals(DataManager.getInstance().getMyUserInfo().getNickname()));
        UserInfoBean user = DataManager.getInstance().getMyUserInfo();
        assertEquals("Engineer", user.getJob());
        assertEquals("1990-05-20", user.getBirthday());
        // The female button was tapped above, and it is stored as gender "1".
        assertEquals("1", user.getGender());
        assertEquals(55, user.getWeight());
        assertEquals(160, user.getHeight());
        assertTrue(user.getAge() >= 35);
        // The avatar is a JPEG the server now serves under the base URL.
        byte[] head = new byte[2];
        new URL(mServer.getBaseUrl() + user.getIcon_url()).openStream().read(head);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG picked from the album was served
        // back as a JPEG.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        // A finished save leads to HomeActivity.
        Intent home = shadowOf(mApp).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
