/*
 * Holds the outcome of an authentication step: session data, profile map, extra JSON info, quick
 * data, out-of-band reference, operation and a platform-authenticator flag. setAuthenticationData
 * copies another instance field by field, and toString renders only the fields that are set.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDK2;

import java.util.HashMap;

public class AuthenticationData
{
    public static final String USER_NAME="userName";

    public SessionData sessionData;

    public HashMap<String, String> profileData;

    public JsonObject additionalInfo;
    public String oobRefId;
    public String quickData;
    public AppSDK2.Operation operation;
    public boolean isPlatformAuthenticator;

    /**
     * Copies references, not contents, so both objects share the same session, profile map and
     * JSON instances afterwards.
     */
    public void setAuthenticationData(AuthenticationData authData)
    {
        this.sessionData = authData.sessionData;
        this.profileData = authData.profileData;
        this.additionalInfo  = authData.additionalInfo ;
        this.oobRefId  = authData.oobRefId ;
        this.operation  = authData.operation;
        this.quickData  = authData.quickData;
        this.isPlatformAuthenticator  = authData.isPlatformAuthenticator;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AuthenticationData:{");
        if(sessionData!=null)
        {
            // The session is rendered through its getMap view rather than the SessionData object
            // itself.
            sb.append("session:"+sessionData.getMap());
        }

        if(profileData !=null)
        {
            sb.append(",profileData:"+profileData);
        }

        if(additionalInfo !=null)
        {
            sb.append(",additionalInfo:"+additionalInfo);
        }

        if(quickData !=null)
        {
            sb.append(",quickData:"+quickData);
        }

        if(oobRefId !=null)
        {
            sb.append(",oobRefId:"+oobRefId);
        }
        if(operation !=null)
        {
            sb.append(",operation:"+operation);
        }
        // The flag appears only as a bare marker when true; false leaves no trace in the string.
        if(isPlatformAuthenticator)
        {
            sb.append(",platformAuthenticator");
        }
        sb.append("}");
        return sb.toString();
    }

}
