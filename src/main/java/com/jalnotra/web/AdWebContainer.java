/*
 * RelativeLayout that creates one WebView from the given context, adds it as its only child, and
 * exposes it through getWebView.
 */
package com.jalnotra.web;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.jalnotra.web.callback.AdCallback;
import com.jalnotra.web.callback.AdEventListener;

/**
 * 广告内嵌浏览器：一个铺满自身的WebView
 */
public class AdWebContainer extends RelativeLayout {
	private WebView webView;

	public AdWebContainer(Context context, AdCallback callback,
			AdEventListener listener, boolean isSpread) {
		super(context);
		webView = new WebView(context);
		// MATCH_PARENT on both axes makes the WebView fill the whole container.
		addView(webView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public WebView getWebView() {
		return webView;
	}
}
