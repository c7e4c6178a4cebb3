/*
 * Input to one filter step: the candidate authenticators as a list of groups, AAIDs to exclude,
 * the Android context and activity proxy, the operation type and two flags. All fields are public
 * and set directly.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;

import java.util.List;

/** Input of an authenticator filter. */
public class AuthenticatorFilterInParams {
    public List<List<AuthenticatorInfo>> authenticators;
    public List<String> disallowedAAIDs;
    public Context context;
    public ActivityProxy activityProxy;
    public IAuthenticatorFilter.OperationType operationType;
    public boolean showWhenLocked;
    public boolean checkPolicy;
}
