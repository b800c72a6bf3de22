/*
 * Reads the title, right button text, address and initFun from the intent and shows them; the back
 * button closes the screen through myExit.
 */
package com.rentevik.yge8;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A web page shown over the main screen (About, Privacy): a title bar over a WebView.
 */
public class Main_ModalView extends BaseActivity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_modalview);
		// Both extras must be present; an empty initFun means no script, and an empty iRbutton
		// hides the right button.
		final String initFun = getIntent().getStringExtra("initFun");
		String rbutton = getIntent().getStringExtra("iRbutton");
		((TextView) findViewById(R.id.textview_title)).setText(getIntent().getStringExtra("iTitle"));
		TextView textviewRbutton = findViewById(R.id.textview_rbutton);
		textviewRbutton.setText(rbutton);
		textviewRbutton.setVisibility(rbutton.equals("") ? View.GONE : View.VISIBLE);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myExit();
			}
		});
		webView = findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after each finished load, so a link followed inside the page runs the
				// script again.
				if (!initFun.equals("")) {
					view.evaluateJavascript(initFun, null);
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("iUrl"));
	}
}
