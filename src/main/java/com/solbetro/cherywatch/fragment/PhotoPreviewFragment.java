/*
 * Previews a bitmap passed in through DataManager's shared object slot and, on confirmation, saves
 * a square crop of the rendered preview as a JPEG. The same slot carries the result back: it is
 * cleared on cancel and holds the saved path on OK, and in both cases the hosting activity is then
 * finished. Saving needs the external-storage write permission. Without it a request is made and
 * the user has to tap OK again.
 */
package com.solbetro.cherywatch.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.PermissionUtils;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.ShowPicView;

public class PhotoPreviewFragment extends BaseFragment
{
    private Bitmap mBmp;
    private Bitmap mScreenBmp;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_photo_preview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onViewCreated(View view) {
        setViewsOnClickListener(R.id.tvCancel, R.id.tvOk);
        // Takes the bitmap out of the handover slot and clears the slot, so it is read only once.
        mBmp = (Bitmap) DataManager.getInstance().getObject();
        Log.e("PhotoPreview", "bimp"+mBmp);
        DataManager.getInstance().setObject(null);
        ShowPicView ivShowPic=view.findViewById(R.id.ivShowPic);
        ivShowPic.setImageBitmap(mBmp,true);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseActivity) getActivity()).setScreenFull(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==R.id.tvCancel)
        {
            DataManager.getInstance().setObject(null);
            getActivity().finish();
        }else if(id==R.id.tvOk)
        {
            boolean isGrant = PermissionUtils.isGrantPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Permission request code 0 is passed on to BaseActivity; this click ends here, and
            // nothing is saved until OK is pressed again.
            if (!isGrant) {
                /**如果没有权限,就申请权限*/
                ((BaseActivity) getActivity()).requestPermission(0, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return;
            }
            View container = getView().findViewById(R.id.rl);
            // Draws the whole container, with the picture and anything over it, into a bitmap of
            // the container's size.
            final Bitmap screenBmp = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
            container.draw(new Canvas(screenBmp));
            ShowPicView ivShowPic=getView().findViewById(R.id.ivShowPic);
            ivShowPic.setImageBitmap(screenBmp,false);
            // The original is shown no more once screenBmp replaces it, so it is freed here; a
            // recreated view found the handover slot empty and has none.
            if (mBmp != null) {
                mBmp.recycle();
            }
            mBmp =null;
            // Crops a width-by-width square that starts a tenth of the way down. For a 1080x1920
            // container it starts at y=192 and covers rows 192 to 1271. The container's height
            // must be at least its width plus a tenth of its height.
            Bitmap bm=Bitmap.createBitmap(screenBmp, 0,  screenBmp.getHeight()/10,  screenBmp.getWidth(), screenBmp.getWidth());
            String save = Utils.saveJpeg(bm, getActivity());
            // The saved path replaces the bitmap in the slot so the caller can read it after the
            // activity finishes.
            DataManager.getInstance().setObject(save);
            bm.recycle();
            getActivity().finish();
        }
    }

    @Override
    public void updateUIText()
    {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles whichever bitmaps are still held; the isRecycled checks skip the one already
        // freed on OK.
        if (mBmp != null && !mBmp.isRecycled()) {
            mBmp.recycle();
        }
        mBmp = null;
        if (mScreenBmp != null && !mScreenBmp.isRecycled()) {
            mScreenBmp.recycle();
        }
        mScreenBmp = null;
    }
}
