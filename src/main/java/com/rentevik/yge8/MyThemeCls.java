/*
 * Reads the screen's size class, width and density once, at construction, from the given
 * activity's resources.
 */
package com.rentevik.yge8;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class MyThemeCls {//主题:屏幕尺寸
	public int ScreenStyle;//1小 2普通 3大 4超大
	public int ScreenWidth;//屏幕宽度(像素)
	private final float density;

	public MyThemeCls(Activity act) {
		ScreenStyle = act.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		ScreenWidth = dm.widthPixels;
		density = dm.density;
	}

	public int getScaledSize(int dp) {//dp转像素
		// Adding 0.5 before the cast rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
		// plus 0.5 gives 11.
		return (int) (dp * density + 0.5f);
	}
}
