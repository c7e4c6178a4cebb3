/*
 * Filters authenticator groups for authentication by reusing the set of AAIDs the user last chose,
 * kept in private shared preferences. On the first call of an instance, a group whose AAIDs
 * exactly match the stored set is returned without showing any UI. In every other case it
 * delegates to UIAuthenticatorFilter, then overwrites the stored set with the AAIDs of that
 * result's first group. Operations other than Auth go straight to UIAuthenticatorFilter and are
 * neither matched nor stored.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectAndRemember implements IAuthenticatorFilter
{
    /**
     * Counts Auth calls on this instance. Only the first call may return the remembered group;
     * later calls always go through the selection UI.
     */
    public int callCount = 0;
    public SharedPreferences preferences;

    @Override
    public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams inParams)
    {
        if (!inParams.operationType.equals(OperationType.Auth)) // We handle the auth case only
        {
            return new UIAuthenticatorFilter().process(inParams);
        }

        callCount++;

        preferences = inParams.context.getSharedPreferences("SelectAndRemember", Context.MODE_PRIVATE);

        List<List<AuthenticatorInfo>> list = inParams.authenticators;

        // An empty set is used when nothing has been stored yet.
        Set<String> prefs = preferences.getStringSet("aaid", new HashSet<String>());

        List<List<AuthenticatorInfo>> oneAuthenticator = null;

        for (List<AuthenticatorInfo> authenticatorList : list)
        {
            // Cheap pre-filter by size. For example, with stored {A, B}, a group [A, B, C] is
            // skipped here; a group holding the same AAID twice also fails, since its AAID set is
            // smaller than its size.
            if (authenticatorList.size() != prefs.size())
            {
                continue;
            }

            Set<String> allAAIDs = new HashSet<String>();
            for (AuthenticatorInfo auth : authenticatorList)
            {
                allAAIDs.add(auth.aaid);
            }

            // Set equality ignores order, so a stored {B, A} matches a group [A, B]. The first
            // matching group wins.
            if (prefs.equals(allAAIDs))
            {
                oneAuthenticator = new ArrayList<List<AuthenticatorInfo>>();
                oneAuthenticator.add(authenticatorList);

                break;
            }
        }

        if (null == oneAuthenticator || callCount != 1)
        {
            AuthenticatorFilterOutParams outParams = new UIAuthenticatorFilter().process(inParams);
            List<AuthenticatorInfo> list2 = outParams.mAuthenticators.get(0);

            Set<String> newStringSet = new HashSet<String>();
            for (AuthenticatorInfo auth : list2)
            {
                newStringSet.add(auth.aaid);
            }

            Editor editor = preferences.edit();
            // Clearing first makes "aaid" the only entry in this preferences file.
            editor.clear();
            editor.putStringSet("aaid", newStringSet);
            editor.apply();

            return outParams;
        }

        // The remembered group is returned as a one-element list, matching the shape
        // UIAuthenticatorFilter returns after a selection.
        return new AuthenticatorFilterOutParams().setAuthenticators(oneAuthenticator);
    }

}
