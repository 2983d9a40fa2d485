/*
 * Fetches update details with an HTTP GET from a URL stored in the app's string resources and
 * passes the response stream to UpdateInfoParser, returning its bean or null when any step fails.
 */
package com.briroren.weimilaiboss.engine;

import android.content.Context;

import com.briroren.weimilaiboss.bean.UpdateInfo;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 从服务器获取服务器数据(对内容更新)
 *     ,并解析返回bean
 *
 */
public class UpdateInfoService {
	private Context context;
	public UpdateInfoService(Context context) {
		super();
		this.context = context;
	}
	/**
	 * 如果返回null 表示没有获取到更新信息
	 */
	public UpdateInfo getUpdateInfo(int urlId) {
		UpdateInfo info =null;
		// An unknown resource id throws here, outside the try block, so that error reaches the
		// caller instead of yielding null.
		String updateurl = context.getResources().getString(urlId);
		try {
			URL url = new URL(updateurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only connecting is limited, to 2000 ms; no read timeout is set.
			conn.setConnectTimeout(2000);
			conn.setRequestMethod("GET");
			info = UpdateInfoParser.getUpInfo(conn.getInputStream());
		} catch (Exception e) {
			// Every failure is only logged, leaving info null.
			e.printStackTrace();
		}
		return info;
	}
}
