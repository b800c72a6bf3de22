/*
 * Records each secondary screen as current on resume, so MyApplication.App_Close can close it
 * through myExit.
 */
package com.rentevik.yge8;

import android.app.Activity;

public class BaseActivity extends Activity {//二级窗口基类

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.getInstance().setCurrentActivity(this);
	}

	public void myExit() {//关闭窗口
		finish();
	}
}
