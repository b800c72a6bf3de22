package com.rentevik.yge8;

import android.os.AsyncTask;

import com.rentevik.yge8.CommonCls.TOuter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the log entries of this client and sends them to the server in one JSON array.
 */
public class systemLoger {
	private static systemLoger instance = null;
	private final List<JSONObject> logCache = new ArrayList<JSONObject>();//未发送的日志

	public static synchronized systemLoger shareInstance() {
		if (instance == null) {
			instance = new systemLoger();
		}
		return instance;
	}

	public synchronized void Sys_SetBasSysLog(int type, String content) {//记录一条日志
		try {
			logCache.add(new JSONObject().put("LogType", type).put("LogContent", content)
					.put("LogTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the kept entries off the UI thread. They leave the cache while they are sent, so a
	 * second call does not send them again, and come back when the server did not take them.
	 */
	public void logCacheFlash() {
		final List<JSONObject> sending;
		synchronized (this) {
			if (logCache.isEmpty()) {
				return;
			}
			sending = new ArrayList<JSONObject>(logCache);
			logCache.clear();
		}
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					TOuter ret = DataFunction.M_SetBasSysLog(new JSONArray(sending).toString());
					return ret.r && new JSONObject(ret.s).getInt("status") == 0;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean sent) {
				if (!sent) {
					synchronized (systemLoger.this) {
						logCache.addAll(0, sending);//未发送成功,放回
					}
				}
			}
		}.execute();
	}
}
