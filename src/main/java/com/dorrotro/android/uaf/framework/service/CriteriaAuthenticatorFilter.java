/*
 * Keeps only the authenticator groups in which every authenticator satisfies at least one
 * criterion. A numeric criterion is a user-verification bit mask that must be fully set; any other
 * criterion is compared case-insensitively with the aaid.
 */
package com.dorrotro.android.uaf.framework.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;

import java.util.ArrayList;
import java.util.List;

public class CriteriaAuthenticatorFilter implements IAuthenticatorFilter {

    public final JsonArray authenticatorCriteria;

    public CriteriaAuthenticatorFilter(JsonArray array) {
        this.authenticatorCriteria = array;
    }

    @Override
    public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams params) {

        boolean match;
        ArrayList outParamAuthenticatorsList = new ArrayList();

        for(List<AuthenticatorInfo> authenticatorsList : params.authenticators) {

            match = true;

            for(AuthenticatorInfo authenticatorInfo : authenticatorsList) {

                // Reset for each authenticator; if the criteria array is empty, match stays true
                // and every group, including an empty one, is kept.
                match = true;
                for(JsonElement criterion : this.authenticatorCriteria) {

                    try {
                        int userVerification = criterion.getAsInt();
                        // Example: mask 6 against userVerification 7 gives 7&6=6, a match; against
                        // 2 it gives 2, no match.
                        match =  ((authenticatorInfo.userVerification & userVerification) == userVerification);
                    } catch (NumberFormatException e) {
                        match = authenticatorInfo.aaid.equalsIgnoreCase(criterion.getAsString());
                    }
                    if(match) {
                        break;
                    }
                }
                // A single failing authenticator rejects its whole group.
                if (!match) {
                    break;
                }
            }

            if(match) {
                outParamAuthenticatorsList.add(authenticatorsList);
            }
        }

        return new AuthenticatorFilterOutParams()
            .setAuthenticators(outParamAuthenticatorsList);
    }
}
