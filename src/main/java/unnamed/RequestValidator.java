/*
 * Checks an incoming provisioning request against the device it runs on and against per-type field
 * rules. validate() runs the stages in a fixed order: a null check, then the application name and
 * version, then a vendor, model and version match against buildInfo, then resolution of one SIM
 * from deviceIdentities, and last the check for the concrete request subtype. Each stage stops at
 * its first problem by calling fail(), which stores errorCode and an ErrorResponse in shared
 * fields and returns false, so the first failing stage ends validate(). After a call, callers read
 * getErrorCode(), getErrorResponse() and getMatchedSim() for the outcome.
 */
package unnamed;

import com.symelio.entitlement.data.AcquireConfigurationRequest;
import com.symelio.entitlement.data.CheckEligibilityRequest;
import com.symelio.entitlement.data.ErrorResponse;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums;
import com.symelio.entitlement.data.EuiccProvisioningServiceRequest;
import com.symelio.entitlement.data.ManageSubscriptionRequest;
import com.pelvatix.eps.util.EpsLog;

import java.util.List;
import java.util.Objects;

/**
 * Performs validations of requests in terms of field values.
 */
public class RequestValidator {

    /**
     * May be null here; validate() reports a null request instead of the constructor rejecting it.
     */
    public final EuiccProvisioningServiceRequest request;
    /**
     * Source of the expected vendor, model and release that the request must repeat exactly.
     */
    public final DeviceInfo2 buildInfo;
    /**
     * Must hold at least one SIM for validateIdentity() to pass; its sims list is scanned to
     * resolve matchedSim.
     */
    public final DeviceIdentities deviceIdentities;
    /**
     * Null after a successful validate(); set by fail() to a response carrying only a result code.
     */
    public ErrorResponse errorResponse;
    /**
     * Reset to general at the start of validate() and overwritten with the failing check's type.
     */
    public ErrorResult.ErrorType errorCode;

    /**
     * This is the SIM that matches the {@link #request} from the client.
     */
    public DeviceIdentities.SimIdentity matchedSim = null;

    /**
     *
     * @param request The request JSON.
     * @param currentDeviceIdens The pre-fetched device identities.
     */
    public RequestValidator(EuiccProvisioningServiceRequest request, DeviceIdentities currentDeviceIdens, DeviceInfo2 buildInfo) {
        // Fields are assigned before the null checks, but the object is never returned when either
        // check throws; only the request may be null.
        this.request = request;
        this.deviceIdentities = currentDeviceIdens;
        this.buildInfo = buildInfo;

        if (currentDeviceIdens == null) {
            throw new IllegalArgumentException("currentDeviceIdens cannot be null");
        } else if(buildInfo == null) {
            throw new IllegalArgumentException("buildInfo cannot be null");
        }
    }

    /**
     * Called by validate() only when request is an AcquireConfigurationRequest, so the cast holds
     * there. A missing companion id is checked before its format so the two cases log different
     * messages.
     */
    public final boolean validateAcquireConfiguration() {

        AcquireConfigurationRequest acquireConfigurationRequest = (AcquireConfigurationRequest)request;

        if (ByteUtils.isNullOrEmpty(acquireConfigurationRequest.companionTerminalId)) {
            fail(EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER, ErrorResult.ErrorType.invalid_request,
                 "companion_terminal_id is required by VZW");
            return false;
        }

        if (!IdentifierMatcher.isValidImei(acquireConfigurationRequest.companionTerminalId)) {
            fail(EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER, ErrorResult.ErrorType.invalid_request,
                 "companion terminal id '" + acquireConfigurationRequest.companionTerminalId + "' is not a valid IMEI");
            return false;
        }

        return true;
    }

    /**
     * The application name must be exactly "CompanionDevice" and the version exactly 1; calling
     * equals on the literal lets a null application fail instead of throwing. The closing quote of
     * each message is added in the fail() call.
     */
    public final boolean validateApplication() {
        EuiccProvisioningServiceEnums.ResultStatus resultStatus;
        ErrorResult.ErrorType errorCode;
        String errorMsg;

        if (!"CompanionDevice".equals(this.request.application)) {
            resultStatus = EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER;
            errorCode = ErrorResult.ErrorType.invalid_request;
            errorMsg = "invalid application '" + this.request.application;
            return fail(resultStatus, errorCode, errorMsg + "'");
        }

        if (1 != this.request.version) {
            resultStatus = EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER;
            errorCode = ErrorResult.ErrorType.invalid_request;
            errorMsg = "unsupported version '" + this.request.version;
            return fail(resultStatus, errorCode, errorMsg + "'");
        }

        return true;
    }

