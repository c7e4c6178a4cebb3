/*
 * Contract of a user verification method. isUserEnrolled reports enrolment, and register and
 * authenticate each take a MatcherInParams built with chained setters and return a
 * MatcherOutParams. RESULT.fromResult maps that result to an Outcome. settings has the same
 * request/response shape, and getMatcherDefinedParamsClassList names the concrete parameter
 * classes a matcher works with.
 */
package com.dorrotro.android.client.asm.sdk;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.IAntiHammeringCallback;
import com.dorrotro.android.client.utils.Outcome;

import java.util.List;
import java.util.Map;

/** A user verification method (matcher) of an authenticator: enrolment check, register, authenticate, settings. */
public interface IMatcher {

    enum EnrollState { ENROLLED, NOT_ENROLLED, UNAVAILABLE }

    enum RESULT {
        SUCCESS, ERRORAUTH, CANCEL, SYSTEM_CANCELED, TIMEOUT, USER_LOCKOUT, USER_NOT_ENROLLED;

        /**
         * Maps a matcher result to the Outcome passed upward, e.g. TIMEOUT becomes
         * USER_NOT_RESPONSIVE and CANCEL becomes CANCELED.
         */
        public static Outcome fromResult(RESULT result) {
            switch (result) {
                case SUCCESS: return Outcome.SUCCESS;
                case CANCEL: return Outcome.CANCELED;
                case SYSTEM_CANCELED: return Outcome.SYSTEM_CANCELED;
                case TIMEOUT: return Outcome.USER_NOT_RESPONSIVE;
                case USER_LOCKOUT: return Outcome.USER_LOCKOUT;
                case USER_NOT_ENROLLED: return Outcome.USER_NOT_ENROLLED;
                // ERRORAUTH has no case of its own, so a failed match lands here as ACCESS_DENIED;
                // a null result throws NullPointerException at the switch instead.
                default: return Outcome.ACCESS_DENIED;
            }
        }
    }

    /** An extension passed to / returned by the matcher and the AK. */
    class Extension {
        public String id;
        public byte[] data;
        public boolean fail_if_unknown;
    }

    /**
     * Names the concrete classes of the four parameter objects for register/authenticate and for
     * settings, e.g. UVTMatcherInParams and UVTMatcherOutParams for a matcher that answers with a
     * UVT.
     */
    class MatcherDefinedParamsClassList {
        public final Class<?> inParams, outParams, settingsInParams, settingsOutParams;

        public MatcherDefinedParamsClassList(Class<?> inParams, Class<?> outParams, Class<?> settingsInParams, Class<?> settingsOutParams) {
            this.inParams = inParams;
            this.outParams = outParams;
            this.settingsInParams = settingsInParams;
            this.settingsOutParams = settingsOutParams;
        }
    }

    /**
     * Each setter returns this, so a caller builds the request in one chain; fields that are never
     * set stay null.
     */
    class MatcherSettingsInParams {
        private ActivityProxy callerActivityProxy;
        private IAntiHammeringCallback antiHammeringCallback;
        private String aaid;

        public MatcherSettingsInParams setCallerActivityProxy(ActivityProxy p) { callerActivityProxy = p; return this; }
        public ActivityProxy getCallerActivityProxy() { return callerActivityProxy; }
        public MatcherSettingsInParams setAntiHammeringCallback(IAntiHammeringCallback c) { antiHammeringCallback = c; return this; }
        public IAntiHammeringCallback getAntiHammeringCallback() { return antiHammeringCallback; }
        public MatcherSettingsInParams setAAID(String a) { aaid = a; return this; }
        public String getAAID() { return aaid; }
    }

    class MatcherSettingsOutParams {
        private final RESULT result;

        public MatcherSettingsOutParams(RESULT result) { this.result = result; }
        public RESULT getResult() { return result; }
    }

    /**
     * Built in the same chained style; every field is optional and stays null until its setter
     * runs, so a matcher reading any getter must allow for null.
     */
    class MatcherInParams {
        private ActivityProxy callerActivityProxy;
        private List<Extension> extensions;
        private String transText;
        private Map<String, String> dbExtensions;
        private byte[] finalChallenge;
        private String aaid;
        private Object customUI;
        private IAntiHammeringCallback antiHammeringCallback;
        private String keyId, callerId, appId;

        public MatcherInParams setCallerActivity(ActivityProxy p) { callerActivityProxy = p; return this; }
        public ActivityProxy getCallerActivityProxy() { return callerActivityProxy; }
        public MatcherInParams setExtensions(List<Extension> e) { extensions = e; return this; }
        public List<Extension> getExtensions() { return extensions; }
        public MatcherInParams setTransText(String t) { transText = t; return this; }
        public String getTransText() { return transText; }
        public MatcherInParams setDbExtensions(Map<String, String> m) { dbExtensions = m; return this; }
        public Map<String, String> getDbExtensions() { return dbExtensions; }
        public MatcherInParams setFinalChallenge(byte[] fc) { finalChallenge = fc; return this; }
        public byte[] getFinalChallenge() { return finalChallenge; }
        public MatcherInParams setAAID(String a) { aaid = a; return this; }
        public String getAAID() { return aaid; }
        public MatcherInParams setCustomUI(Object ui) { customUI = ui; return this; }
        public Object getCustomUI() { return customUI; }
        public MatcherInParams setAntihammeringCallback(IAntiHammeringCallback c) { antiHammeringCallback = c; return this; }
        public IAntiHammeringCallback getAntiHammeringCallback() { return antiHammeringCallback; }
        public MatcherInParams setKeyId(String k) { keyId = k; return this; }
        public String getKeyId() { return keyId; }
        public MatcherInParams setCallerId(String c) { callerId = c; return this; }
        public String getCallerId() { return callerId; }
        public MatcherInParams setAppId(String a) { appId = a; return this; }
        public String getAppId() { return appId; }
    }

    /**
     * The fields are protected so that subclasses such as UVTMatcherOutParams can build on them;
     * the no-argument constructor leaves every field null, including matchResult.
     */
    class MatcherOutParams {
        protected RESULT matchResult;
        protected List<Extension> extensions;
        /**
         * Boxed Byte, so the index may be null as well as a value.
         */
        protected Byte authIndex;
        /**
         * No constructor or setter here assigns userID; only subclasses or same-package code can
         * set it.
         */
        protected byte[] userID;

        public MatcherOutParams() {}

        public MatcherOutParams(RESULT matchResult, Byte authIndex, List<Extension> extensions) {
            this.matchResult = matchResult;
            this.authIndex = authIndex;
            this.extensions = extensions;
        }

        public RESULT getMatchResult() { return matchResult; }
        public List<Extension> getExtensions() { return extensions; }
        public Byte getAuthIndex() { return authIndex; }
        public byte[] getUserID() { return userID; }
    }

    MatcherDefinedParamsClassList getMatcherDefinedParamsClassList();

    EnrollState isUserEnrolled();

    boolean isUserIDValid(byte[] uid);

    MatcherOutParams register(MatcherInParams inParams);

    MatcherOutParams authenticate(MatcherInParams inParams);

    void cancel();

    MatcherSettingsOutParams settings(MatcherSettingsInParams inParams);
}
