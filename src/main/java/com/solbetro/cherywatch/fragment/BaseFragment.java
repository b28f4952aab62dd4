/*
 * Base class for pages hosted by a BaseActivity. Android's onCreateView inflates the subclass's
 * layout, and the two-argument onViewCreated wires the optional back arrow before handing over to
 * the subclass's one-argument version. Navigation, toasts and the loading dialog are forwarded to
 * the host by casting getActivity(), so those helpers need the page attached to a BaseActivity.
 * The view helpers look ids up in the page's root view and skip ids they cannot find.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;

/**
 * Base of every page. It inflates getLayoutId(), hands the view to onViewCreated(View), calls
 * updateUIText() whenever the page is shown again, and has the view helpers the pages use. Clicks
 * of the views given to setViewsOnClickListener go to the page's onClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected abstract int getLayoutId();

    protected abstract void onViewCreated(View view);

    /** Fills the page's texts from the current data; called whenever the page is shown. */
    public abstract void updateUIText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot must be false because the FragmentManager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar's back arrow, on the pages whose layout has one.
        View back = view.findViewById(R.id.ivLeft);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        // Runs after the back arrow is wired, so a subclass can replace that arrow's listener
        // here.
        onViewCreated(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs each time the host activity returns to the foreground, so the texts
        // are refreshed then too.
        updateUIText();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a page through a fragment transaction does not call onStart, so this covers that
        // case. The null check skips the callback when no view exists yet.
        if (!hidden && getView() != null) {
            updateUIText();
        }
    }

    @Override
    public void onDestroyView() {
        // Keeps a loading dialog opened by this page from staying on screen after the page's view
        // is gone.
        hideLoadingDialog();
        super.onDestroyView();
    }

    /** Gets the activity's results that were not asked for by the page itself. */
    public void onReturnResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The cast throws ClassCastException when the host is not a BaseActivity; the same holds for
     * showToast and showLoadingDialog.
     */
    public void gotoPager(Class<?> cls, Bundle bundle) {
        ((BaseActivity) getActivity()).gotoPager(cls, bundle);
    }

    /** Closes the page. */
    public void goBack() {
        if (getActivity() == null) {
            return;
        }
        // The keyboard is hidden first so it does not linger while the activity closes.
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    public void showToast(String text) {
        ((BaseActivity) getActivity()).showToast(text);
    }

    public void showToast(int resId) {
        ((BaseActivity) getActivity()).showToast(resId);
    }

    public void showLoadingDialog(String text) {
        ((BaseActivity) getActivity()).showLoadingDialog(text, true, -1);
    }

    public void hideLoadingDialog() {
        // The instanceof check also guards against a null activity, because this method runs from
        // onDestroyView too.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoadingDialog();
        }
    }

    public <T extends View> T fv(int id) {
        // Returns null before the view is created or after it is destroyed; the helpers below
        // treat null as nothing to do. T is unchecked, so asking for the wrong view type fails at
        // the caller's assignment.
        return getView() == null ? null : getView().findViewById(id);
    }

    public <T extends View> T fv(View parent, int id) {
        return parent.findViewById(id);
    }

    public void setText(int id, String text) {
        TextView textView = fv(id);
        if (textView != null) {
            // A null text is shown as an empty field.
            textView.setText(text == null ? "" : text);
        }
    }

    public void setText(int id, int resId) {
        TextView textView = fv(id);
        if (textView != null) {
            textView.setText(resId);
        }
    }

    public void setTextColor(int id, int colorRes) {
        TextView textView = fv(id);
        if (textView != null) {
            textView.setTextColor(getResources().getColor(colorRes));
        }
    }

    public void setImage(int id, int resId) {
        ImageView imageView = fv(id);
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /** The text of a TextView, trimmed; "" when there is none. */
    public String getTextById(int id) {
        TextView textView = fv(id);
        // For example, "  42 " comes back as "42".
        return textView == null ? "" : textView.getText().toString().trim();
    }

    public void setViewsOnClickListener(int... ids) {
        for (int id : ids) {
            View view = fv(id);
            if (view != null) {
                // Every listed view reports to this fragment's onClick(View), where the subclass
                // tells the clicks apart by id.
                view.setOnClickListener(this);
            }
        }
    }

    public void setViewGone(int... ids) {
        setVisibility(View.GONE, ids);
    }

    public void setViewVisible(int... ids) {
        setVisibility(View.VISIBLE, ids);
    }

    public void setViewInvisible(int... ids) {
        setVisibility(View.INVISIBLE, ids);
    }

    private void setVisibility(int visibility, int... ids) {
        for (int id : ids) {
            View view = fv(id);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