    /**
     * Reached only for a CheckEligibilityRequest. Checks run IMEI format, then model, then vendor;
     * the first failure is the one recorded, and model or vendor count as missing when null or
     * empty.
     */
    public final boolean validateCheckEligibility() {

        CheckEligibilityRequest checkEligibilityRequest = (CheckEligibilityRequest)request;

        if (!IdentifierMatcher.isValidImei(checkEligibilityRequest.companionTerminalId)) {
            return fail(
                    EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                    ErrorResult.ErrorType.invalid_request,
                    "companion terminal id '" + checkEligibilityRequest.companionTerminalId + "' is not legal IMEI");
        }

        if (ByteUtils.isNullOrEmpty(checkEligibilityRequest.companionTerminalModel)) {
            return fail(
                    EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                    ErrorResult.ErrorType.invalid_request,
                    "missing required param: companion terminal model");
        }

        if (ByteUtils.isNullOrEmpty(checkEligibilityRequest.companionTerminalVendor)) {
            return fail(
                    EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                    ErrorResult.ErrorType.invalid_request,
                    "missing required param: companion terminal vendor");
        }

        return true;
    }

    /**
     * Resolves which SIM the request refers to, then checks that SIM's identifiers. A slot index
     * takes priority; otherwise terminalId and subscriptionId must both be given and match one
     * SIM; with neither given, the device must report at most one SIM and the first is used.
     * Problems with client input yield INVALID_PARAMETER, while missing or malformed values
     * reported by the terminal yield GENERAL_ERROR with identity_err.
     */
    public final boolean validateIdentity() {
        EuiccProvisioningServiceEnums.ResultStatus resultStatus = null;

        // must have at least one SIM info
        if (deviceIdentities.sims.isEmpty()) {
            resultStatus = EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR;
            return fail(resultStatus, ErrorResult.ErrorType.identity_err, "device identities not available from terminal");
        }

        //
        // User supplied slot-id
        //
        if (request.terminalSimSlotIndex != null) {
            // A slot of 0 is allowed; only negative indexes are rejected before the lookup.
            if (request.terminalSimSlotIndex < 0) {
                resultStatus = EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER;
                return fail(resultStatus, ErrorResult.ErrorType.invalid_request, "slot-id invalid");
            }

            // user supplied subscription-id and terminal-id are checked but not used here
            ByteUtils.isNullOrEmpty(request.subscriptionId);
            ByteUtils.isNullOrEmpty(request.terminalId);

            // lookup SIM for the given slot-id
            for (DeviceIdentities.SimIdentity sim : (List<DeviceIdentities.SimIdentity>) deviceIdentities.sims) {
                if (sim.slotIndex == request.terminalSimSlotIndex) {
                    matchedSim = sim;
                    break;
                }
            }
            // No SIM reported for that slot, e.g. slot 2 requested on a device listing only slots
            // 0 and 1.
            if (null == matchedSim) {
                resultStatus = EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER;
                return fail(resultStatus, ErrorResult.ErrorType.identity_mismatch, "no valid SIM for slot-id: " + request.terminalSimSlotIndex);
            }
        }
        else if (!ByteUtils.isNullOrEmpty(request.terminalId) && !ByteUtils.isNullOrEmpty(request.subscriptionId)) {
            // Both IMEI and IMSI must match on the same SIM; a SIM matching only one of them is
            // skipped. Objects.equals keeps null SIM fields from throwing.
            for (DeviceIdentities.SimIdentity sim : (List<DeviceIdentities.SimIdentity>) deviceIdentities.sims) {
                if (Objects.equals(sim.imei, request.terminalId) && Objects.equals(sim.imsi, request.subscriptionId)) {
                    matchedSim = sim;
                    break;
                }
            }
            if (null == matchedSim) {
                resultStatus = EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER;
                return fail(resultStatus, ErrorResult.ErrorType.identity_mismatch, "unknown terminalId/subscriptionId from client");
            }
        } else {
            // Exactly one of the pair was given, which cannot identify a SIM.
            if (!ByteUtils.isNullOrEmpty(request.terminalId) || !ByteUtils.isNullOrEmpty(request.subscriptionId)) {
                resultStatus = EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER;
                return fail(resultStatus, ErrorResult.ErrorType.invalid_request, "terminal_id supplied w/o subscription_id or vice-versa");
            } else {
                // If the device has more than one SIM, then the application is obliged to select one
                if (deviceIdentities.simCount > 1) {
                    resultStatus = EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER;
                    return fail(resultStatus, ErrorResult.ErrorType.invalid_request,
                                "terminal_id and subscription_id or slot_id must be specified for multi-sim devices");
                } else {
                    // The empty check at the top guarantees sims has an entry here, so get(0)
                    // stays in range.
                    matchedSim = (DeviceIdentities.SimIdentity) deviceIdentities.sims.get(0);
                }
            }
        }

        // Reached with a null matchedSim only when the first entry of sims is itself null, since
        // the other branches already return on a failed lookup.
        if (null == matchedSim) {
            resultStatus = EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR;
            return fail(resultStatus, ErrorResult.ErrorType.identity_err, "unable to resolve SIM");
        }

        // From here the resolved SIM's own data is checked, presence then format, for IMEI, IMSI
        // and ICCID in that order.
        if (ByteUtils.isNullOrEmpty(matchedSim.imei)) {
            resultStatus = EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR;
            return fail(resultStatus, ErrorResult.ErrorType.identity_err, "terminal id (IMEI) not available from terminal");
        }

        if (!IdentifierMatcher.isValidImei(matchedSim.imei)) {
            return fail(
                    EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR,
                    ErrorResult.ErrorType.identity_err,
                    "terminal id (IMEI) not valid from terminal");
        }

        if (ByteUtils.isNullOrEmpty(matchedSim.imsi)) {
            return fail(
                    EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR,
                    ErrorResult.ErrorType.identity_err,
                    "subscription id (IMSI) is not available from terminal");
        }

        if (!IdentifierMatcher.isValidImsi(matchedSim.imsi)) {
            return fail(
                    EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR,
                    ErrorResult.ErrorType.identity_err,
                    "subscription id (IMSI) is not valid from terminal");
        }

        if (ByteUtils.isNullOrEmpty(matchedSim.iccid)) {
            return fail(
                    EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR,
                    ErrorResult.ErrorType.identity_err,
                    "ICCID is not available from terminal");
        }

        if (!IdentifierMatcher.isValidIccid(matchedSim.iccid)) {
            return fail(
                    EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR,
                    ErrorResult.ErrorType.identity_err,
                    "ICCID is not valid from terminal");
        }

        // The MDN gets only a format check, with no separate emptiness test.
        if (!IdentifierMatcher.isValidPhoneNumber(matchedSim.mdn)) {
            return fail(
                    EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR,
                    ErrorResult.ErrorType.identity_err,
                    "MDN is not available from terminal");
        }

        return true;
    }

