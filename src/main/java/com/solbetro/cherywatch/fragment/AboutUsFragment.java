/*
 * Fills the about screen: the title is set once when the view is created, and the app version,
 * prefixed with "V", is shown each time UI text is refreshed.
 */
package com.solbetro.cherywatch.fragment;

import android.view.View;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.utils.Utils;

public class AboutUsFragment extends BaseFragment {

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void updateUIText() {
		setText(R.id.tvVersion,"V" + Utils.getVersionName(getActivity()));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_about_us;
	}

	@Override
	protected void onViewCreated(View view) {
		setText(R.id.tvTitle,R.string.gy);
		
	}

}
