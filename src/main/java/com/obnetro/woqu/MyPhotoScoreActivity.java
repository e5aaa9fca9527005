/*
 * Shows a scoring report web page for one picture and lets the user share its link. onCreate reads
 * the optional TuTuMyPic extra before building the URL, because getUrl reads myPicThis while
 * assembling the address. getUrl also fills urlShare, which the share button sends later. A
 * progress dialog stays up until the WebView reports that the page has finished. Analytics hooks
 * run on resume and pause.
 */
package com.obnetro.woqu;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obnetro.woqu.base.BaseActivity;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.umeng.analytics.MobclickAgent;

public class MyPhotoScoreActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webView;
	/**
	 * Picture passed under the "tutuMypic" extra; when it is null, the URL carries only the uid.
	 */
	TuTuMyPic myPicThis;
	private TextView shareTv;
	private ProgressDialog dialog;
	/**
	 * Page address without the t and ck parameters, set by getUrl and sent as the shared link; it
	 * is null until getUrl runs.
	 */
	String urlShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_highraiders_layout);
		showTitle("得分报告");
		webView = (WebView) findViewById(R.id.webview1);
		shareTv = (TextView) findViewById(R.id.my_text_view_share);
		shareTv.setVisibility(View.VISIBLE);
		shareTv.setOnClickListener(this);

		dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
		// Touching outside closes the dialog early; otherwise onPageFinished dismisses it.
		dialog.setCanceledOnTouchOutside(true);

		getMyPicFromIntent();
		initWebView(getUrl());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.dismiss();
			}
		});
	}

	private String getUrl() {
		// 获取当前时间
		// *System.currentTimeMillis()它返回时间是1970
		// 年1月1日至今的毫秒数
		// 如果要使用秒，直接除以1000就OK了
		long wo_time = System.currentTimeMillis() / 1000;
		// Seconds, not milliseconds: 12345678 ms becomes 12345, which is sent as t and also fed
		// into ck.
		String time_str = String.valueOf(wo_time);
		System.out.println("系统时间戳 " + time_str);
		// ck is derived from the seconds string followed by BaseApplication.strUkey, so t and ck
		// must come from this same call.
		String ck = MainActivity.MD5Encrypt(time_str + BaseApplication.strUkey);
		System.out.println("计算的ck " + ck);

		System.out.println("uid " + BaseApplication.strUid);

		String url = "https://a.photoscore.example/tutu_summary.html?";
		
		url = url + "uid=" + BaseApplication.strUid;

		 if (myPicThis != null) {
		 String picId = myPicThis.getPic_id();
		 String aid = myPicThis.getAid();
		 url = url + "&picid=" + picId  + "&aid=" + aid;
		 }

		//分享内容
		urlShare = new String(url);

		// The timestamp and check value are appended only after urlShare is copied, so the shared
		// link never contains them.
		url = url + "&t=" + time_str + "&ck=" + ck;
		System.out.println("最后的url " + url);
		return url;
	}

	public void getMyPicFromIntent() {
		Intent intent = this.getIntent();
		myPicThis = (TuTuMyPic) intent.getSerializableExtra("tutuMypic");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_text_view_share:
			openShare();
			break;

		default:
			break;
		}
	}

	private void openShare() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// 文字
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				"来看看我在沃趣中的照片得分吧~" + "\n" + urlShare);
		// Intent.createChooser()会弹出选择对话框
		shareIntent = Intent.createChooser(shareIntent, "分享");
		startActivity(shareIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
