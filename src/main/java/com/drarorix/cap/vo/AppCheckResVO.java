/*
 * Holds a version query reply: the result code, the release note in reqMsg, the latest version and
 * the package path, read only through getters.
 */
package com.drarorix.cap.vo;

/**
 * 版本查询返回：最新版本号与安装包路径，reqMsg 为版本说明
 */
public class AppCheckResVO {

	private String reqCode;
	private String reqMsg;
	private String version;
	private String filePath;

	public String getReqCode() {
		return reqCode;
	}

	public String getReqMsg() {
		return reqMsg;
	}

	public String getVersion() {
		return version;
	}

	public String getFilePath() {
		return filePath;
	}
}
