package com.pelvatix.mips.tandc.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a T&C request or response (svcBdy): the request under svcReq, the response under svcResp.
 */
public class svcBody {

	@SerializedName("svcReq")
	@Expose
	private svcBodyRequest svcReq;
	@SerializedName("svcResp")
	@Expose
	private svcBodyResponse svcResp;

	public svcBodyRequest getSvcReq() {
		return svcReq;
	}

	public void setSvcReq(svcBodyRequest svcReq) {
		this.svcReq = svcReq;
	}

	public svcBodyResponse getSvcResp() {
		return svcResp;
	}

	public void setSvcResp(svcBodyResponse svcResp) {
		this.svcResp = svcResp;
	}
}
