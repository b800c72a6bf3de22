/*
 * Static helpers shared by the screens and the server calls; none keeps state or calls another, so
 * each can be changed on its own.
 */
package com.rentevik.yge8;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.view.WindowManager;

import java.nio.charset.StandardCharsets;

public class CommonFunction {//公共函数

	public static void chgSoftInputMode(Activity act, int flag) {//软键盘模式 1:调整窗口大小 其他:平移
		act.getWindow().setSoftInputMode(flag == 1 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	public static boolean checkNetwork(Context context) {//网络是否可用
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String GetClientInfo() {//客户端信息:设备及程序版本
		String version = "";
		try {
			MyApplication app = MyApplication.getInstance();
			PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			// On failure version stays empty and the text ends at its last semicolon; otherwise it
			// reads like Android <release>;<maker> <model>;<name>(<code>).
			version = pi.versionName + "(" + pi.versionCode + ")";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Android " + Build.VERSION.RELEASE + ";" + Build.MANUFACTURER + " " + Build.MODEL + ";" + version;
	}

	public static int ObjectToIntDef(Object obj, int def) {//转为整数,失败时返回默认值
		try {
			// String.valueOf turns null into "null", which fails to parse, so null, blank text and
			// text like "12a" all give def, while " 42 " gives 42 after trim.
			return Integer.parseInt(String.valueOf(obj).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * The bitmap scaled to size x size and cut round; null (a user with no picture) gives null.
	 */
	public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int size) {
		if (bmp == null) {
			return null;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, size, size, true);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first as a mask; SRC_IN then keeps only the scaled image's pixels
		// inside it, leaving the corners transparent in the ARGB_8888 output.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaled, new Rect(0, 0, size, size), new Rect(0, 0, size, size), paint);
		return output;
	}

	public static String base64EnCode(String str) {
		// NO_WRAP keeps the result on one line with no inserted line breaks.
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
