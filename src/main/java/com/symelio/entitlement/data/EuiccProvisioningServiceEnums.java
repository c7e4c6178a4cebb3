/*
 * Groups the enums used by the request and response classes. Most of them pair each constant with
 * an int code read through getValue. Every enum offers allValues, which builds a new array of its
 * constants in declaration order. The codes are separate from ordinal(): they may start at -1,
 * skip numbers or run in another order, so code that needs the wire number must call getValue.
 */
package com.symelio.entitlement.data;

public class EuiccProvisioningServiceEnums {
    public enum ResultStatus
    {
        /**
         * Ordinal and code differ for every constant here. SUCCESS has ordinal 0 but code 1, and
         * GENERAL_ERROR has ordinal 1 but code 100.
         */
        SUCCESS(1),
        GENERAL_ERROR(100),
        INVALID_OPERATION(101),
        INVALID_PARAMETER(102);

        private final int m_value;

        public static ResultStatus[] allValues()
        {
            return new ResultStatus[] {SUCCESS, GENERAL_ERROR, INVALID_OPERATION, INVALID_PARAMETER};
        }

        ResultStatus(int value)
        {
            m_value = value;
        }
        public int getValue()
        {
            return m_value;
        }
    }
    public enum CompanionAppEligibility
    {
        /**
         * OMIT has code -1, below DISABLED at 0 and ENABLED at 1, so each constant's ordinal is
         * its code plus one.
         */
        OMIT(-1),
        DISABLED(0),
        ENABLED(1);

        private final int m_value;

        public static EuiccProvisioningServiceEnums.CompanionAppEligibility[] allValues()
        {
            return new CompanionAppEligibility[] {OMIT, DISABLED, ENABLED};
        }

        CompanionAppEligibility(int value)
        {
            m_value = value;
        }
        public int getValue()
        {
            return m_value;
        }
    }

    public enum CompanionServiceType
    {
        /**
         * This enum has no code, so only a constant's name or ordinal identifies it.
         */
        DiffNumber,
        SharedNumber,
        Omit;

        public static EuiccProvisioningServiceEnums.CompanionServiceType[] allValues()
        {
            return new EuiccProvisioningServiceEnums.CompanionServiceType[] {DiffNumber, SharedNumber, Omit};
        }

        CompanionServiceType()
        {
        }
    }

    public enum CompanionServiceStatus
    {
        ACTIVATED(1),
        ACTIVATING(2),
        DEACTIVATED(3),
        DEACTIVATED_NO_REUSE(4);

        private final int m_value;

        public static CompanionServiceStatus[] allValues()
        {
            return new CompanionServiceStatus[] {ACTIVATED, ACTIVATING, DEACTIVATED, DEACTIVATED_NO_REUSE};
        }

        CompanionServiceStatus(int value)
        {
            m_value = value;
        }
        public int getValue()
        {
            return m_value;
        }
    }

    public enum CompanionFeatureStatus
    {
        /**
         * SUPPORTED is declared first, so it has ordinal 0 but code 1, while NOT_SUPPORTED has
         * ordinal 1 but code 0.
         */
        SUPPORTED(1),
        NOT_SUPPORTED(0);

        private final int m_value;

        public static CompanionFeatureStatus[] allValues()
        {
            return new CompanionFeatureStatus[] {SUPPORTED, NOT_SUPPORTED};
        }

        CompanionFeatureStatus(int value)
        {
            m_value = value;
        }
        public int getValue()
        {
            return m_value;
        }
    }
    /**
     * Enum for call forwarding configuration states.
     */
    public enum CallForwardStatus
    {
        /**
         * OMIT is -1 and the rest run from 1 to 6, so for every constant except OMIT the ordinal
         * equals the code. For example, CONDITIONAL_BUSY has ordinal 5 and code 5.
         */
        OMIT(-1),
        DEACTIVATE_CALL_FORWARDING(1),
        UNCONDITIONAL(2),
        CONDITIONAL_ALL(3),
        CONDITIONAL_UNANSWERED(4),
        CONDITIONAL_BUSY(5),
        CONDITIONAL_NOT_REACHABLE(6);

        private final int m_value;

        public static CallForwardStatus[] allValues()
        {
            return new CallForwardStatus[] {OMIT, DEACTIVATE_CALL_FORWARDING, UNCONDITIONAL, CONDITIONAL_ALL, CONDITIONAL_UNANSWERED, CONDITIONAL_BUSY, CONDITIONAL_NOT_REACHABLE};
        }

        CallForwardStatus(int value)
        {
            m_value = value;
        }
        public int getValue()
        {
            return m_value;
        }
    }

    /**
     * Result of a subscription request.
     */
    public enum SubscriptionResult
    {
        /**
         * As in CallForwardStatus, the ordinal matches the code for every constant except OMIT.
         */
        OMIT(-1),
        USER_TO_SUBSCRIBE(1),
        DOWNLOAD_PROFILE(2);

        private final int m_value;

        public static SubscriptionResult[] allValues()
        {
            return new SubscriptionResult[] {OMIT, USER_TO_SUBSCRIBE, DOWNLOAD_PROFILE};
        }

        SubscriptionResult(int value)
        {
            m_value = value;
        }
        public int getValue()
        {
            return m_value;
        }
    }
    /**
     * Subscription operation types.
     */
    public enum OperationType
    {
        SUBSCRIBE(0),
        UNSUBSCRIBE(1),
        CHANGE_SUBSCRIPTION(2),
        /**
         * UNKNOWN has code -1 but comes last, so its ordinal is 3.
         */
        UNKNOWN(-1);


        private final int m_value;

        public static OperationType[] allValues() {
            return new OperationType[] {SUBSCRIBE, UNSUBSCRIBE, CHANGE_SUBSCRIPTION, UNKNOWN};
        }

        OperationType(int value) {
            m_value = value;
        }

        /**
         * Maps 0, 1 and 2 to their constants. Any other number, including UNKNOWN's own -1, throws
         * IllegalArgumentException, so this method never returns UNKNOWN. Example: findByValue(2)
         * gives CHANGE_SUBSCRIPTION, while findByValue(-1) throws.
         */
        public static OperationType findByValue(int val) {
            OperationType retVal = UNKNOWN;

            switch (val) {
                case 0:
                    retVal = SUBSCRIBE;
                    break;
                case 1:
                    retVal = UNSUBSCRIBE;
                    break;
                case 2:
                    retVal = CHANGE_SUBSCRIPTION;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid OperationType value: " + val);
            }

            return retVal;
        }

        public int getValue() {return m_value;}
    }
}
