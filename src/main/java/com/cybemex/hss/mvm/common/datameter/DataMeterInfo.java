/*
 * Holds the gateway's data-meter answer once Gson has filled it: an outer object groups a Usage
 * block of figures, a PollSettings block and a string map. Gson writes the private fields
 * directly, so the classes need only getters. A key missing from the JSON leaves its field null,
 * or false and 0 for the two poll settings.
 */
package com.cybemex.hss.mvm.common.datameter;

import java.util.Map;

/**
 * The "dataMeter" part of the gateway's registration answer (read with Gson): the usage figures
 * the widget shows, its poll settings and the data meter config ("res").
 */
public class DataMeterInfo {
    private Usage usage;
    private PollSettings pollSettings;
    /**
     * Null when the answer has no res object; otherwise each JSON key of that object becomes a map
     * key.
     */
    private Map<String, String> res;

    public Usage getUsage() {
        return usage;
    }

    public PollSettings getPollSettings() {
        return pollSettings;
    }

    public Map<String, String> getRes() {
        return res;
    }

    /**
     * Every figure is kept as the raw string from the JSON, so callers must parse numbers such as
     * daysLeft or percentageRemaining themselves and cope with null when a key is absent.
     */
    public static class Usage {
        private String experience;
        private String totalAvailableData;
        private String usageInKb;
        private String allowance;
        private String billCycle;
        private String timestamp;
        private String daysLeft;
        private String planRemaining;
        private String percentageRemaining;
        private String overageAmount;
        private String overageGb;
        private String planState;
        private String lowSpeedInd;
        private String popDataTimeRemaining;
        private String experienceId;

        public String getExperience() {
            return experience;
        }

        public String getTotalAvailableData() {
            return totalAvailableData;
        }

        public String getUsageInKb() {
            return usageInKb;
        }

        public String getAllowance() {
            return allowance;
        }

        public String getBillCycle() {
            return billCycle;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getDaysLeft() {
            return daysLeft;
        }

        public String getPlanRemaining() {
            return planRemaining;
        }

        public String getPercentageRemaining() {
            return percentageRemaining;
        }

        public String getOverageAmount() {
            return overageAmount;
        }

        public String getOverageGb() {
            return overageGb;
        }

        public String getPlanState() {
            return planState;
        }

        public String getLowSpeedInd() {
            return lowSpeedInd;
        }

        public String getPopDataTimeRemaining() {
            return popDataTimeRemaining;
        }

        public String getExperienceId() {
            return experienceId;
        }
    }

    /**
     * Both fields are primitives, so an answer that lacks them reads as polling off with a long
     * poll time of 0; this class does not fix the unit of longPollTime.
     */
    public static class PollSettings {
        private boolean pollEnabled;
        private long longPollTime;

        public boolean isPollEnabled() {
            return pollEnabled;
        }

        public long getLongPollTime() {
            return longPollTime;
        }
    }
}
