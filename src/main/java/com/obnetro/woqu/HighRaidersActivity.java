package com.obnetro.woqu;

import android.os.Bundle;
import android.webkit.WebView;

import com.obnetro.woqu.base.BaseActivity;

/**
 * 高分攻略：显示随应用附带的攻略页面(R.string.highraiders_html)。
 */
public class HighRaidersActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_highraiders_layout);
		showTitle("高分攻略");
		WebView webView = (WebView) findViewById(R.id.webview1);
		webView.loadDataWithBaseURL(null, getString(R.string.highraiders_html), "text/html", "utf-8", null);
	}
}
