package com.pelvatix.mips.tandc.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One page ("components" entry) of the T&C content: its header and its elements.
 */
public class svcResponseComponentArrayEntryWrapper {

	@SerializedName("pageHeader")
	@Expose
	private String pageHeader;
	@SerializedName("elements")
	@Expose
	private svcResponseElement[] elements;

	public String getPageHeader() {
		return pageHeader;
	}

	public svcResponseElement[] getElements() {
		return elements;
	}
}
