/*
 * Base of the app's activities: a static list of live activities lets one activity finish the
 * others, and a static count of started activities detects a return from the background. Pages
 * open by class name in a new EmptyActivity, and permission and activity results that this class
 * does not handle itself go on to the visible BaseFragment. Photos go from the choice dialog to
 * the camera or the gallery, come back through onActivityResult, are decoded at a reduced size and
 * left in DataManager for PhotoPreviewFragment. Watch data is uploaded from DataManager's maps
 * after stored markers. markReported moves those markers and trims the maps only when the server
 * reports success.
 */
package com.solbetro.cherywatch.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.HeartBeatBean;
import com.solbetro.cherywatch.bean.SleepDataBean;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.bean.WalknumBean;
import com.solbetro.cherywatch.bluetooth.MessageService;
import com.solbetro.cherywatch.fragment.BaseFragment;
import com.solbetro.cherywatch.fragment.CameraFragment;
import com.solbetro.cherywatch.fragment.MyDialogFragment;
import com.solbetro.cherywatch.fragment.PhotoPreviewFragment;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.OnHttpErrorListener;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.PermissionUtils;
import com.solbetro.cherywatch.utils.Preferences;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Base of every activity. It keeps the live activities, tells when the app comes back from the
 * background, opens pages (fragments) in EmptyActivity, shows toasts and the loading dialog, asks
 * for permissions, hands activity and permission results to the visible page, picks photos and
 * uploads the watch data. It is the error listener of the HTTP calls its pages make.
 */
public abstract class BaseActivity extends FragmentActivity implements OnHttpErrorListener {

    /**
     * Extra key under which gotoPager stores the fragment's full class name; EmptyActivity
     * instantiates that class and gives it all the intent's extras as arguments.
     */
    public static final String FRAGMENT_NAME = "FRAGMENT_NAME";
    /**
     * Read only on this instance's first onStart, where it makes that start count as a return from
     * the background.
     */
    public static final String KEY_COME_FROM_SPLASH = "key_come_from_splash";

    /**
     * The four request codes are all below 0x10000, so requestCode >> 16 is 0 for them. They are
     * matched and returned from early in the result callbacks, so the visible page never receives
     * them.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x5001;
    private static final int REQUEST_PICK_PHOTO = 0x5002;
    private static final int REQUEST_CAMERA_PERMISSION = 0x5003;
    private static final int REQUEST_CAMERA_PAGE_PERMISSION = 0x5004;

    /** Every created and not yet destroyed activity, oldest first. */
    private static ArrayList<BaseActivity> mActivities = new ArrayList<>();
    /** Activities between onStart and onStop. */
    private static int mStartedCount = 0;
    /** Whether every activity has been stopped since the app was last seen. */
    private static boolean mInBackground = false;

