/*
 * Unchecked exception whose message always starts with the name of a ResultType, followed by " : "
 * and a description when one is given. The subsystem and a Gson JsonObject of extra data are not
 * set by any constructor. They are attached afterwards through setters that return this, so they
 * can be chained onto the constructor call. toString appends the extra data when present. The KEY_
 * constants are JSON key names that nothing in this class reads.
 */
package com.dorrotro.android.client.appsdk;

import com.google.gson.JsonObject;

public class AppSDKException extends RuntimeException
{
    public static final String KEY_OPERATION_TYPE = "operationType";
    public static final String KEY_OUTCOME = "outcome";
    public static final String KEY_ADDITIONAL_ERROR_INFO = "additionalErrorInfo";
    public static final String KEY_HTTP_STATUS_CODE = "httpStatusCode";
    public static final String KEY_SERVER_STATUS_CODE = "serverStatusCode";
    public static final String KEY_TRANSACTION_ID = "transactionID";
    public static final String KEY_FACET_ID = "facetId";
    public static final String KEY_CORRELATION_ID = "correlationId";
    public static final String KEY_ADAPTIVE_METHOD = "adaptiveMethod";
    
    public enum SubSystem {
	UAF, FIDO2, NON_FIDO, ADAPTIVE_ENGINE
    }
    
    /**
     * Public and mutable, and null until setAdditionalData is called; toString relies on that null
     * to decide whether to append anything.
     */
    public JsonObject 	m_additionalData 		= null;
    public final ResultType 	resultType;
    /**
     * Left null by every constructor, so getSubSystem returns null unless setSubSystem was called.
     */
    public SubSystem 		subSystem ;


    public AppSDKException(ResultType resultType) {
	super(resultType.name());
	this.resultType = resultType;
    }

    public AppSDKException(ResultType resultType, String description) {
	// For example, FAILURE with description "timeout" gives the message "FAILURE : timeout".
	super(resultType.name() + " : " + description);
	this.resultType = resultType;
    }

    public AppSDKException(ResultType resultType, Throwable cause) {
	super(resultType.name(), cause);
	this.resultType = resultType;

    }
    public AppSDKException(ResultType resultType, String description, Throwable cause) {
	super(resultType.name() + " : " + description, cause);
	this.resultType = resultType;

    }
    public JsonObject getAdditionalData() {
        return  m_additionalData;
    }    
    public ResultType getResultType() {
        return  resultType;
    }      
    public SubSystem getSubSystem(){
	return subSystem;
    }
    /**
     * Returning this lets a caller write throw new
     * AppSDKException(type).setSubSystem(s).setAdditionalData(d), because the result is still
     * throwable.
     */
    public AppSDKException setAdditionalData(JsonObject additionalData) {
	m_additionalData = additionalData;
        return  this;
    }    
    public AppSDKException setSubSystem(SubSystem subSystem){
	this.subSystem = subSystem;
	return this;
    }

    @Override
    public String toString() {
        // super.toString gives the class name, ": " and the message; with data this becomes "...:
        // FAILURE. Additional Data: {...}".
        return super.toString() + (m_additionalData !=null ? ". Additional Data: " + m_additionalData : "");
    }
    
}
