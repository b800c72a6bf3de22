/*
 * showMe stores the delegate in a static field before starting the screen, and onCreate fills the
 * fields from CommonInfo.curSettingItem. Saving requires a host, but the scheme and port may be
 * empty; with an empty port, ServerUrlCls leaves the port out of the URL. After saving, the
 * delegate is called with flag 1 and the screen closes.
 */
package com.rentevik.yge8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentevik.yge8.CommonCls.TSettingItem;

/**
 * The server profile: its name (server_scheme), host and port.
 */
public class Activity_Setting extends BaseActivity {
	/**
	 * Static, so it outlives the activity and points at the caller of the latest showMe; leaving
	 * without saving never calls it.
	 */
	private static ISettingViewDelegate delegate = null;
	EditText edit_scheme, edit_host, edit_port;

	public static void showMe(Activity act, ISettingViewDelegate settingDelegate, String param) {
		delegate = settingDelegate;
		act.startActivity(new Intent(act, Activity_Setting.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		edit_scheme = findViewById(R.id.edit_scheme);
		edit_host = findViewById(R.id.edit_host);
		edit_port = findViewById(R.id.edit_port);
		edit_scheme.setText(CommonInfo.curSettingItem.server_scheme);
		edit_host.setText(CommonInfo.curSettingItem.server_host);
		edit_port.setText(CommonInfo.curSettingItem.server_port);
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSettingItem item = new TSettingItem();
				item.server_scheme = edit_scheme.getText().toString().trim();
				item.server_host = edit_host.getText().toString().trim();
				item.server_port = edit_port.getText().toString().trim();
				if (item.server_host.equals("")) {
					Toast.makeText(Activity_Setting.this, "请输入服务器地址", Toast.LENGTH_SHORT).show();
					return;
				}
				saveSetting(item);
				if (delegate != null) {
					delegate.mySettingViewDone(1);
				}
				myExit();
			}
		});
	}

	/**
	 * Keeps the profile and makes it the one the next call goes to.
	 */
	public static void saveSetting(TSettingItem item) {
		SQLiteFunction.setSettingItem(item);
		CommonInfo.curSettingItem = item;
		// Without this clear, ServerUrlCls would keep building URLs from the old host and port.
		ServerUrlCls.shareInstance().ddnsCacheClear();
	}
}
