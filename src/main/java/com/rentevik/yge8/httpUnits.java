/*
 * Reads a URL's whole body as UTF-8 text with a 15 second connect limit and a 30 second read
 * limit. The connection is disconnected even when reading throws, and the IOException reaches the
 * caller.
 */
package com.rentevik.yge8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class httpUnits {
	public static String doGet(String url) throws IOException {//GET请求,返回内容文本
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
