package com.pelvatix.mips.eap.data;

/**
 * SPC action to query the cached MDN, IMSI and IMEI values.
 * 
 * The request does not contain any field values.
 */
public class SpcQueryAuthMsisdnActionRequest extends SpcActionRequest {
}
