/*
 * Plain data types passed between server calls and screens. Only TContentView has behaviour: it
 * turns itself into a JSON string and back, so a page can be rebuilt from fragment arguments.
 */
package com.rentevik.yge8;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCls {//公共数据类

	/**
	 * One page of the main screen: its key (also the fragment's tag), title, address, the script
	 * run after loading (initFun), iFlag (1 = show without reloading) and its parent's key.
	 */
	public static class TContentView {
		public String iKey;
		public String iTitle;
		public String iSubTitle;
		public String iAddRight;
		public String iUrl;
		public String initFun;
		public int iFlag;
		public String iPKey;//父页面
		/**
		 * The constructor leaves it unset; getContain omits it while null (JSONObject.put removes
		 * a key given null), which is why fromContain reads it with optString.
		 */
		public String iPKeys;//原父页面(暂存)

		public TContentView(String iKey, String iTitle, String iSubTitle, String iAddRight, String iUrl, String initFun, int iFlag, String iPKey) {
			this.iKey = iKey;
			this.iTitle = iTitle;
			this.iSubTitle = iSubTitle;
			this.iAddRight = iAddRight;
			this.iUrl = iUrl;
			this.initFun = initFun;
			this.iFlag = iFlag;
			this.iPKey = iPKey;
		}

		public String getContain() {//页面参数转为JSON串
			try {
				return new JSONObject().put("iKey", iKey).put("iTitle", iTitle).put("iSubTitle", iSubTitle)
						.put("iAddRight", iAddRight).put("iUrl", iUrl).put("initFun", initFun)
						.put("iFlag", iFlag).put("iPKey", iPKey).put("iPKeys", iPKeys).toString();
			} catch (JSONException e) {
				// put declares JSONException; wrapping it lets callers use getContain without a
				// try.
				throw new RuntimeException(e);
			}
		}

		/**
		 * Every field except iPKeys must be present; a missing key throws JSONException to the
		 * caller.
		 */
		public static TContentView fromContain(String contain) throws JSONException {//由JSON串还原页面参数
			JSONObject jo = new JSONObject(contain);
			TContentView cv = new TContentView(jo.getString("iKey"), jo.getString("iTitle"), jo.getString("iSubTitle"),
					jo.getString("iAddRight"), jo.getString("iUrl"), jo.getString("initFun"), jo.getInt("iFlag"), jo.getString("iPKey"));
			cv.iPKeys = jo.optString("iPKeys", null);
			return cv;
		}
	}

	public static class TKeyValue {//菜单项
		public String keyName;
		public String keyValue;
		public String url;
		public int style;
		public int flag;

		public TKeyValue(String keyName, String keyValue, String url, int style, int flag) {
			this.keyName = keyName;
			this.keyValue = keyValue;
			this.url = url;
			this.style = style;
			this.flag = flag;
		}
	}

	public static class TOuter {//调用结果
		public boolean r = false;
		/**
		 * Callers here treat r true with i 0 as success; s carries the payload text (print data,
		 * JSON) and ErrorInfo the failure message.
		 */
		public int i = 0;
		public int i2 = 0;
		public String s = "";
		public String ErrorInfo = "";
		public Object obj = null;
	}

	public static class TUserInfo {//登录用户
		public String userId = "";
		public String userPwd = "";
		public String userName = "";
		public String dataBase = "";
		public String bookName = "";
		public int topGroupID = 0;
		public String topGroupName = "";
		public String serverSeriesNo = "";
		public int clientStyle = 0;
		/**
		 * Set to 1 by a successful login; CommonInfo.userIsLogined tests for exactly 1.
		 */
		public int logined = 0;
	}

	public static class TSettingItem {//服务器方案
		public String server_scheme = "";
		public String server_host = "";
		public String server_port = "";
	}
}
