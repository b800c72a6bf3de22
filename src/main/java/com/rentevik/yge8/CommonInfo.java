package com.rentevik.yge8;

import com.rentevik.yge8.CommonCls.TSettingItem;
import com.rentevik.yge8.CommonCls.TUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CommonInfo {//全局信息
	public static Activity_Main activity_Main = null;
	public static TUserInfo userInfo = new TUserInfo();//登录用户
	public static TSettingItem curSettingItem = new TSettingItem();//当前服务器方案
	public static String userImgPath = "";//用户头像地址

	public static final String NAMESPACE = "http://tempuri.org";//WebService命名空间
	public static String server_fullurl = "";//WebService地址
	public static String EMWEBSITE = "";//网站地址(无结尾/)
	public static String PrivacyPath = "";//隐私政策页

	public static List<String> WxQrcodeRegExs = new ArrayList<String>();//微信二维码正则

	public static void RefreshServerFullUrl() {//由当前服务器方案刷新各地址
		String site = ServerUrlCls.shareInstance().getServerUrlStr(1);
		server_fullurl = ServerUrlCls.shareInstance().getServerUrlStr(0);
		EMWEBSITE = site.substring(0, site.length() - 1);
		PrivacyPath = site + "mobile/privacy.html";
	}

	/**
	 * The client's token, made once per install and kept in the database, so the server can tell
	 * two clients of one user apart.
	 */
	public static synchronized String getToken() {
		String token = SQLiteFunction.getValue("token");
		if (token.equals("")) {
			token = UUID.randomUUID().toString();
			SQLiteFunction.setValue("token", token);
		}
		return token;
	}

	public static boolean userIsLogined() {
		return userInfo.logined == 1;
	}

	public static void initWxQrcodeRegExs() {//默认:本服务器的移动页面
		WxQrcodeRegExs = new ArrayList<String>();
		WxQrcodeRegExs.add("^https?://[^/]+/mobile/.+$");
	}
}
