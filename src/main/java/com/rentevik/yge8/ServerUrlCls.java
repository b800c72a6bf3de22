/*
 * Builds the site root from CommonInfo.curSettingItem on first use and caches it until
 * ddnsCacheClear, so a profile change shows only after a clear.
 */
package com.rentevik.yge8;

public class ServerUrlCls {//服务器地址
	private static ServerUrlCls instance = null;
	private String siteUrl = null;//缓存的网站根地址

	public static synchronized ServerUrlCls shareInstance() {
		if (instance == null) {
			instance = new ServerUrlCls();
		}
		return instance;
	}

	/**
	 * flag 1: the site root ending in "/"; 0: the web service's address.
	 */
	public synchronized String getServerUrlStr(int flag) {
		if (siteUrl == null) {
			CommonCls.TSettingItem item = CommonInfo.curSettingItem;
			siteUrl = "http://" + item.server_host + (item.server_port.equals("") ? "" : ":" + item.server_port) + "/";
		}
		return flag == 1 ? siteUrl : siteUrl + "WebService.asmx";
	}

	public synchronized void ddnsCacheClear() {//清除地址缓存
		siteUrl = null;
	}
}
