package com.solbetro.cherywatch.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.fragment.BaseFragment;

/**
 * Hosts one page: the fragment named by the FRAGMENT_NAME extra, with all the intent's extras as
 * its arguments. Back goes to the page's goBack() unless the page has turned Back off.
 */
public class EmptyActivity extends BaseActivity {

    private boolean mCanBackFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        // Only on first creation. After recreation the fragment manager restores the page, and
        // adding it again would duplicate it.
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(FRAGMENT_NAME);
            // A null name, or a class that is not a Fragment, makes instantiate throw.
            Fragment fragment = Fragment.instantiate(this, name);
            // Every extra, FRAGMENT_NAME included, becomes a page argument.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, name)
                    .commitAllowingStateLoss();
        }
    }

    public void setCanBackFinish(boolean canBackFinish) {
        mCanBackFinish = canBackFinish;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCanBackFinish) {
                BaseFragment fragment = getVisibleFragment();
                if (fragment != null) {
                    fragment.goBack();
                } else {
                    finish();
                }
            }
            // Back is always consumed, even when turned off, so the default handling never
            // finishes the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
