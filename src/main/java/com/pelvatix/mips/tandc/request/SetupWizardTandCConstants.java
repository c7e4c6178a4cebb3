/*
 * Shared keys, sub-service names, intent actions, permissions, retry and timeout limits and the
 * server base address for the setup-wizard terms-and-conditions flow. Most fields are non-final
 * statics, so setEnvUrls can rewrite TANDC_ENV and TERMS_AND_CONDITIONS_URL at run time.
 * TandCServerRequest reads both on every call, so the environment has to be set before any request
 * is sent. isLowerEnv derives its answer from TANDC_ENV alone.
 */
package com.pelvatix.mips.tandc.request;

public class SetupWizardTandCConstants {

    /**
     * Sub-service path names; TandCServerRequest appends the name it is passed directly to
     * TERMS_AND_CONDITIONS_URL to form the POST address.
     */
    public static String GET_MBA_VALUE = "validate";
    public static String GET_TERMS_CONDITIONS_API = "getTandCContent";
    /**
     * TandCRequest matches these two names ignoring case to decide whether to add a response
     * object and flags. TandCServerRequest matches UPDATE_SETTINGS_API ignoring case but
     * GET_SETTINGS_API exactly when it stamps last-attempt dates.
     */
    public static String UPDATE_SETTINGS_API = "updateSettings";
    public static String GET_SETTINGS_API = "getSettings";
    /**
     * Holds a key name as a string, not a number.
     */
    public static String MVS_SUW_TIMEOUT_RETRY_COUNT = "MVS_SUW_RETRY_COUNT";

    public static String TERMS_AND_CONDITIONS_SETTING_TYPE_SWITCHBOX = "toggle";

    public static String GET_SETTINGS_LAST_ATTEMPTED_DATE = "getSettingsLastAttemptedDate";

    public static String UPDATE_SETTINGS_LAST_ATTEMPTED_DATE = "updateSettingsLastAttemptedDate";

    /**
     * Intent actions are compared verbatim by the platform, so these strings must match the
     * sending and receiving components exactly.
     */
    public static String INTENT_ACTION_PAGE_SETUP_COMPLETE =
            "com.pelvatix.mips.services.PAGE_SETUP_COMPLETE";

    public static String INTENT_ACTION_SUW_ACTIVATION_SCREEN_STATUS =
            "com.pelvatix.provider.Settings.SUW_ACTIVATION_SCREEN_STATUS";

    public static String INTENT_ACTION_GET_SETTINGS =
            "com.pelvatix.mips.services.GET_SUW_SETTINGS";

    /**
     * Intent action then user enabled/disabled settings and service should broadcast user settings once user selects
     * finish on the setup wizard page.
     */
    public static String INTENT_ACTION_BROADCAST_SEND_SETTINGS =
            "com.pelvatix.mips.services.BROADCAST_SUW_SETTINGS";

    /**
     * Permission required to see SUW settings updated broadcast
     */
    public static final String CARRIER_SCREEN_PERMISSION =
            "com.pelvatix.mips.services.RECEIVE_SUW_CARRIER_SCREENS_UPDATE";
    /**
     * Permission required to get settings from service
     */
    public static final String FILE_ACCESS_PERMISSION =
            "com.pelvatix.mips.services.FILE_ACCESS";

    public static String MVS_SUW_IS_ACCOUNT_ELIGIBLE_FOR_MVA = "isAccountEligible";

    public static final String SETUP_DONE_SOURCE = "setupSourceType";
    public static final String SETUP_SOURCE = "setupSource";
    public final static String TANDCFILENAME = "mvsTandCFile.json";

    /**
     * Shared preferences name for setup wizard
     */
    public static String MVS_SUW_SHARED_PREFERENCES_NAME = "MVSSUWSharedPreference";

    public static int TIMEOUT_MAX_RETRY_COUNT = 3;
    public static String IS_UPLOADED = "isUploaded";
    public static String IS_ALREADY_SYNCED = "isAlreadySynced";

    /**
     * The synced flag is a three-state string rather than a boolean, so a value never written
     * ("undefined") can be told apart from an explicit "false".
     */
    public static final String IS_ALREADY_SYNCED_TRUE = "true";
    public static final String IS_ALREADY_SYNCED_FALSE = "false";
    public static final String IS_ALREADY_SYNCED_UNDEFINED_DEFAULT = "undefined";

    /**
     * String representing SUW for sending to API end points
     */
    public static String CMD_TANDC = "mvstandc";

    /**
     * Settings jobs scheduler job ID.
     */
    public static int SUW_JOB_ID = 2440;

    /**
     * Kept separate from TIMEOUT_MAX_RETRY_COUNT; changing one does not change the other.
     */
    public static int RETRY_COUNT = 3;
    /**
     * Milliseconds. TandCServerRequest uses it for both the connect and the read timeout, so a
     * stalled call can wait about 12 s to connect and 12 s again for each blocking read.
     */
    public static int RESPONSE_TIMEOUT = 12000;

