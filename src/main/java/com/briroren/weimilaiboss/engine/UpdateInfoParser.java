/*
 * Pulls version, description and apkurl out of an XML stream into an UpdateInfo. Tags are matched
 * by name at any depth, a repeated tag overwrites the earlier value, and other tags are skipped.
 */
package com.briroren.weimilaiboss.engine;

import android.util.Xml;

import com.briroren.weimilaiboss.bean.UpdateInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析更新信息：&lt;info&gt;&lt;version/&gt;&lt;description/&gt;&lt;apkurl/&gt;&lt;/info&gt;
 */
public class UpdateInfoParser {

	public static UpdateInfo getUpInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdateInfo info = new UpdateInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				if ("version".equals(parser.getName())) {
					// nextText leaves the parser on the element's end tag, so the following next()
					// moves past it.
					info.setVersion(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					info.setDescription(parser.nextText());
				} else if ("apkurl".equals(parser.getName())) {
					info.setApkurl(parser.nextText());
				}
			}
			type = parser.next();
		}
		return info;
	}
}
