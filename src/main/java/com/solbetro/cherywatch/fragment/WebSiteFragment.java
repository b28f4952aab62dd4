/*
 * Shows a web page whose title and URL come from the fragment arguments, with JavaScript on, zoom
 * off and mixed content blocked on Lollipop and later; pages with certificate errors are not
 * loaded.
 */
package com.solbetro.cherywatch.fragment;

import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solbetro.cherywatch.R;

public class WebSiteFragment extends BaseFragment{

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_help;
	}

	@Override
	protected void onViewCreated(View contentView) {
		// getArguments() must be non-null; missing keys fall back to empty strings.
		setText(R.id.tvTitle, getArguments().getString("key_base_bean_1", ""));
		String url = getArguments().getString("key_base_bean", "");
		WebView webView = contentView.findViewById(R.id.webView);
		// A background colour of 0 is fully transparent, so the layout behind shows through.
		webView.setBackgroundColor(0);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The setting is only applied where the API exists, so older versions keep their
			// default mixed-content behaviour.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Refuse pages whose certificate fails validation
				handler.cancel();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void updateUIText() {
	}
}
