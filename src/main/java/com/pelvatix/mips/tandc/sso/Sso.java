package com.pelvatix.mips.tandc.sso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The SSO block of a service header: the carrier SSO token, serialized under "ssoToken". The device
 * id goes with it but is not sent.
 */
public class Sso {

	private transient String deviceId;
	@SerializedName("ssoToken")
	@Expose
	private String ssoToken;

	public Sso(String deviceId, String ssoToken) {
		this.deviceId = deviceId;
		this.ssoToken = ssoToken;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSsoToken() {
		return ssoToken;
	}
}
