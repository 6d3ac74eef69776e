/*
 * Plain holder for the ad text, click target and action type that a caller binds to a splash view.
 * Each field has a getter and a setter with no checks, so unset strings stay null and actionType
 * stays 0.
 */
package com.jalnotra.obj;

/**
 * 调用方绑定到开屏广告的广告信息
 */
public class AdInfo {
	private String title;
	private String subTitle;
	private String description;
	private String clickUrl;
	private int actionType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
