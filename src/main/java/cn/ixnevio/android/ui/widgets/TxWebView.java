/*
 * A web view with JavaScript and DOM storage turned on that forwards page start, finish, error and
 * progress events to one optional listener. The clients are installed once in the constructor, and
 * each forwarding call passes this view rather than the view the client received, so listeners
 * always get the TxWebView. With no listener set, the events are dropped.
 */
package cn.ixnevio.android.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.tencent.smtt.sdk.WebView;

/**
 * 打开 JavaScript 的 X5 WebView，把页面加载的过程交给 WebLoadingListener
 */
public class TxWebView extends WebView {

	private WebLoadingListener loadListener;

	public TxWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				// The listener is read when each event fires, so one set after construction still
				// gets later events.
				if (loadListener != null) {
					loadListener.onPageStarted(TxWebView.this, url, favicon);
				}
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				if (loadListener != null) {
					loadListener.onPageFinished(TxWebView.this, url);
				}
			}

			@Override
			public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
				if (loadListener != null) {
					loadListener.onReceivedError(TxWebView.this, errorCode, description, failingUrl);
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				if (loadListener != null) {
					loadListener.onProgressChanged(TxWebView.this, newProgress);
				}
			}
		});
	}

	public void loadByUrl(String url) {
		loadUrl(url);
	}

	/**
	 * Only one listener is held; setting another replaces it, and null stops forwarding.
	 */
	public void setLoadListener(WebLoadingListener listener) {
		loadListener = listener;
	}

	public interface WebLoadingListener {
		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

		void onProgressChanged(WebView view, int newProgress);

		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onPageFinished(WebView view, String url);
	}
}