    /**
     * The request's vendor, model and version must equal the build's manufacturer, model and
     * release exactly, case included; Objects.equals treats two nulls as equal, so a null on both
     * sides passes.
     */
    public final boolean validateDeviceInfo2() {

        if (!Objects.equals(buildInfo.getManufacturer(), request.terminalVendor)) {
            return fail(
                    EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                    ErrorResult.ErrorType.invalid_request,
                    "vendor mismatch. expected:'" + buildInfo.getManufacturer() + "' received':" + request.terminalVendor + "'");
        }

        if (!Objects.equals(buildInfo.getModel(), request.terminalModel)) {
            return fail(
                    EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                    ErrorResult.ErrorType.invalid_request,
                    "model mismatch. expected:'" + buildInfo.getModel() + "' received':" + request.terminalModel + "'");
        }

        if (!Objects.equals(buildInfo.release, request.terminalVersion)) {
            return fail(
                    EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                    ErrorResult.ErrorType.invalid_request,
                    "version mismatch. expected:'" + buildInfo.release + "' received':" + request.terminalVersion + "'");
        }

        return true;
    }

    /**
     * Reached only for a ManageSubscriptionRequest. Only SUBSCRIBE is accepted, reported as
     * INVALID_OPERATION rather than INVALID_PARAMETER; the other checks cover the companion IMEI,
     * ICCIDs, EID, model, vendor and service name in that order.
     */
    public final boolean validateManageSubscription() {

        ManageSubscriptionRequest manageSubscriptionRequest = (ManageSubscriptionRequest)request;

        if (manageSubscriptionRequest.operationType != EuiccProvisioningServiceEnums.OperationType.SUBSCRIBE) {
            // The message prints the enum and its value, guarding getValue() against a null
            // operation type, which also fails the SUBSCRIBE test.
            return fail(EuiccProvisioningServiceEnums.ResultStatus.INVALID_OPERATION,
                        ErrorResult.ErrorType.invalid_request,
                        "unsupported operation type: " + manageSubscriptionRequest.operationType + " ("
                                + (manageSubscriptionRequest.operationType == null ? null : manageSubscriptionRequest.operationType.getValue()) + ")");
        }

        if (!IdentifierMatcher.isValidImei(manageSubscriptionRequest.companionTerminalId)) {
            return fail(EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                        ErrorResult.ErrorType.invalid_request,
                        "companion terminal id '" + manageSubscriptionRequest.companionTerminalId + "' is not valid IMEI");
        }

        // The ICCID list is optional: null or empty passes, otherwise every entry must be a valid
        // ICCID and the first bad one is reported.
        if (manageSubscriptionRequest.companionIccids != null) {
            for (String iccid : manageSubscriptionRequest.companionIccids) {

                if (!IdentifierMatcher.isValidIccid(iccid)) {
                    return fail(EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                                ErrorResult.ErrorType.invalid_request,
                                "invalid companion ICCID: '" + iccid + "'");
                }
            }
        }

        if (!IdentifierMatcher.isValidEid(manageSubscriptionRequest.eid)) {
            return fail(EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                        ErrorResult.ErrorType.invalid_request,
                        "invalid EID '" + manageSubscriptionRequest.eid + "'");
        }

        if (ByteUtils.isNullOrEmpty(manageSubscriptionRequest.companionTerminalModel)) {
            return fail(EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                        ErrorResult.ErrorType.invalid_request,
                        "missing required param: companion terminal model");
        }

        if (ByteUtils.isNullOrEmpty(manageSubscriptionRequest.companionTerminalVendor)) {
            return fail(EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                        ErrorResult.ErrorType.invalid_request,
                        "missing required param: companion terminal vendor");
        }

        // The parsed service type is discarded; the call matters only because an
        // IllegalArgumentException marks the service name as illegal.
        try {
            ServiceNameValidator.parseServiceType(manageSubscriptionRequest.companionDeviceService);
        } catch (IllegalArgumentException e) {
            return fail(EuiccProvisioningServiceEnums.ResultStatus.INVALID_PARAMETER,
                        ErrorResult.ErrorType.invalid_request,
                        "illegal companion device service '" + manageSubscriptionRequest.companionDeviceService + "'");
        }

        return true;
    }

