/*
 * Runs the server parameter query off the UI thread and replaces CommonInfo.WxQrcodeRegExs on the
 * UI thread, where Main_ContentView reads it.
 */
package com.rentevik.yge8;

import android.app.Activity;
import android.os.AsyncTask;

import com.rentevik.yge8.CommonCls.TOuter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class sysParameters {//系统参数
	public sysParameters(Activity activity) {
	}

	/**
	 * Reads the server's WeChat QR code expressions; on status 0 they replace CommonInfo's list.
	 */
	public void GetWxQrcodeRegExs() {
		new AsyncTask<Void, Integer, TOuter>() {
			@Override
			protected TOuter doInBackground(Void... params) {
				return DataFunction.GetSysParameters("WxQrcodeRegExs");
			}

			@Override
			protected void onPostExecute(TOuter result) {
				if (result.r && result.i == 0) {
					try {
						JSONArray ja = new JSONArray(result.s);
						List<String> list = new ArrayList<String>();
						for (int k = 0; k < ja.length(); k++) {
							list.add(ja.getString(k));
						}
						// A whole new list is assigned instead of the old one being filled in
						// place, so a loop already over the old list is unaffected; a parse error
						// keeps the old list.
						CommonInfo.WxQrcodeRegExs = list;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}
}
