package com.rentevik.yge8;

import android.app.Activity;
import android.app.Application;

public class MyApplication extends Application {
	private static MyApplication instance = null;
	private Activity currentActivity = null;//前台Activity

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CommonInfo.curSettingItem = SQLiteFunction.getSettingItem();//读取保存的服务器方案
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Closes what the app holds open besides Activity_Main, which stays until the logout succeeds:
	 * the current secondary screen, and the log entries not yet sent.
	 */
	public static void App_Close() {
		Activity act = getInstance().getCurrentActivity();
		if (act instanceof BaseActivity) {
			((BaseActivity) act).myExit();
		}
		systemLoger.shareInstance().logCacheFlash();
	}
}
