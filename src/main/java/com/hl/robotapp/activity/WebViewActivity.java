/*
 * Shows a page from the app's server in a WebView with JavaScript, zoom and saved form data turned
 * on, titled with the "pagename" extra. The return button and the back key both finish the screen
 * with the same slide-out animation.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.general.ActivityManager;

/**
 * 网页浏览
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {
	private ImageView reButton;// 返回按键

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		setOverRideKeyDown(false);//不截取返回键
		ActivityManager.getInstance().addActivity(this);//把该窗体加入到activitymanager里面进行管理
		Bundle bundle = getIntent().getExtras();// 获取传递的页面名称和地址
		String pagename = bundle.getString("pagename");
		String url = bundle.getString("url");
		WebView webView = (WebView) findViewById(R.id.webView);
		reButton = (ImageView) findViewById(R.id.reback_btn);
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(pagename);
		WebSettings webSettings = webView.getSettings();  
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setSupportZoom(true);  
		webView.setWebChromeClient(new WebChromeClient());
		// The "url" extra is relative: getBaseUrl() + "/robot/" + url, so "help.html" loads
		// <base>/robot/help.html.
		webView.loadUrl(getBaseUrl()+"/robot/"+url);
		reButton.setOnClickListener(new View.OnClickListener() { // 监听返回键是否被点击
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Unregisters this screen from ActivityManager, pairing with addActivity in onCreate;
			// a failure is only printed so super.onDestroy() still runs.
			ActivityManager.getInstance().removeActivity(WebViewActivity.this);		    
			System.gc();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}
}