    public static String SUW_TAG = "MVSSUW";

    /**
     * Multiplied in int arithmetic before widening to long: 24*60*60*1000 = 86,400,000, well under
     * the int maximum of 2,147,483,647, so nothing overflows.
     */
    public final static long ONE_DAY_IN_MS = 24 * 60 * 60 * 1000;

	/**
	 * The sub-service name is appended with no separator, so this value has to keep its trailing
	 * slash.
	 */
	public static String TERMS_AND_CONDITIONS_URL = "https://mobile.example/SSFGateway/mvs/";

    /**
     * Compared case-sensitively: any value other than exactly "PROD", including "prod", makes
     * isLowerEnv return true, which changes how TandCServerRequest opens its connection.
     */
    public static String TANDC_ENV = "PROD";

    public static boolean isLowerEnv() {
        if ("PROD".equals(TANDC_ENV)) return false;
        else return true;
    }

    /**
     * TANDC_ENV is stored before the switch, so an unrecognised name such as "QA" still makes
     * isLowerEnv return true while leaving TERMS_AND_CONDITIONS_URL at its previous value. A null
     * env reaches the string switch and throws NullPointerException after TANDC_ENV has already
     * been set to null.
     */
    public static void setEnvUrls(String env) {
        SetupWizardTandCConstants.TANDC_ENV = env;
        switch (env) {
        	case "PROD":
        		TERMS_AND_CONDITIONS_URL = "https://mobile.example/SSFGateway/mvs/";
        		break;
            case "SIT":
                TERMS_AND_CONDITIONS_URL = "https://mobile.example/SSFGateway/mvs/";
                break;
            case "PREPROD":
            	TERMS_AND_CONDITIONS_URL = "https://mobile.example/SSFGateway/mvs/";
                break;
            case "DEV":
            	TERMS_AND_CONDITIONS_URL = "https://mobile.example/SSFGateway/mvs/";
                break;
        }
    }

    /**
     * SUW terms and conditions test json response
     */
    public static String testResponse = "{\n" +
            "  \"svcHdr\": {\n" +
            "    \"svcInfo\": {\n" +
            "      \"svcNm\": \"mvstandc\",\n" +
            "      \"subSvcNm\": \"getContent\"\n" +
            "    },\n" +
            "    \"errInfo\": {\n" +
            "      \"errCd\": \"13000\",\n" +
            "      \"errLvl\": \"1\",\n" +
            "      \"errMsg\": \"Success\"\n" +
            "    },\n" +
            "    \"clientId\": \"SUW\",\n" +
            "    \"appName\": \"com.pelvatix.mips.services\",\n" +
            "    \"appVersion\": \"1.0.105.0\",\n" +
            "    \"carrier\": \"example carrier wireless\",\n" +
            "    \"deviceModel\": \"moto z3\",\n" +
            "    \"osName\": \"Android\",\n" +
            "    \"osVersion\": \"8.1.0\",\n" +
            "    \"sso\": {\n" +
            "      \"ssoToken\": \"SSO_TOKEN_PLACEHOLDER\"\n" +
            "    }\n" +
            "  },\n" +
            "  \"svcBdy\": {\n" +
            "    \"svcReq\": {\n" +
            "      \n" +
            "    },\n" +
            "    \"svcResp\": {\n" +
            "      \"type\": \"native_ui\",\n" +
            "      \"components\": [\n" +
            "        {\n" +
            "          \"pageHeader\": \"Setup Wizard\",\n" +
            "          \"elements\": [\n" +
            "            {\n" +
            "              \"type\": \"header\",\n" +
            "              \"content\": \"My Example Carrier Services\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"type\": \"text\",\n" +
            "              \"content\": \"<p>Help us improve your experience with Example Carrier.</p>\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"type\": \"line_break\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"type\": \"text\",\n" +
            "              \"content\": \"<b>Location info.</b>\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"type\": \"switchbox\",\n" +
            "              \"label\": \"Let Example Carrier collect location information that isn't linked to you. This helps us find and fix network issues and optimize your services.\",\n" +
            "              \"value\": true,\n" +
            "              \"id\": \"mvslocation\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"type\": \"line_break\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"type\": \"text\",\n" +
            "              \"content\": \"<b>Apps info</b>\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"type\": \"switchbox\",\n" +
            "              \"label\": \"Let Example Carrier collect information about the apps on your <phone/tablet>. With this info, we can troubleshoot more quickly when you call us for support.\",\n" +
            "              \"value\": true,\n" +
            "              \"id\": \"mvsappinfo\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"type\": \"line_break\"\n" +
            "            },\n" +
            "            {\n" +
            "              \"type\": \"navButton\",\n" +
            "              \"pageIndex\": \"-1\",\n" +
            "              \"content\": \"Next\"\n" +
            "            }\n" +
            "          ]\n" +
            "        }\n" +
            "      ]\n" +
            "    }\n" +
            "  }\n" +
            "}";
}
