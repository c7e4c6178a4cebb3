package com.dorrotro.android.client.appsdk;

/**
 * The operations of the FIDO server's REST API; the name is sent as the request's "operation".
 */
public enum OperationType {
    INIT_REG, FINISH_REG, INIT_AUTH, FINISH_AUTH, UPDATE_REG, DELETE_REG, LIST_REG, LIST_OOB_AUTH,
    FETCH_USER_DATA, PURGE_USER_DATA,
    START_OOB_REG, START_OOB_AUTH, STATUS_OOB_REG, STATUS_OOB_AUTH, CANCEL_STATUS_OOB_REG, CANCEL_STATUS_OOB_AUTH,
    INIT_OOB_REG, INIT_OOB_AUTH, FINISH_OOB_REG, FINISH_OOB_AUTH, CANCEL_OOB_REG, CANCEL_OOB_AUTH;

    public static OperationType getByName(String name) {
        return valueOf(name);
    }

    /**
     * None of these operations belongs to the adaptive (risk) flow.
     */
    public boolean isAdaptive() {
        return false;
    }
}
