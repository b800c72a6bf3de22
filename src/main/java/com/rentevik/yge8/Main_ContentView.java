/*
 * pageParameters is either set from outside before onCreate or restored from the JSON string in
 * the fragment's arguments. The view builds a WebView with JavaScript and DOM storage, registers
 * the bridge, loads iUrl and runs initFun after each finished load. Navigation goes through
 * Activity_Main. The bridge, a matching scanned code and toBackView all hand over this page's key
 * or parent key.
 */
package com.rentevik.yge8;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rentevik.yge8.CommonCls.TContentView;

import org.json.JSONObject;

/**
 * One page of the main screen: a web page of the server in a WebView. Pages open other pages
 * through the JavaScript bridge "AndroidJs".
 */
public class Main_ContentView extends Fragment {
	public TContentView pageParameters;//页面参数
	WebView webView;
	final static int REQUEST_CODE_SCAN = 3000;//扫描二维码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry a pageParameters string made by getContain; a failure here is
		// only printed.
		if (pageParameters == null) {//程序被回收后重建时由参数还原
			try {
				pageParameters = TContentView.fromContain(getArguments().getString("pageParameters"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.addJavascriptInterface(new JsBridge(), "AndroidJs");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onPageFinished fires for each load, including refreshPage's reload, so initFun
				// runs again each time.
				execInitFun();//页面加载完成后执行初始化函数
			}
		});
		webView.loadUrl(pageParameters.iUrl);
		return webView;
	}

	public void refreshPage(boolean noCache) {//刷新 noCache=true:不使用缓存
		// The chosen cache mode stays set for later loads, not only for this reload.
		webView.getSettings().setCacheMode(noCache ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
		webView.reload();
	}

	public void execInitFun() {//执行初始化函数
		if (!pageParameters.initFun.equals("")) {
			webView.evaluateJavascript(pageParameters.initFun, null);
		}
	}

	public void setPkey(String iPKey) {//设置父页面
		pageParameters.iPKey = iPKey;
	}

	public void clearWebViewCache() {
		webView.clearCache(true);
	}

	/**
	 * Back in the page's history; else to the parent page; else home.
	 */
	public void toBackView() {
		Activity_Main main = (Activity_Main) getActivity();
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (!pageParameters.iPKey.equals("")) {
			main.toContentView(pageParameters.iPKey, 2);
		} else {
			main.toHome(2);
		}
	}

	public void logoutJs(int iflag) {//发出LogoutBack事件
		// The typeof check makes this do nothing on pages without a LogoutBack function.
		webView.evaluateJavascript("if(typeof LogoutBack=='function'){LogoutBack(" + iflag + ");}", null);
	}

	public void openShowImage(String json, String target) {//图片查看
		// json is inserted into the script as it stands, while target is turned into a quoted
		// string literal by JSONObject.quote.
		webView.evaluateJavascript("openShowImage(" + json + "," + JSONObject.quote(target) + ");", null);
	}

	public void scanQrCodeAndFind() {//扫描二维码(由已安装的扫码程序)
		try {
			// Needs an installed app that answers this action; its answer returns to
			// onActivityResult under REQUEST_CODE_SCAN.
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_CODE_SCAN);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "未安装扫码程序", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A code that matches one of the WeChat QR code expressions opens as a page whose parent is
	 * this page; another code is shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_SCAN || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		String code = data.getStringExtra("SCAN_RESULT");
		for (String regEx : CommonInfo.WxQrcodeRegExs) {
			// Expressions are tried in list order and the first match wins; String.matches must
			// match the whole code, not a part of it.
			if (code.matches(regEx)) {
				((Activity_Main) getActivity()).toContentView(code, getString(R.string.text_menuscanqrcode), "", "", code, "", 0, 1, pageParameters.iKey);
				return;
			}
		}
		Toast.makeText(getActivity(), code, Toast.LENGTH_LONG).show();
	}

	class JsBridge {//页面调用的接口
		@JavascriptInterface
		public void toContentView(final String iKey, final String iTitle, final String iSubTitle, final String iAddRight,
								  final String iUrl, final String initFun, final int iFlag, final int AnimFlag) {
			final Activity act = getActivity();
			// JavaScript interface methods run on a WebView background thread, so the page switch
			// is posted to the UI thread.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((Activity_Main) act).toContentView(iKey, iTitle, iSubTitle, iAddRight, iUrl, initFun, iFlag, AnimFlag, pageParameters.iKey);
				}
			});
		}
	}
}
