/*
 * A reusable full-width dialog that is configured through setters before it is shown. The stored
 * layout id and listeners are used later by onCreateView, onClick and onDismiss. initView receives
 * the freshly inflated view, so it can pass that view on to setDialogViewsOnClickListener.
 */
package com.solbetro.cherywatch.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog showing the layout given to setLayout. The listener fills the view (initView) and gets
 * the clicks of the views passed to setDialogViewsOnClickListener (onViewClick); a click also
 * closes the dialog.
 */
public class MyDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface OnMyDialogListener {
        void initView(View view);

        void onViewClick(int viewId);
    }

    public interface IDismissListener {
        void onDismiss();
    }

    private int mLayoutId;
    private OnMyDialogListener mOnMyDialogListener;
    private IDismissListener mDismissListener;

    public void setLayout(int layoutId) {
        // Read by onCreateView, so it must be set before the dialog is shown.
        mLayoutId = layoutId;
    }

    public void setOnMyDialogListener(OnMyDialogListener listener) {
        mOnMyDialogListener = listener;
    }

    public void setOnDismiss(IDismissListener listener) {
        mDismissListener = listener;
    }

    public void setDialogViewsOnClickListener(View view, int... ids) {
        for (int id : ids) {
            View child = view.findViewById(id);
            if (child != null) {
                child.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title bar is removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mLayoutId, container, false);
        if (mOnMyDialogListener != null) {
            mOnMyDialogListener.initView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so the window setup is
        // skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // This runs after super.onStart has shown the dialog. The transparent background lets
            // the layout's own shape show, and the window spans the screen width while its height
            // follows the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // dismiss() only schedules the removal, so the listener can still read getView().
        dismiss();
        if (mOnMyDialogListener != null) {
            mOnMyDialogListener.onViewClick(v.getId());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called for every dismissal, whether by a click, the back key or a touch outside, so the
        // dismiss listener hears about all of them.
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }
}
