/*
 * Result of the auth MSISDN query, carrying MDN, IMSI and IMEI strings plus a signature with its
 * signatureTid, sigCreated and sigExpires values, all stored unchanged.
 */
package com.pelvatix.mips.eap.data;

/**
 * SPC result for cached values of the MDN, IMSI and IMEI values and the signature data.
 */
public class SpcQueryAuthMsisdnActionResult extends SpcActionResult {
    public final String imsi;
    public final String imei;
    public final String mdn;

    /**
     * Signature data from the service; sigCreated and sigExpires are raw longs whose unit this
     * class does not define.
     */
    public final String signature;
    public final long signatureTid;
    public final long sigCreated;
    public final long sigExpires;

   /**
    * The constructor takes mdn before imsi and imei, unlike the field order, so arguments must
    * follow this parameter order. No value is checked.
    */
   public SpcQueryAuthMsisdnActionResult(int requestId, SpcActionResult.StatusCode statusCode, int statusCodeInt, String mdn, String imsi, String imei, String signature, long signatureTid, long sigCreated, long sigExpires) {
        super(requestId, statusCode, statusCodeInt);

        this.imsi = imsi;
        this.imei = imei;
        this.mdn = mdn;

        this.signature = signature;
        this.signatureTid = signatureTid;
        this.sigCreated = sigCreated;
        this.sigExpires = sigExpires;
    }
    
    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }
    
    public String getMdn() {
        return mdn;
    }

    public long getSigCreated() {
        return sigCreated;
    }
    
    public long getSigExpires() {
        return sigExpires;
    }

    public String getSignature() {
        return signature;
    }

    public long getSignatureTid() {
        return signatureTid;
    }
}
