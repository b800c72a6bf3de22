/*
 * checkUpdate fetches the version JSON off the UI thread, then compares its versionCode with the
 * installed one on the UI thread. Only a newer version opens a dialog. If the app may already
 * install packages, showDownloadDialog starts at once. Otherwise the system's unknown-sources
 * screen is started for a result under the caller's request code. Both steps build their URLs from
 * ServerUrlCls's cached site root.
 */
package com.rentevik.yge8;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update check: the server's version file (mobile/update/version.json under the site root)
 * against the installed version; the newer package is mobile/update/app.apk.
 */
public class UpdateManager {
	private final Activity activity;

	public UpdateManager(Activity activity) {
		this.activity = activity;
	}

	File apkFile() {
		// The download and the FileProvider URI use this same path, and each download overwrites
		// it.
		return new File(activity.getFilesDir(), "update.apk");
	}

	/**
	 * Off the UI thread reads the server's version; only a newer one shows a dialog.
	 */
	public void checkUpdate(int flag, final int requestCode) {
		new AsyncTask<Void, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					return new JSONObject(httpUnits.doGet(ServerUrlCls.shareInstance().getServerUrlStr(1) + "mobile/update/version.json"));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject ver) {
				try {
					int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					// A failed fetch or parse, an equal or older version, or a finishing activity
					// ends quietly; a missing versionCode throws and is only printed.
					if (ver == null || ver.getInt("versionCode") <= installed || activity.isFinishing()) {
						return;
					}
					new AlertDialog.Builder(activity).setTitle("发现新版本 " + ver.getString("versionName"))
							.setMessage("是否下载并安装新版本?")
							.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (activity.getPackageManager().canRequestPackageInstalls()) {
										showDownloadDialog(0);
									} else {//先允许安装未知来源应用,返回后由Activity_Main继续下载
										activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
												Uri.parse("package:" + activity.getPackageName())), requestCode);
									}
								}
							}).setNegativeButton(android.R.string.cancel, null).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Downloads the package into the app's files with a progress dialog, then hands it to the
	 * system's installer. Without the install permission only a toast shows.
	 */
	public void showDownloadDialog(int flag) {
		if (!activity.getPackageManager().canRequestPackageInstalls()) {
			Toast.makeText(activity, "未允许安装应用,无法更新", Toast.LENGTH_LONG).show();
			return;
		}
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle("正在下载新版本");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the dialog stays until onPostExecute dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(ServerUrlCls.shareInstance().getServerUrlStr(1) + "mobile/update/app.apk").openConnection();
					// getContentLength is -1 when the server sends no length, and progress then
					// stays at 0.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile());
					byte[] buf = new byte[8192];
					int done = 0;
					// read returns -1 at the end of the stream; with a non-empty buffer it does
					// not return 0.
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
						done += n;
						// Percent of bytes so far: 8,192 of 32,768 gives 25.
						publishProgress(total > 0 ? done * 100 / total : 0);
					}
					out.close();
					in.close();
					conn.disconnect();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				dialog.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				dialog.dismiss();
				if (!ok) {
					Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
					return;
				}
				Intent install = new Intent(Intent.ACTION_VIEW);
				// The authority must match a FileProvider declared as this package name plus
				// .fileprovider that covers the files directory.
				install.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile()),
						"application/vnd.android.package-archive");
				// The read grant lets the installer open the content URI; NEW_TASK lets it start
				// in its own task.
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(install);
			}
		}.execute();
	}
}
