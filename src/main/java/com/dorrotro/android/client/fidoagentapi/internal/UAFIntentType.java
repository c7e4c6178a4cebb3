package com.dorrotro.android.client.fidoagentapi.internal;

/** list of allowed types of intent requests */
public enum UAFIntentType {DISCOVER, DISCOVER_RESULT, CHECK_POLICY, CHECK_POLICY_RESULT, UAF_OPERATION, UAF_OPERATION_RESULT, UAF_OPERATION_COMPLETION_STATUS};
