/*
 * Activity_Setting calls it with 1 after a profile is saved.
 */
package com.rentevik.yge8;

public interface ISettingViewDelegate {//设置窗口完成回调
	void mySettingViewDone(int flag);
}