    public ErrorResult.ErrorType getErrorCode() {
        return errorCode;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    /**
     * Null until validateIdentity() resolves a SIM; stays set even when later checks on that SIM
     * fail.
     */
    public DeviceIdentities.SimIdentity getMatchedSim() {
        return matchedSim;
    }

    /**
     * Always returns false so checks can end with return fail(...). The detail text goes only to
     * the debug trace; the stored response keeps the result code with a null message. Each call
     * replaces the stored error, but callers return right after, so the first failure is what
     * remains.
     */
    public final boolean fail(EuiccProvisioningServiceEnums.ResultStatus resultCode, ErrorResult.ErrorType errorCode, String msg) {

        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.resultCode = resultCode;
        errorResponse.message = null;

        EpsLog.debugTrace("", "validation error: " + msg);
        this.errorCode = errorCode;
        this.errorResponse = errorResponse;

        return false;
    }

    /**
     * Clears the previous error before running, so errorResponse stays null after a fully
     * successful run. The common checks run before the type dispatch, so a request of an unknown
     * subtype throws IllegalStateException only after passing them, rather than failing through
     * fail().
     */
    public boolean validate() {

        errorResponse = null;
        errorCode = ErrorResult.ErrorType.general;

        if (request == null) {
            // errorCode still holds general here, so that becomes the reported type.
            return fail(EuiccProvisioningServiceEnums.ResultStatus.GENERAL_ERROR, errorCode, "request is null");
        }

        if (!validateApplication()) {
            return false;
        }

        if (!validateDeviceInfo2()) {
            return false;
        }

        if (!validateIdentity()) {
            return false;
        }

        boolean success;
        if (request instanceof CheckEligibilityRequest) {
            success = validateCheckEligibility();
        } else if (request instanceof AcquireConfigurationRequest) {
            success = validateAcquireConfiguration();
        } else if (request instanceof ManageSubscriptionRequest) {
            success = validateManageSubscription();
        } else {
            throw new IllegalStateException("unexpected request type: " + request.getClass().getName());
        }

        return success;
    }
}
