/*
 * Fills the fields from CommonInfo.userInfo and shows the current server address. It checks the
 * user id and the network before LoginTask sends the id, password, database, top group ID and
 * client description to DataFunction.M_Login. The answer is parsed as JSON on the UI thread. The
 * setting button passes this activity as the delegate, so a saved profile comes back through
 * mySettingViewDone and refreshes the address line.
 */
package com.rentevik.yge8;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevik.yge8.CommonCls.TOuter;

import org.json.JSONObject;

/**
 * The launcher: logs the user in on the saved server profile and opens Activity_Main.
 */
public class Activity_Login extends Activity implements ISettingViewDelegate {
	EditText edit_userid, edit_pwd, edit_database;
	TextView textview_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		edit_userid = findViewById(R.id.edit_userid);
		edit_pwd = findViewById(R.id.edit_pwd);
		edit_database = findViewById(R.id.edit_database);
		textview_setting = findViewById(R.id.textview_setting);
		edit_userid.setText(CommonInfo.userInfo.userId);
		edit_database.setText(CommonInfo.userInfo.dataBase);
		showSetting();
		findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		findViewById(R.id.button_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity_Setting.showMe(Activity_Login.this, Activity_Login.this, "0,101");
			}
		});
	}

	/**
	 * The address comes from ServerUrlCls, whose cached root Activity_Setting.saveSetting clears,
	 * so after a save the new host and port show here.
	 */
	private void showSetting() {//显示当前服务器方案
		textview_setting.setText(getResources().getString(R.string.text_serveraddress) + "[" + CommonInfo.curSettingItem.server_scheme + "]:"
				+ ServerUrlCls.shareInstance().getServerUrlStr(1));
	}

	@Override
	public void mySettingViewDone(int flag) {
		showSetting();
	}

	private void doLogin() {
		String userId = edit_userid.getText().toString().trim();
		// Only an empty id (after trim) stops here; the password may be empty and is sent
		// untrimmed, while the database name is trimmed.
		if (userId.equals("")) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonFunction.checkNetwork(this)) {
			Toast.makeText(this, R.string.invalidnetwork, Toast.LENGTH_SHORT).show();
			return;
		}
		new LoginTask().execute(userId, edit_pwd.getText().toString(), edit_database.getText().toString().trim());
	}

	class LoginTask extends AsyncTask<String, Integer, TOuter> {
		/**
		 * Keeps the sent parameters so onPostExecute stores exactly what was used to log in.
		 */
		String[] login;

		@Override
		protected TOuter doInBackground(String... params) {
			login = params;
			// topGroupID starts at 0 and is set from the server's answer on a successful login, so
			// a later login sends that value.
			return DataFunction.M_Login(params[0], params[1], params[2], CommonInfo.userInfo.topGroupID, CommonFunction.GetClientInfo());
		}

		/**
		 * On the server's status 0 its answer fills CommonInfo.userInfo and Activity_Main opens;
		 * otherwise the server's message or the error shows.
		 */
		@Override
		protected void onPostExecute(TOuter result) {
			String info = result.ErrorInfo;
			try {
				// A JSON error such as a missing key lands in the catch, and its message is shown
				// instead of the server's.
				if (result.r) {
					JSONObject jo = new JSONObject(result.s);
					info = jo.getString("message");
					if (jo.getInt("status") == 0) {
						JSONObject user = jo.getJSONObject("returnobj");
						CommonCls.TUserInfo u = CommonInfo.userInfo;
						u.userId = login[0];
						u.userPwd = login[1];
						u.dataBase = login[2];
						u.userName = user.getString("UserName");
						u.bookName = user.getString("BookName");
						u.topGroupID = user.getInt("TopGroupID");
						u.topGroupName = user.getString("TopGroupName");
						u.serverSeriesNo = user.getString("ServerSeriesNo");
						u.logined = 1;
						startActivity(new Intent(Activity_Login.this, Activity_Main.class));
						finish();
						return;
					}
				}
			} catch (Exception e) {
				info = e.getMessage();
			}
			Toast.makeText(Activity_Login.this, info, Toast.LENGTH_LONG).show();
		}
	}
}