    /**
     * Makes the splash extra count only once per instance; otherwise each restart of the same
     * activity would read the same intent and call onFromBackground again.
     */
    private boolean mFirstStart = true;
    /**
     * Created on first use and reused, so one activity never stacks two loading dialogs.
     */
    private Dialog mLoadingDialog;
    /**
     * Set by takePhoto and read in onActivityResult, because the camera writes the photo to this
     * file instead of returning it in the result intent.
     */
    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy; finishAllActivity and finishAllOtherActivity walk
        // this list.
        mActivities.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read before the increment, so only the first activity to start after all were stopped
        // counts. Android starts the next activity before it stops the previous one, so the count
        // goes 1, 2, 1 and never reaches 0 while moving between pages. mInBackground starts false,
        // so the first launch does not count.
        boolean fromBackground = mStartedCount == 0 && mInBackground;
        mStartedCount++;
        if (mFirstStart) {
            mFirstStart = false;
            // OR-ed in, so the extra can only add a return from the background and never hide one.
            fromBackground |= getIntent().getBooleanExtra(KEY_COME_FROM_SPLASH, false);
        }
        if (fromBackground) {
            // Cleared before the callback, so exactly one starting activity reacts to a single
            // return.
            mInBackground = false;
            onFromBackground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStartedCount--;
        // Clamped to 0, so a count that has dropped below zero still lets the next onStart pass
        // the == 0 test.
        if (mStartedCount <= 0) {
            mStartedCount = 0;
            mInBackground = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes away, so the dialog's window does not outlive it.
        hideLoadingDialog();
        mActivities.remove(this);
        super.onDestroy();
    }

    /**
     * Called when the app comes back from the background, and on the first start of an activity
     * opened with key_come_from_splash.
     */
    public void onFromBackground() {
    }

    /** Opens the page cls in a new EmptyActivity, with bundle as its arguments. */
    public void gotoPager(Class<?> cls, Bundle bundle) {
        // Each page gets its own EmptyActivity. The bundle's entries become the fragment's
        // arguments because EmptyActivity passes on all extras.
        Intent intent = new Intent(this, EmptyActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Put after the bundle, so this value replaces any FRAGMENT_NAME already in the bundle.
        intent.putExtra(FRAGMENT_NAME, cls.getName());
        startActivity(intent);
    }

    /** Finishes every live activity except HomeActivity. */
    public void finishAllOtherActivity() {
        // Walks a copy, so removals made in onDestroy never change the list being iterated.
        for (BaseActivity activity : new ArrayList<>(mActivities)) {
            if (!(activity instanceof HomeActivity)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (BaseActivity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }

    public void goBack() {
        finish();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** The loading dialog with its default text, or the text of textRes when it is not -1. */
    public void showLoadingDialog(boolean cancelable, int textRes) {
        // -1 selects the default loading_text string; any other value is a string resource id.
        showLoadingDialog(textRes == -1 ? getString(R.string.loading_text) : getString(textRes), cancelable, -1);
    }

    /** The loading dialog with text; one dialog per activity, shown again with the new text. */
    public void showLoadingDialog(String text, boolean cancelable, int textRes) {
        // Returns early, so no window is shown for an activity on its way out.
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(R.layout.dialog_loading);
        }
        ((TextView) mLoadingDialog.findViewById(R.id.loading_text)).setText(text);
        mLoadingDialog.setCancelable(cancelable);
        // Touching outside never closes it; when cancelable is true, only Back does.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /** Asks for those of perms not granted yet. */
    public void requestPermission(int requestCode, String... perms) {
        // Only the permissions still missing are requested. When none are missing, nothing is
        // requested and onRequestPermissionsResult is not called, so callers check the grant first
        // and act directly.
        ArrayList<String> missing = new ArrayList<>();
        for (String perm : perms) {
            if (!PermissionUtils.isGrantPermission(this, perm)) {
                missing.add(perm);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    /** The first visible page of this activity, or null. */
    public BaseFragment getVisibleFragment() {
        // The first match in fragment-manager order wins; instanceof also skips null entries.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isVisible()) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // True only when there is at least one result and every result is granted. An empty array
        // from a cancelled request counts as denied; [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (granted) {
                // Resumes the capture the user chose before the permission prompt; on denial
                // nothing happens.
                takePhoto();
            }
            return;
        }
        if (requestCode == REQUEST_CAMERA_PAGE_PERMISSION) {
            if (granted) {
                // grantResults covers only the permissions requestPermission actually asked for.
                // If storage was already granted, only the CAMERA result decides.
                gotoPager(CameraFragment.class, null);
            }
            return;
        }
        // A request a fragment made itself carries its index in the upper bits and has already
        // been delivered to it by FragmentActivity.
        if ((requestCode >> 16) == 0) {
            BaseFragment fragment = getVisibleFragment();
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo results are consumed here and never reach the page.
        if (requestCode == REQUEST_TAKE_PHOTO || requestCode == REQUEST_PICK_PHOTO) {
            if (resultCode == RESULT_OK) {
                // For the camera, the photo is in mPhotoFile because of EXTRA_OUTPUT, so the
                // result intent is not used. For the gallery, the picked item's uri is in data,
                // and a null intent gives a null uri, which decodePhoto turns into null.
                Uri uri = requestCode == REQUEST_TAKE_PHOTO ? Uri.fromFile(mPhotoFile) : (data == null ? null : data.getData());
                Bitmap bitmap = decodePhoto(uri);
                if (bitmap != null) {
                    // gotoPager is called with no bundle, so the bitmap is left in the DataManager
                    // singleton for the next page.
                    DataManager.getInstance().setObject(bitmap);
                    gotoPager(PhotoPreviewFragment.class, null);
                }
            }
            return;
        }
        // A result for a fragment's own request has already been delivered to it.
        if ((requestCode >> 16) == 0) {
            // The page receives it through onReturnResult, not onActivityResult.
            BaseFragment fragment = getVisibleFragment();
            if (fragment != null) {
                fragment.onReturnResult(requestCode, resultCode, data);
            }
        }
    }

    public void setScreenFull(boolean full) {
        if (full) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Whether the app may read notifications (notification listener access). */
    public boolean isEnabled() {
        // An empty or absent setting gives false. The substring test matches any listener
        // component of this package.
        String flat = Settings.Secure.getString(getContentResolver(), MessageService.ENABLED_NOTIFICATION_LISTENERS);
        return !TextUtils.isEmpty(flat) && flat.contains(getPackageName());
    }

    /** Opens the system page that grants notification listener access. */
    public void openSetting() {
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    public void showOneBtnDialog(final String title, final String msg, final String btn) {
        final MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.dialog_one_btn);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
                ((TextView) view.findViewById(R.id.dialog_message)).setText(msg);
                ((TextView) view.findViewById(R.id.dialog_button)).setText(btn);
                dialogFragment.setDialogViewsOnClickListener(view, R.id.dialog_button);
            }

            @Override
            public void onViewClick(int id) {
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "MyDialogFragment");
    }

    /** Lets the user take a photo or pick one; the photo then opens in PhotoPreviewFragment. */
    public void showSelectPhotoTypeDialog() {
        final MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.dialog_select_photo);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                // Cancel is made clickable but has no branch in onViewClick.
                dialogFragment.setDialogViewsOnClickListener(view, R.id.select_camera, R.id.select_album, R.id.select_cancel);
            }

            @Override
            public void onViewClick(int id) {
                if (id == R.id.select_camera) {
                    // If the camera is allowed, the photo is taken at once; otherwise the request
                    // is made with REQUEST_CAMERA_PERMISSION, whose grant calls takePhoto.
                    if (PermissionUtils.isGrantPermission(BaseActivity.this, Manifest.permission.CAMERA)) {
                        takePhoto();
                    } else {
                        requestPermission(REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA);
                    }
                } else if (id == R.id.select_album) {
                    // The chosen image returns with REQUEST_PICK_PHOTO to onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PICK_PHOTO);
                }
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "MyDialogFragment");
    }

    private void takePhoto() {
        // getExternalFilesDir returns null when external storage is not available; the fallback is
        // a folder in internal storage.
        File dir = getExternalFilesDir("photo");
        if (dir == null) {
            dir = new File(getFilesDir(), "photo");
        }
        dir.mkdirs();
        // Always the same name, so each capture overwrites the previous photo.
        mPhotoFile = new File(dir, "camera.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content uri from FileProvider under the authority package name +
        // ".fileprovider", with write access granted by the flag below.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mPhotoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /** Reads the photo scaled down to at most about 1080 pixels wide; null when it cannot be read. */
    private Bitmap decodePhoto(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size. The stream is opened again below because this
            // read has consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size while halving once more would still leave a width of at
            // least 1080. For a width of 4000: 4000/2 = 2000 ≥ 1080 gives 2, then 4000/4 = 1000
            // stops, so the decoded width is 2000. Widths under 2160 give 1. If the first pass
            // could not read the image, outWidth is -1 and the size stays 1.
            while (options.outWidth / (options.inSampleSize * 2) >= 1080) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Opens the remote camera page once the camera and storage may be used. */
    public void goCameraFragment() {
        // Both permissions are needed; otherwise only the missing ones are requested, and the page
        // opens once every requested one is granted.
        if (PermissionUtils.isGrantPermission(this, Manifest.permission.CAMERA)
                && PermissionUtils.isGrantPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            gotoPager(CameraFragment.class, null);
        } else {
            requestPermission(REQUEST_CAMERA_PAGE_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Uploads what the watch gave since the last upload: the days from last_walk_report_date and
     * last_sleep_report_date on, the heart rates after last_heart_report_time.
     */
    public void reportUserDatas() {
        ArrayList<WalknumBean> walks = new ArrayList<>();
        TreeMap<String, WalknumBean> walkMap = DataManager.getInstance().getWalknums();
        if (walkMap != null) {
            // Keys are compared as strings and include the marker, so the marker's day is sent
            // again. An empty marker sends the whole map.
            walks.addAll(walkMap.tailMap(Preferences.getInstacne().getValues("last_walk_report_date", ""), true).values());
        }
        ArrayList<HeartBeatBean> hearts = new ArrayList<>();
        TreeMap<Long, HeartBeatBean> heartMap = DataManager.getInstance().getLocalHearts();
        if (heartMap != null) {
            // Exclusive of the marker, so the last reported heart rate is not sent again. The
            // default 0 sends every entry with a time above 0.
            hearts.addAll(heartMap.tailMap(Preferences.getInstacne().getValues("last_heart_report_time", 0L), false).values());
        }
        ArrayList<SleepDataBean> sleeps = new ArrayList<>();
        TreeMap<String, SleepDataBean> sleepMap = DataManager.getInstance().getLocalSleepData();
        if (sleepMap != null) {
            sleeps.addAll(sleepMap.tailMap(Preferences.getInstacne().getValues("last_sleep_report_date", ""), true).values());
        }
        // Nothing new means no request at all.
        if (walks.isEmpty() && hearts.isEmpty() && sleeps.isEmpty()) {
            return;
        }
        reportUserData(walks, hearts, sleeps);
    }

    /**
     * Sends one reading at once. Walks and sleeps are null, and markReported skips null lists.
     */
    public void reportHeartData(HeartBeatBean bean) {
        ArrayList<HeartBeatBean> hearts = new ArrayList<>();
        hearts.add(bean);
        reportUserData(null, hearts, null);
    }

    /**
     * Uploads watch data for the signed-in user when the user lets it be synced (privacy switch).
     * On success the last_*_report_* markers move to the newest item sent, and the kept data the
     * markers have passed is dropped.
     */
    public void reportUserData(final ArrayList<WalknumBean> walks, final ArrayList<HeartBeatBean> hearts,
                               final ArrayList<SleepDataBean> sleeps) {
        UserInfoBean user = DataManager.getInstance().getMyUserInfo();
        // Nothing is sent without a token, or when the sync switch is not 1; the markers stay
        // where they are, so the data waits for a later upload.
        if (user == null || TextUtils.isEmpty(user.getAccess_token()) || user.getIsSyncOpen() != 1) {
            return;
        }
        HttpMethods.getInstance().report_user_data(user.getAccess_token(), walks, hearts, sleeps,
                new ProgressSubscriber<Object>(new SubscriberOnNextListener<Object>() {
                    @Override
                    public void onNext(Object o, String msg) {
                        // Runs only in onNext, with the exact lists that were sent. A failed
                        // upload leaves the markers alone, so reportUserDatas sends the same data
                        // again next time.
                        markReported(walks, hearts, sleeps);
                    }
                }, this, false, null));
    }

    private void markReported(ArrayList<WalknumBean> walks, ArrayList<HeartBeatBean> hearts, ArrayList<SleepDataBean> sleeps) {
        Preferences preferences = Preferences.getInstacne();
        if (walks != null && !walks.isEmpty()) {
            // Starts at the stored marker and takes the greatest date by string comparison,
            // skipping null dates, so the marker never moves backward.
            String last = preferences.getValues("last_walk_report_date", "");
            for (WalknumBean walk : walks) {
                if (walk.getDate() != null && walk.getDate().compareTo(last) > 0) {
                    last = walk.getDate();
                }
            }
            preferences.setValues("last_walk_report_date", last);
            TreeMap<String, WalknumBean> walkMap = DataManager.getInstance().getWalknums();
            if (walkMap != null) {
                // A new TreeMap copies the tail view. Keys from the marker on are kept and older
                // days are dropped. The marker day stays, so it can be sent again.
                DataManager.getInstance().saveWalknums(new TreeMap<>(walkMap.tailMap(last, true)));
            }
        }
        if (hearts != null && !hearts.isEmpty()) {
            long last = preferences.getValues("last_heart_report_time", 0L);
            for (HeartBeatBean heart : hearts) {
                last = Math.max(last, heart.getTime());
            }
            preferences.setValues("last_heart_report_time", last);
            TreeMap<Long, HeartBeatBean> heartMap = DataManager.getInstance().getLocalHearts();
            if (heartMap != null) {
                // Exclusive, so the newest heart rate sent is dropped as well. With marker 100 and
                // sent times 150 and 200, the marker becomes 200 and only keys above 200 remain.
                DataManager.getInstance().saveLocalHearts(new TreeMap<>(heartMap.tailMap(last, false)));
            }
        }
        if (sleeps != null && !sleeps.isEmpty()) {
            String last = preferences.getValues("last_sleep_report_date", "");
            for (SleepDataBean sleep : sleeps) {
                if (sleep.getDate() != null && sleep.getDate().compareTo(last) > 0) {
                    last = sleep.getDate();
                }
            }
            preferences.setValues("last_sleep_report_date", last);
            TreeMap<String, SleepDataBean> sleepMap = DataManager.getInstance().getLocalSleepData();
            if (sleepMap != null) {
                // Kept inclusive of the marker day, as with walks.
                DataManager.getInstance().saveLocalSleepData(new TreeMap<>(sleepMap.tailMap(last, true)));
            }
        }
    }

    @Override
    public void onServerError(int code, String msg) {
        // Only a non-empty server message is shown; otherwise the error passes silently.
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    @Override
    public void onConnectError(Throwable exception) {
        // Every connection failure shows the same fixed string, whatever the exception.
        showToast(R.string.qjcwl);
    }
}
