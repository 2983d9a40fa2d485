/*
 * Carries the three values UpdateInfoParser reads from the update XML. Each field stays null when
 * its tag is missing from the stream.
 */
package com.briroren.weimilaiboss.bean;

/**
 * 服务器上的更新信息
 */
public class UpdateInfo {
	private String version; // 新版本号
	private String description; // 更新说明
	private String apkurl; // 新版本的下载地址

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
}
