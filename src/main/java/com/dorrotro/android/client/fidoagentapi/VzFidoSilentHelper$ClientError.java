/*
 * Client error kinds, each holding a fixed integer code in mErrCode: 1000, 1001, 1002 and 1004.
 */
package com.dorrotro.android.client.fidoagentapi;

public enum VzFidoSilentHelper$ClientError {
    UnknownError(1000),
    VzwExtensionDataInvalid(1001),
    VzwExtensionDataMissing(1002),
    LegacySsoPresent(1004);

    private final int mErrCode;

    VzFidoSilentHelper$ClientError(int errCode) {
        this.mErrCode = errCode;
    }
}
