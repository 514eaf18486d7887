/*
 * A plain holder for the fields of one payment order, each a String behind a getter and setter,
 * with no checks or conversions. Any field left unset reads as null, so whoever builds an order
 * must set every field that is later read.
 */
package com.android.acehk.ebook.ebb20150327100124609;

public class UniPayOrderBean {
	private String appId;
	private String appName;
	/**
	 * The fee is stored as text, not as a number; nothing here parses it or checks its range.
	 */
	private String payFee;
	private String feeName;
	private String appDeveloper;
	private String serviceId;
	private String channelid;
	private String cpid;
	private String imei;
	private String appversion;
	private String virtualAppId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPayFee() {
		return payFee;
	}

	public void setPayFee(String payFee) {
		this.payFee = payFee;
	}

	public String getFeeName() {
		return feeName;
	}

	public void setFeeName(String feeName) {
		this.feeName = feeName;
	}

	public String getAppDeveloper() {
		return appDeveloper;
	}

	public void setAppDeveloper(String appDeveloper) {
		this.appDeveloper = appDeveloper;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public String getVirtualAppId() {
		return virtualAppId;
	}

	public void setVirtualAppId(String virtualAppId) {
		this.virtualAppId = virtualAppId;
	}
}
