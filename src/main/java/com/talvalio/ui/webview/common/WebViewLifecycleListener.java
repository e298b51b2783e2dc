/*
 * Gives WebView client and chrome hooks, plus download and finish events, default methods that all
 * return false, so a subclass overrides only the hooks it needs. The class is Serializable, so any
 * fields a subclass adds must also be serializable for an instance to be serialized.
 */
package com.talvalio.ui.webview.common;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.Serializable;

/**
 * WebView生命周期监听器
 */
public abstract class WebViewLifecycleListener implements Serializable {

	public boolean doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		return false;
	}

	/**
	 * The settings object itself is passed in, so an override can change it directly.
	 */
	public boolean onInitWebSettings(WebSettings webSettings) {
		return false;
	}

	public boolean onPageStarted(WebView view, String url, Bitmap favicon) {
		return false;
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	public boolean onLoadResource(WebView view, String url) {
		return false;
	}

	public boolean onPageFinished(WebView view, String url) {
		return false;
	}

	public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		return false;
	}

	public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		return false;
	}

	public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		return false;
	}

	public boolean onProgressChanged(WebView view, int newProgress) {
		return false;
	}

	public boolean onReceivedTitle(WebView view, String title) {
		return false;
	}

	/**
	 * filePathCallback is the WebView's callback that receives the chosen file URIs.
	 */
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		return false;
	}

	public boolean onFinish() {
		return false;
	}
}
