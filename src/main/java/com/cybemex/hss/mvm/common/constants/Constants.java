/*
 * Holds shared constants as static final fields with no behavior. They cover preference and intent
 * keys, HTTP header names and values, error-code strings, timeout numbers and widget style names.
 * Regular expressions pull dates, dollar amounts, country names and rates out of roaming and
 * welcome SMS text. The rest is fixed notification and message wording.
 */
package com.cybemex.hss.mvm.common.constants;

public class Constants {
    public static final String ACTION_CHECK_SCAN_RESULT = "check_scan_result";
    public static final String A_NUMBER = "ACCOUNT_NUMBER";
    public static final String BARSTYLE = "bar";
    public static final String BODY_ONE = "bodyone";
    public static final String BODY_THREE = "bodythree";
    public static final String BODY_TWO = "bodytwo";
    /**
     * Same value as SOCKET_TIMEOUT; TIME_SESSION_TIMEOUT below is fifteen times this number.
     */
    public static final int CONNECTION_TIMEOUT = 60000;
    public static final String CONTENT_LANGUAGE = "en-US";
    public static final String CONTENT_LANGUAGE_NAME = "Content-Language";
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String COUNTRY_NAME = "country";
    public static final String DEVICEMDNHASHMAP = "deviceMdnHashMap";
    /**
     * Error codes are kept as strings, so compare them with equals, not as numbers.
     */
    public static final String ERROR_CODE_HTTP_CONNECTION_ERROR = "22000";
    public static final String ERROR_CODE_PARSING_ERROR = "2";
    public static final String ERROR_CODE_SESSION_TIMEOUT = "11000";
    /**
     * String forms of booleans, for comparing stored text values rather than parsing them.
     */
    public static final String FALSE = "false";
    public static final String MIME_FORM_ENCODED = "application/x-www-form-urlencoded";
    public static final String NETWORK_TYPE_4G = "4G";
    public static final String NOTIFICATION_MESSAGE = "Tap to view important roaming information.";
    public static final String PAISTYLE = "pai";
    public static final String PARAM_A_NUMBER = "accountNumber";
    public static final String PARAM_IS_CHECK_SCANNING_SUPPORTED = "checkScanCapable";
    public static final String PARAM_R_NUMBER = "routingNumber";
    public static final String PDF_NOTIFICATION_MESSAGE = "Reciept Download Successfully";
    public static final String PREFS_NAME = "DataMeterWidgetPrefs";
    public static final String PRELAUNCH_ERRORS = "PRELAUNCH_ERRORS";
    public static final String PRELAUNCH_LOG_TIMESTAMP = "PRELAUNCH_LOG_TIMESTAMP";
    public static final String RM_ENABLED = "roammonitor";
    public static final String RM_HEADING = "GLOBAL DATA OVERAGE ALERT";
    /**
     * Captures all text after a dollar amount followed directly by "in": "$25in Canada" yields "
     * Canada", leading space kept.
     */
    public static final String RM_PATTERN_FOUR = ".*?\\$\\d+in(.*)";
    /**
     * Three slash-separated numbers, e.g. "on 3/15/24" gives 3, 15 and 24 in groups 1, 3 and 5;
     * under a whole-string match nothing may follow the last number.
     */
    public static final String RM_PATTERN_ONE = ".*?(\\d+)(\\/)(\\d+)(\\/)(\\d+)";
    /**
     * Needs "in" right after the digits with no space: "$25in" gives group 2 = 25, while "$25 in"
     * does not match.
     */
    public static final String RM_PATTERN_THREE = ".*?(\\$)(\\d+)in.*";
    /**
     * Dash-separated form of RM_PATTERN_ONE: "3-15-24" gives 3, 15 and 24 in groups 1, 3 and 5.
     */
    public static final String RM_PATTERN_TWO = ".*?(\\d+)(-)(\\d+)(-)(\\d+)";
    public static final String R_NUMBER = "ROUTING_NUMBER";
    public static final String SELECTED_CONTACT = "selcontact";
    public static final int SOCKET_TIMEOUT = 60000;
    /**
     * Storage choice values: 1 selects cookies, 0 selects shared preferences.
     */
    public static final int STORE_IN_COOKIES = 1;
    public static final int STORE_IN_SHAREDPREFERENCE = 0;
    public static final String SYSAVAIL = "sysAvail";
    public static final String TESS_LIBRARY_URL = "LIB_URL";
    public static final String TEXTSTYLE = "text";
    public static final int TIME_SESSION_TIMEOUT = 900000;
    public static final String TRUE = "true";
    public static final int WELCOME_NOTIFICATION = 4120;
    /**
     * Group 1 is the text between "Welcome to" and the next period, e.g. "Free Msg! Welcome to
     * Mexico. Dial +1 to reach the US." gives "Mexico"; "Dial", "to" and "US" must follow.
     */
    public static final String WELCOME_PATTERN = "Free\\s+Msg!?\\.?\\s*Welcome\\s+to\\s+([^.]*)\\..*Dial\\s+.*to\\s+.*US.*";
    /**
     * Needs a decimal point: "$2.05/MB" gives group 2 = 2.05; whole-dollar rates need the TYPE2
     * form, where "$2/MB" gives 2.
     */
    public static final String WELCOME_PATTERN_THREE = ".*?(\\$)(\\d*\\.\\d+)(\\/)(M)(B)";
    public static final String WELCOME_PATTERN_THREE_TYPE2 = ".*?(\\$)(\\d+)(\\/)(M)(B)";
    /**
     * Per-minute rate with a decimal point, optional sign and lowercase "/min": "$0.25/min" gives
     * group 2 = 0.25; the lookahead refuses a number cut off mid-way.
     */
    public static final String WELCOME_PATTERN_TWO = ".*?(\\$)([+-]?\\d*\\.\\d+)(?![-+0-9\\.])(\\/)(m)(i)(n)";
    public static final String WIDGETUISTYLE = "widgetuistyle";
    public static final String WSMS_STATIC_FOUR = "To avoid charges, turn data services off in device settings or use WiFi.";
    public static final String WSMS_STATIC_ONE = "To avoid charges, turn data services off in device settings or use WiFi.";
    /**
     * Contains <br> tags for its line breaks, so it reads correctly only where the text is
     * rendered as HTML.
     */
    public static final String WSMS_STATIC_THREE = "Global Data is unlimited.<br>WiFi is suggested where available.";
    public static final String WSMS_STATIC_TWO = "Global Data Overage= $25 per 100MB<br>For a full list of countries covered by your plan, visit www.carrier.example/globaldata.";
    public static final String YES = "Y";
}
