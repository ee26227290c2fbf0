/*
 * Serializable bean for the home-screen popup reply: a campaign flag, an image URL, an in-app and
 * a web click target, and two millisecond timestamps, each read and written through plain getters
 * and setters with no checks.
 */
package com.elnolor.ecosphere.network.bean.user;

import java.io.Serializable;

/**
 * 主界面弹窗返回
 */
public class HomePageAlertResponse implements Serializable{
    /**
     * Held as text, so callers must compare strings; nothing here converts a null or unexpected
     * value.
     */
    private String hasCampaign;//是否有有效弹窗（true/false）
    private String imageUrl;//弹窗图片的url
    private String clickSchemeUrl;//app内的跳转
    private String clickWebUrl;//H5跳转地址
    /**
     * Both timestamps are boxed Long and stay null when not set, so unboxing them without a check
     * would throw.
     */
    private Long nextAlertTime;//下一次弹窗的时间点（时间戳，毫秒）
    private Long serverTime;//当前时间（时间戳，毫秒）

	public String getHasCampaign() {
		return hasCampaign;
	}

	public void setHasCampaign(String hasCampaign) {
		this.hasCampaign = hasCampaign;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getClickSchemeUrl() {
		return clickSchemeUrl;
	}

	public void setClickSchemeUrl(String clickSchemeUrl) {
		this.clickSchemeUrl = clickSchemeUrl;
	}

	public String getClickWebUrl() {
		return clickWebUrl;
	}

	public void setClickWebUrl(String clickWebUrl) {
		this.clickWebUrl = clickWebUrl;
	}

	public Long getNextAlertTime() {
		return nextAlertTime;
	}

	public void setNextAlertTime(Long nextAlertTime) {
		this.nextAlertTime = nextAlertTime;
	}

	public Long getServerTime() {
		return serverTime;
	}

	public void setServerTime(Long serverTime) {
		this.serverTime = serverTime;
	}
}
