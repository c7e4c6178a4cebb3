package com.pelvatix.mips.tandc.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Names the service and sub-service (the endpoint) of a request, under svcNm and subSvcNm.
 */
public class svcInfo {

	@SerializedName("svcNm")
	@Expose
	private String svcNm;
	@SerializedName("subSvcNm")
	@Expose
	private String subSvcNm;

	public svcInfo(String svcNm, String subSvcNm) {
		this.svcNm = svcNm;
		this.subSvcNm = subSvcNm;
	}

	public String getSvcNm() {
		return svcNm;
	}

	public String getSubSvcNm() {
		return subSvcNm;
	}
}
