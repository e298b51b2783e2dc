/*
 * Shows the licence-score protocol from a local HTML asset in a WebView, with a back button and
 * the save view hidden. initViews looks up the views before initData configures the WebView,
 * attaches both clients and loads the asset. The WebViewClient shows the activity's loading dialog
 * when a page starts, and the WebChromeClient dismisses it once progress reaches 100, so each page
 * load is bracketed by the two.
 */
package com.talvalio.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;

public class QueryScoreProtocolActivity extends BaseActivity implements  View.OnClickListener {

	TextView titleView;
	private TextView saveView;
	private ImageButton backButton;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageInfo(QueryScoreProtocolActivity.this, getResources().getString(R.string.activity_binding_protocol));
		setContentView(R.layout.activity_query_score_protocol);
		initViews();
		initData();
	}

	private void initData() {
		titleView.setText(MainApplication.getResString(R.string.binding_query_score_protocol));
		saveView.setVisibility(View.GONE);
		ProtocolWebChromeClient webClient = new ProtocolWebChromeClient(this);
		webView.setWebChromeClient(webClient);
		WebSettings webSettings = webView.getSettings();
		// Overview mode together with a wide viewport scales the page to the screen width;
		// JavaScript is enabled for the asset page.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ProtocolWebViewClient(this));
		String url = "file:///android_asset/jiashizheng_info_proto.html";
		webView.loadUrl(url);
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.wv_binding_protocol);
		titleView = (TextView) findViewById(R.id.tv_title);
		saveView = (TextView) findViewById(R.id.tv_save);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Closes the loading dialog once the page has loaded.
	 */
	static class ProtocolWebChromeClient extends WebChromeClient {
		private final BaseActivity activity;

		ProtocolWebChromeClient(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress values below 100 are ignored; at 100 the dialog that onPageStarted showed
			// is dismissed.
			if (newProgress >= 100) {
				activity.dismissProgressDialog();
			}
		}
	}

	/**
	 * Shows the loading dialog while a page loads and keeps links inside this page.
	 */
	static class ProtocolWebViewClient extends WebViewClient {
		private final BaseActivity activity;

		ProtocolWebViewClient(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			activity.showLoading("", true);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in this same view and returning true keeps every followed link
			// inside this WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
