/*
 * Gson model of the service header. clientId, appName and osName start with their defaults and
 * have no setters, so only deserialized JSON can change them. When Gson reads a header, keys
 * missing from the JSON keep those defaults, because the field initializers run in the implicit
 * no-arg constructor.
 */
package com.pelvatix.mips.tandc.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelvatix.mips.tandc.sso.Sso;

/**
 * Header of a T&C request (svcHdr). Client id, app name and OS name have defaults; the rest stay
 * null until set.
 */
public class svcHeader {

	/**
	 * Names the endpoint; the field shares its type's name, and Java tells them apart by context.
	 */
	@SerializedName("svcInfo")
	@Expose
	private svcInfo svcInfo;
	@SerializedName("errInfo")
	@Expose
	private ErrInfo errInfo;
	@SerializedName("clientId")
	@Expose
	private String clientId = "SUW";
	@SerializedName("appName")
	@Expose
	private String appName = "com.pelvatix.mips.services";
	@SerializedName("appVersion")
	@Expose
	private String appVersion;
	@SerializedName("carrier")
	@Expose
	private String carrier;
	@SerializedName("deviceModel")
	@Expose
	private String deviceModel;
	@SerializedName("osName")
	@Expose
	private String osName = "Android";
	@SerializedName("osVersion")
	@Expose
	private String osVersion;
	/**
	 * Sso's deviceId is transient, so only ssoToken goes into the JSON.
	 */
	@SerializedName("sso")
	@Expose
	private Sso sso;

	public svcInfo getSvcInfo() {
		return svcInfo;
	}

	public void setSvcInfo(svcInfo svcInfo) {
		this.svcInfo = svcInfo;
	}

	public ErrInfo getErrInfo() {
		return errInfo;
	}

	public void setErrInfo(ErrInfo errInfo) {
		this.errInfo = errInfo;
	}

	public String getClientId() {
		return clientId;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getOsName() {
		return osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public Sso getSso() {
		return sso;
	}

	public void setSso(Sso sso) {
		this.sso = sso;
	}
}
