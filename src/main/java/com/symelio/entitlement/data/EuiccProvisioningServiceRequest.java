/*
 * Abstract base holding the fields every provisioning request shares: version, app, operation,
 * terminal details, subscription ID and SIM slot index. Each field maps to a snake_case key such
 * as vers or terminal_sw_version.
 */
package com.symelio.entitlement.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class EuiccProvisioningServiceRequest {

        /**
         * Starts at -1, so a request whose version is never set still carries that number.
         */
        @Expose
        @SerializedName("vers")
        public int version = -1;

        @Expose
        @SerializedName("app")
        public String application;

        @Expose
        @SerializedName("operation")
        public String operation;

        @Expose
        @SerializedName("terminal_id")
        public String terminalId;

        @Expose
        @SerializedName("terminal_model")
        public String terminalModel;

        @Expose
        @SerializedName("terminal_vendor")
        public String terminalVendor;

        @Expose
        @SerializedName("terminal_sw_version")
        public String terminalVersion;

        @Expose
        @SerializedName("subscription_id")
        public String subscriptionId;

        /**
         * An Integer rather than an int, so the slot index can be left null.
         */
        @Expose
        @SerializedName("terminal_sim_slot_index")
        public Integer terminalSimSlotIndex;

}
