package com.dorrotro.android.client.appsdk;

import android.content.Context;

import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

/**
 * List of possible FIDO transaction result types. They may show similar or
 * different error information to the user, or be returned as a result of API
 * call. Several of them are mapped to an Outcome.
 * 
 */
public enum ResultType {

	/** Operation success. */
	SUCCESS 			(Outcome.SUCCESS, 						R.string.nnl_result_type_success),

	/** General failure. */
	FAILURE 			(Outcome.FAILURE, 						R.string.nnl_result_type_failure),

	/** Canceled by user. */
	CANCELED 			(Outcome.CANCELED, 						R.string.nnl_result_type_canceled),

	/** No match. */
	NO_MATCH 			(Outcome.NO_MATCH, 						R.string.nnl_result_type_no_match),

	/** Authenticator not installed. */
	NOT_INSTALLED 			(Outcome.NOT_INSTALLED, 					R.string.nnl_result_type_not_installed),

	/** Capabilities mismatch. */
	NOT_COMPATIBLE 			(Outcome.NOT_COMPATIBLE, 					R.string.nnl_result_type_failure),

	/** App not found. */
	APP_NOT_FOUND 			(Outcome.APP_NOT_FOUND, 					R.string.nnl_result_type_failure),

	/** Transaction entered contains content that is not accepted. */
	TRANSACTION_ERROR 		(Outcome.INVALID_TRANSACTION_CONTENT, 	R.string.nnl_result_type_failure),

	/** Authenticator is busy waiting for user action to end it's state. */
	WAIT_USER_ACTION 		(Outcome.WAIT_USER_ACTION, 			R.string.nnl_result_type_failure),

	/** Insecure transport. */
	INSECURE_TRANSPORT 		(Outcome.INSECURE_TRANSPORT, 				R.string.nnl_result_type_failure),

	/** Protocol error. */
	PROTOCOL_ERROR 			(Outcome.PROTOCOL_ERROR, 					R.string.nnl_result_type_failure),

	/** Requested resource has already been initialized for use */
	ALREADY_INITIALIZED 	(Outcome.ALREADY_INITIALIZED, 				R.string.nnl_result_type_failure),

	/** Key has disappeared permanently. */
	KEY_DISAPPEARED_PERMANENTLY 	(Outcome.KEY_DISAPPEARED_PERMANENTLY,     R.string.nnl_result_type_key_disappeared_permanently),

	/** Database entry has been damaged. */
	DATABASE_DAMAGED 				(Outcome.DATABASE_DAMAGED, 			 R.string.nnl_result_type_key_disappeared_permanently),

	/** The Authenticator denied access to the operation */
	AUTHENTICATOR_ACCESS_DENIED 	(Outcome.ACCESS_DENIED, 					R.string.nnl_result_type_failure),

	/** Transaction content is invalid. */
	INVALID_TRANSACTION_CONTENT 	(Outcome.INVALID_TRANSACTION_CONTENT, 	R.string.nnl_result_type_failure),

	/** User did not respond. */
	USER_NOT_RESPONSIVE 			(Outcome.USER_NOT_RESPONSIVE, 		R.string.nnl_result_type_user_not_responsive),

	/** Authenticator has insufficient resources to perform the task. */
	INSUFFICIENT_AUTHENTICATOR_RESOURCES(Outcome.INSUFFICIENT_AUTHENTICATOR_RESOURCES, R.string.nnl_result_type_failure),

	/** User is locked out after too many failed attempts. */
	USER_LOCKOUT 		(Outcome.USER_LOCKOUT, 		R.string.nnl_result_type_user_lockout),

	/** User is not enrolled. */
	USER_NOT_ENROLLED 	(Outcome.USER_NOT_ENROLLED, 		R.string.nnl_result_type_not_enrolled),

	/** Authenticator is not available. */
	AUTHENTICATOR_UNAVAILABLE 	(Outcome.AUTHENTICATOR_UNAVAILABLE, 		R.string.nnl_result_type_authenticator_unavailable),

	/** Invalid QR code. */
	INVALID_QR 				(null, 	R.string.nnl_result_type_invalid_qr),

	/** Server returned an unspecified error. It can not be interpreted by the client. */
	SERVER_ERROR 	(null, R.string.nnl_result_type_server_error),

	/** Connection to server was broken or can't be performed due to some issue */
	CONNECTION_ERROR 			(null, 	R.string.nnl_result_type_connection_error),

	/** User existence check failed on server. */
	SERVER_USER_NOT_FOUND 		(null, 	R.string.nnl_result_type_server_user_not_found),

	/** Registration not found on server. */
	SERVER_REG_NOT_FOUND 		(null, 	R.string.nnl_result_type_server_reg_not_found),

	/** User verification index mismatch on server. */
	SERVER_UVI_NOT_MATCH  		(null, 	R.string.nnl_result_type_server_uvi_not_match),

	/** Fallback Authenticator is selected. */
	FALLBACK ( Outcome.FALLBACK, 	R.string.nnl_result_type_fallback),

	/** Session has expired on server */
	BAD_SESSION 		(null, 	R.string.nnl_result_type_bad_session),

	/** Canceled by the System */
	SYSTEM_CANCELED 	(Outcome.SYSTEM_CANCELED,       R.string.nnl_result_type_system_canceled),

	/** Attestation not private. */
	ATTESTATION_NOT_PRIVATE (null, 	R.string.nnl_result_type_attestation_not_private),
	
