/*
 * Carries the parameters for one REST call to an IRestClient. Each setter stores its argument as
 * given and returns this, so calls chain, as in
 * setServerUrl(url).setSessionData(data).setSessionKeys(keys). Getters return the stored
 * references unchecked, and null for anything never set.
 */
package com.dorrotro.android.client.appsdk_plus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestParams {
    /**
     * The fields have raw types. The getters and setters fix the element types, for example String
     * to String for extras and String for the key lists.
     */
    public HashMap extras;
    public List sessionKeys;
    public SessionData sessionData;
    public String serverUrl;
    public String tlsCert;
    public List stateCookie;
    public Map channelBindings;

    /**
     * Returns the map set by setChannelBindings, or null if it was never set.
     */
    public Map<String,String> getChannelBindings(){ return channelBindings; }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public String getServerUrl(){
        return serverUrl;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public List<String> getSessionKeys() {
        return sessionKeys;
    }

    public List<String> getStateCookie() {
        return stateCookie;
    }

    public String getTlsCert() {
        return tlsCert;
    }

    /**
     * Like every setter here, it keeps the caller's reference, so later changes to the map show
     * through this object.
     */
    public RestParams setChannelBindings(Map<String, String> channelBindings) {
        this.channelBindings = channelBindings;
        return this;
    }

    public RestParams setExtras(HashMap<String, String> extras) {
        this.extras = extras;
        return this;
    }

    public RestParams setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public RestParams setSessionData(SessionData sessionData) {
        this.sessionData = sessionData;
        return this;
    }

    public RestParams setSessionKeys(List<String> sessionKeys) {
        this.sessionKeys = sessionKeys;
        return this;
    }

    public RestParams setStateCookie(List<String> stateCookie) {
        this.stateCookie = stateCookie;
        return this;
    }

    public RestParams setTlsCert(String tlsCert) {
        this.tlsCert = tlsCert;
        return this;
    }
}
