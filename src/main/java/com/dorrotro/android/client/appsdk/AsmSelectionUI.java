package com.dorrotro.android.client.appsdk;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.ActivityProxy;

import java.util.List;

/** An app's own authenticator picker; returns the chosen index, or null / -1 cancel, -2 interrupted, -3 timeout. */
public interface AsmSelectionUI {
    enum OperationType { Reg, Auth }

    Integer openUI(ActivityProxy activityProxy, List<List<AuthenticatorInfo>> authenticators,
                   OperationType operationType, boolean showWhenLocked);
}
