/*
 * Shows the sync-sports-data screen with only its title set; clicks and text updates do nothing.
 */
package com.solbetro.cherywatch.fragment;

import android.view.View;

import com.solbetro.cherywatch.R;

public class SyncSportsDataFragment extends BaseFragment {

    @Override
    protected void onViewCreated(View rootView) {
        // Only the title is set here; everything else comes from the layout.
        setText(R.id.tvTitle, R.string.tbydsj);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sync_sports_data;
    }

    @Override
    public void updateUIText() {

    }
}
