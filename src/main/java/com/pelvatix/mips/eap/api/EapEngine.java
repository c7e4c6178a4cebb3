package com.pelvatix.mips.eap.api;

import android.content.Context;

import com.pelvatix.mips.eap.data.SpcEntitlementResult;

import unnamed.Config;
import unnamed.TrustedTimeClient;
import unnamed.EntitlementService;
import unnamed.LoginManager;
import unnamed.LoginRequest;
import unnamed.SimProperties;

/**
 * EAP engine that holds the request data, SIM properties and time provider used for local 'SPC' service
 * requests.
 */
public class EapEngine {
    /**
     * These fields stay null until initialize runs; initialized is a Boolean so that "never
     * attempted" (null) differs from a failed login (false).
     */
    public LoginRequest requestData = null;
    public Boolean initialized = null;
    public TrustedTimeClient timeProvider = null;
    public SimProperties simProperties = null;

    public final Config.EntryPoint apiType;
    public final int simSlot;

    /**
     * Constructs an EapEngine instance for a SIM slot and API type.
     */
    public EapEngine(int simSlot, Config.EntryPoint apiType) {
        // Only apiType and simSlot are fixed at construction; everything else is filled by
        // initialize.
        this.apiType = apiType;
        this.simSlot = simSlot;
    }

    public LoginRequest getRequestData() {
        return requestData;
    }

    public SimProperties getSimProperties() {
        return simProperties;
    }

    /**
     * Returns the current time from the time provider. (Note: the time provider must be initialized first.)
     *
     * @return the current system time.
     */
    public long getCurrentTimeMillis() {
        // The provider is set only by initializeTimeProvider, which initialize calls first.
        if (timeProvider == null) {
            throw new IllegalStateException("cannot perform time operation without initializing time provider");
        }

        return timeProvider.now();
    }

    public SpcEntitlementResult getEntitlement(Context context, String entitlement) {
        // A null flag means initialize was never called, and false means login did not return
        // Okay; both are rejected.
        if (initialized == null || !initialized) {
            throw new IllegalStateException("cannot perform EAP operation without successful initialization");
        }

        return EntitlementService.getInstance().fetchEntitlement(context, requestData.getRequestToken(), entitlement);
    }

    public boolean initialize(Context context, boolean forceInit) {
        // The time provider is set up before the SIM load and login, so later steps can read the
        // time.
        initializeTimeProvider(context);

        simProperties = SimProperties.load(context, simSlot, forceInit);

        requestData = new LoginRequest(context, apiType, simProperties);
        // Only LoginResult.Okay counts as success; any other result leaves the engine unusable for
        // getEntitlement.
        initialized = LoginManager.login(context, requestData) == LoginManager.LoginResult.Okay;

        return initialized;
    }

    public void initializeTimeProvider(Context context) {
        timeProvider = TrustedTimeClient.getInstance(context);
        timeProvider.refreshSelection(context);
    }
}
