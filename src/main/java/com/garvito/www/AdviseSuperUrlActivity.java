/*
 * Shows the advertisement's link in a WebView that is built in code and added to the fl_news
 * container, with the bean's title above it. initData builds the WebView and loads the URL, and
 * initViews then attaches its clients, so that order is needed. Back steps through web history
 * before returning to MainActivity, and onDestroy detaches and destroys the WebView.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.AdvertiseBean;

/**
 * Displays the advertisement link in a WebView
 */
public class AdviseSuperUrlActivity extends BasicActivity {

	private WebView mWebView;
	private FrameLayout mContentLayout;
	private ProgressBar mProgressBar;
	private AdvertiseBean mAdvertiseBean;

	public void setListener() {

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar stays visible until progress hits exactly 100.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

	}

	@Override
	public void backpress(View v) {
		toHomeActivity();
	}

	private void toHomeActivity() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		mAdvertiseBean = getIntent().getParcelableExtra("ADVISE_OBJ");

		mContentLayout = (FrameLayout) findViewById(R.id.fl_news);
		mWebView = new WebView(getApplicationContext());
		mWebView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.requestFocus();
		mContentLayout.addView(mWebView);
		// Disable app cache
		mWebView.getSettings().setAppCacheEnabled(false);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);

		// Without a bean the title stays unchanged and nothing loads.
		if (mAdvertiseBean != null) {
			TextView title = (TextView) findViewById(R.id.tv_title);
			title.setText(mAdvertiseBean.getTitle());

			mWebView.loadUrl(mAdvertiseBean.getUrl());
		}

	}

	@Override
	public void onBackPressed() {
		// Back pops web history first; only with none left does it go to MainActivity.
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			toHomeActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mWebView.saveState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mWebView.restoreState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Detaches the WebView from its container before stopping and destroying it; the fields
		// are nulled afterward.
		mContentLayout.removeAllViews();
		mWebView.stopLoading();
		mWebView.removeAllViews();
		mWebView.destroy();
		mWebView = null;

		mContentLayout = null;
		super.onDestroy();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_news;
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void initData() {
		// init creates mWebView, which setListener and the lifecycle methods then use.
		init();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setListener();
	}

}
