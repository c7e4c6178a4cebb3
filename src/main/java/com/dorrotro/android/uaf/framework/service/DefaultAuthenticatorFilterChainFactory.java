package com.dorrotro.android.uaf.framework.service;

import com.dorrotro.android.client.utils.AuthenticatorFilterChainFactory;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;
import com.dorrotro.android.client.utils.Logger;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter chain of the in-app client: the request's dorrotro.AuthenticatorFilterChain data, a
 * JSON array of userVerification bits or AAIDs, narrows the candidates first
 * (CriteriaAuthenticatorFilter); then the remembered choice or the user picks (SelectAndRemember).
 */
public class DefaultAuthenticatorFilterChainFactory extends AuthenticatorFilterChainFactory {
    @Override
    public List<IAuthenticatorFilter> createFilterChain(String policy) {
        List<IAuthenticatorFilter> chain = new ArrayList<>();
        if (policy != null && !policy.isEmpty()) {
            try {
                chain.add(new CriteriaAuthenticatorFilter(JsonParser.parseString(policy).getAsJsonArray()));
            } catch (JsonParseException | IllegalStateException e) {
                Logger.e("DefaultAuthenticatorFilterChainFactory", "Ignoring malformed filter chain: " + policy);
            }
        }
        chain.add(new SelectAndRemember());
        return chain;
    }
}
