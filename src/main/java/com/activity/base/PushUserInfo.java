package com.activity.base;

/**
 * The user's three notification switches, as the push settings calls read and write them.
 */
public class PushUserInfo {

	Boolean download = false;
	Boolean upload = false;
	Boolean news = false;

	public Boolean getDownload() {
		return download;
	}

	public Boolean getUpload() {
		return upload;
	}

	public Boolean getNews() {
		return news;
	}
}
