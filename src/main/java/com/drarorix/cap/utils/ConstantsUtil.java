package com.drarorix.cap.utils;

/**
 * 常量：版本号与后台地址
 */
public class ConstantsUtil {

	/** 当前应用版本号 */
	public static String versionName = "1.0";

	/** 后台地址（本机），可用 -Dcap.server=http://127.0.0.1:端口/cap/ 设置 */
	public static String SERVER_URL = System.getProperty("cap.server", "http://127.0.0.1:8686/cap/");

	/** 安装包下载地址前缀：后台返回的 filePath 接在它后面 */
	public static String APPURLPATH = SERVER_URL;

	/** 指向另一个后台地址（以 / 结尾） */
	public static void setServer(String serverUrl) {
		SERVER_URL = serverUrl;
		APPURLPATH = serverUrl;
	}
}
