/*
 * Shows a page whose title and address arrive as intent extras, loading it inside this screen's
 * WebView.
 */
package com.galvetor.jfr;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网页：显示 extra "title" 为标题，在本页加载 extra "url"。
 */
public class WebActivity extends YYActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing title extra leaves the title text empty.
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.webView);
		// 链接在本页打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public void onBackViewClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView's resources when the screen goes away.
		webView.destroy();
	}
}