	/** Constraint error. */
	CONSTRAINT_ERROR 		(null, 	R.string.nnl_result_type_constraint_err),
	
	/**
	 * Transaction cannot finish because of an invalid device state
	 */
	INVALID_STATE 		(null, 	R.string.nnl_result_type_invalid_state),
	
	/** encoding error */
	ENCODING_ERROR 		(null, 	R.string.nnl_result_type_encoding_error),
		
	/** Invalid server response */
	INVALID_SERVER_RESPONSE 		(null, 	R.string.nnl_result_type_invalid_server_response),
	
	/** Policy verification failed */
	SERVER_VERIFICATION_ERROR (null, 	R.string.nnl_result_type_policy_verification_failed),
	/**
	 * Order matters, because fromOutcome returns the first constant with a matching outcome.
	 * TRANSACTION_ERROR comes before INVALID_TRANSACTION_CONTENT, and a null outcome matches
	 * INVALID_QR.
	 */
	;

	/** The corresponding outcome */
	private final Outcome mOutcome;

	/** The message to display explaining the reason for the failure */
	private final int mMessageResourceId;

	/**
	 * Creates a {@link ResultType} instance.
	 * 
	 * @param outcome
	 *                The outcome
	 * @param resID
	 *                The message resource
	 */
	private ResultType(final Outcome outcome, int resID) {
		mOutcome = outcome;
		mMessageResourceId = resID;
	}

	/**
	 * Find corresponding result type.
	 * 
	 * @param outcome
	 *                The outcome
	 * @return the result, FAILURE if none matches
	 */
	static public ResultType fromOutcome(final Outcome outcome) {
		// Identity comparison works because Outcome values are compared as constants.
		for (final ResultType resultType : ResultType.values()) {
			if (resultType.getOutcome() == outcome) {
				return resultType;
			}
		}

		// Only reached when no constant has the given outcome.
		return ResultType.FAILURE;
	}

	/**
	 * Messages specific to authentication. Other cases fall through to getErrorMessage, so they
	 * can also be null.
	 */
	public String getAuthErrorMessage(Context context) {
		String message = "";
		switch (this) {

			case NO_MATCH:
			// A missing registration on the server is shown with the same text as a local
			// no-match.
			case SERVER_REG_NOT_FOUND:
				// UiConfig may override the text under this key; the resource id is the fallback.
				message = UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_auth_no_match", R.string.nnl_result_auth_no_match);
				break;

			case SERVER_USER_NOT_FOUND:
				message = UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_bad_credentials", R.string.nnl_result_bad_credentials);
				break;

			case KEY_DISAPPEARED_PERMANENTLY:
				message = UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_key_disappeared_permanently", R.string.nnl_result_key_disappeared_permanently);
				break;
			case DATABASE_DAMAGED:
				message = UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_database_damaged", R.string.nnl_result_database_damaged);
				break;

			default:
				message = getErrorMessage(context);
				break;
		}

		return message;
	}

	/**
	 * Returns associated error message when Registering
	 *
	 * @param context
	 * @return error message
	 */
	public String getRegErrorMessage(Context context) {
		String message = "";
		switch (this) {

			case NO_MATCH:
				message = UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_reg_no_match", R.string.nnl_result_reg_no_match);
				break;

			default:
				message = getErrorMessage(context);
				break;
		}

		return message;
	}

	/**
	 * Returns general error message.
	 * 
	 * @param context 
	 * @return It returns null if result type is cancelled, success or fallback.
	 */
	public String getErrorMessage(Context context) {

		String message = "";
		switch (this){

			// Null means there is no error to show; callers must check for null before displaying.
			case SYSTEM_CANCELED:
			case CANCELED:
			case SUCCESS:
			case FALLBACK: 
				message = null; 
				break;

			case CONNECTION_ERROR:
				message = UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_connection", R.string.nnl_result_connection);
				break;

			case BAD_SESSION:
				message = UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_session_expired", R.string.nnl_result_session_expired);
				break;

			case USER_LOCKOUT:
				message = UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_wrong_attempts", R.string.nnl_result_wrong_attempts);
				break;

			case USER_NOT_ENROLLED:
				message = UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_not_enrolled", R.string.nnl_result_not_enrolled);
				break;
			
			case AUTHENTICATOR_UNAVAILABLE:
				message = UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_authenticator_unavailable", R.string.nnl_result_authenticator_unavailable);
				break;
			
			case USER_NOT_RESPONSIVE:
				message = UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_user_not_responsive", R.string.nnl_result_type_user_not_responsive);
				break;
			case SERVER_VERIFICATION_ERROR:
				message = UiConfig.getText(context, UIConfigTags.GLOBAL_LEVEL, "error_policy_verification_failed", R.string.nnl_result_type_policy_verification_failed);
				break;
			// Any case not listed here, including failures that have their own resource strings,
			// gets the generic default text.
			default:
				message = UiConfig.getText(context,UIConfigTags.GLOBAL_LEVEL, "error_default", R.string.nnl_result_default);
				break;
		}

		return message;
	}

	/**
	 * Gets the associated message
	 * 
	 * @return the message
	 */
	public String getMessage(Context context) {		
		// Uses the constant's resource directly, without any UiConfig override, unlike the error
		// message methods.
		return context.getResources().getString(mMessageResourceId);
	}

	/**
	 * Gets the outcome.
	 * 
	 * @return the outcome
	 */
	public Outcome getOutcome() {
		return mOutcome;
	}

}
