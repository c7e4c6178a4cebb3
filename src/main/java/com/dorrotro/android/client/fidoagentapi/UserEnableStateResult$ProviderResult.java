/*
 * Outcomes of a provider enable-state check, ranging from enabled through not found to error.
 */
package com.dorrotro.android.client.fidoagentapi;

public enum UserEnableStateResult$ProviderResult {
    Enabled,
    DisabledByUser,
    FeatureNotFound,
    ProviderNotFound,
    Error;
}
