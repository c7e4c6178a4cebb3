/*
 * Translates between companion-device provisioning requests and SPC action requests and results. A
 * caller first uses buildSpcRequest to turn a CheckEligibility, AcquireConfiguration or
 * ManageSubscription request into SPC actions. Once SPC answers, buildResponse validates the
 * result and pairs each action request with its result by id. It then looks up the entitlement,
 * SIM-status and sign-up results by their class and hands them to the builder for that request
 * type. The two entitlement names and the paired-device list decide which companion service types
 * are eligible. Every failure becomes an ErrorResponse with a result code instead of an exception,
 * except for the conversion helpers that throw.
 */
package unnamed;

import com.symelio.entitlement.data.AcquireConfigurationRequest;
import com.symelio.entitlement.data.AcquireConfigurationResponse;
import com.symelio.entitlement.data.CheckEligibilityRequest;
import com.symelio.entitlement.data.CheckEligibilityResponse;
import com.symelio.entitlement.data.CompanionConfiguration;
import com.symelio.entitlement.data.DownloadInfo;
import com.symelio.entitlement.data.ErrorResponse;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.CallForwardStatus;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.CompanionAppEligibility;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.CompanionFeatureStatus;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.CompanionServiceStatus;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.CompanionServiceType;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.ResultStatus;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.SubscriptionResult;
import com.symelio.entitlement.data.EuiccProvisioningServiceRequest;
import com.symelio.entitlement.data.EuiccProvisioningServiceResponse;
import com.symelio.entitlement.data.ManageSubscriptionRequest;
import com.symelio.entitlement.data.ManageSubscriptionResponse;
import com.pelvatix.eps.util.EpsLog;
import com.pelvatix.mips.eap.data.SpcActionRequest;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcAssociatedSubscriptionType;
import com.pelvatix.mips.eap.data.SpcDevicePairingResult;
import com.pelvatix.mips.eap.data.SpcEntitlementsActionRequest;
import com.pelvatix.mips.eap.data.SpcEntitlementsActionResult;
import com.pelvatix.mips.eap.data.SpcQuerySimSignUpActionRequest;
import com.pelvatix.mips.eap.data.SpcQuerySimSignUpActionResult;
import com.pelvatix.mips.eap.data.SpcQuerySimStatusActionRequest;
import com.pelvatix.mips.eap.data.SpcQuerySimStatusActionResult;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpcResponseMapper {

    /**
     * Entitlement names requested from SPC in every request; hasSharedNumberEntitlement and
     * hasDiffNumberEntitlement test for these same two strings.
     */
    public static final String[] ENTITLEMENT_NAMES = new String[] {
            "Multi-SIM",
            "sa-watch"
    };


    /**
     * Both association types, so an AcquireConfiguration status query returns pairings of either
     * service type.
     */
    public static final EnumSet<SpcAssociatedSubscriptionType> NUMBER_SHARING_TYPES = EnumSet.of(
            SpcAssociatedSubscriptionType.DiffNumber,
            SpcAssociatedSubscriptionType.SharedNumber);



    /**
     * Pairs each request action with the first result whose request id equals the action's id. A
     * null request, a null response or null arrays give an empty map. Actions with no matching
     * result are left out, so lookups on the map can miss.
     */
    public static Map<SpcActionRequest, SpcActionResult> mapRequestsToResults(SpcRequest request, SpcResult response) {
        /*
         * Map Request->Response by action id
         */
        final Map<SpcActionRequest, SpcActionResult> reqMap = new HashMap<>();
        // A missing action array becomes an empty array, so the loops below simply do nothing.
        final SpcActionRequest[] reqArr = (
                request != null && request.getRequestActions()!= null
                ? request.getRequestActions()
                : new SpcActionRequest[0]);
        final SpcActionResult[] resArr = (
                response != null && response.getActionResults() != null
                ? response.getActionResults()
                : new SpcActionResult[0]);
        // Nested scan, cost is actions times results. The break keeps only the first result for
        // each action id.
        for (final SpcActionRequest curReq : reqArr) {
            for (final SpcActionResult curRes : resArr) {
                if (curReq.getActionId() == curRes.getRequestId()) {
                    reqMap.put(curReq,curRes);
                    break;
                }
            }
        }
        return reqMap;
    }

    /**
     * Lazily created shared instance; the class keeps no other state, so sharing it is harmless.
     */
    public static SpcResponseMapper instance = null;

    /**
     * Creation and the read both happen under the class lock, so concurrent first calls still end
     * up with one instance.
     */
    public static SpcResponseMapper getInstance() {
        synchronized (SpcResponseMapper.class) {
            if (instance == null) {
                instance = new SpcResponseMapper();
            }
            return instance;
        }
    }

    /**
     * Null entitlement results count as not entitled, so callers may pass a missing SPC result
     * directly.
     */
    public boolean hasSharedNumberEntitlement(SpcEntitlementsActionResult spcEntitlVals) {
        return (spcEntitlVals != null)
                && spcEntitlVals.hasEntitlement("Multi-SIM");
    }

    public boolean hasDiffNumberEntitlement(SpcEntitlementsActionResult spcEntitlVals) {
        return (spcEntitlVals != null)
                && spcEntitlVals.hasEntitlement("sa-watch");
    }

    /**
     * Eligibility depends only on entitlements. For example, holding only the second name gives
     * ENABLED with {DiffNumber}. Holding neither gives DISABLED with a null service set. The
     * not-enabled URL fields stay null in both cases.
     */
    public EuiccProvisioningServiceResponse buildCheckEligibilityResponse(
            SpcEntitlementsActionResult spcEntitlVals) {
        if (spcEntitlVals == null) {
            return serviceError(ResultStatus.GENERAL_ERROR,
                    "internal error. missing entitlement response from SPC");
        }
        final CheckEligibilityResponse response = new CheckEligibilityResponse();
        response.resultCode = ResultStatus.SUCCESS;

        {
            final EnumSet<CompanionServiceType> enabledServiceTypes
                    = EnumSet.noneOf(CompanionServiceType.class);

            if (hasSharedNumberEntitlement(spcEntitlVals)) {
                enabledServiceTypes.add(CompanionServiceType.SharedNumber);
            }

            if (hasDiffNumberEntitlement(spcEntitlVals)) {
                enabledServiceTypes.add(CompanionServiceType.DiffNumber);
            }
            // An empty set is never sent; without entitlements the service field is null instead.
            if (!enabledServiceTypes.isEmpty()) {
                response.eligibility = CompanionAppEligibility.ENABLED;
                response.companionDeviceServices = enabledServiceTypes;
                response.notEnabledUrlContentType = null;
                response.notEnabledUrlData = null;
                response.notEnabledUrl = null;
            } else { /* no entitlements */
                response.eligibility = CompanionAppEligibility.DISABLED;
                response.companionDeviceServices = null;
                response.notEnabledUrl = null;
                response.notEnabledUrlData = null;
                response.notEnabledUrlContentType = null;
            }
        }
        return response;
    }

    /**
     * Returns one CompanionConfiguration per eligible pairing of the companion IMEI. A missing
     * entitlement result is not an error here. It leads to the "not eligible" response below.
     */
    public EuiccProvisioningServiceResponse buildAcquireConfigResponse(
            String companionTerminalId,
            SpcEntitlementsActionResult spcEntitlVals,
            SpcQuerySimStatusActionResult spcSimStatus) {
        if (spcSimStatus == null) {
            return serviceError(ResultStatus.GENERAL_ERROR,
                    "internal error: status spc response is null");
        }
        final Set<SpcDevicePairingResult.CompanionServiceType> validServiceTypes
            = new HashSet<>(2);
        if (hasSharedNumberEntitlement(spcEntitlVals)) {
            validServiceTypes.add(SpcDevicePairingResult.CompanionServiceType.SharedNumber);
        }
        if (hasDiffNumberEntitlement(spcEntitlVals)) {
            validServiceTypes.add(SpcDevicePairingResult.CompanionServiceType.DiffNumber);
        }
        // The subscriber must hold at least one entitlement before any pairing is examined.
        if (validServiceTypes.isEmpty()) {
            return serviceError(ResultStatus.GENERAL_ERROR, "subscriber is not eligible");
        }
        // A null service type asks for all types, giving at most one pairing per SPC service type.
        final List<SpcDevicePairingResult> pairings = findPairings(companionTerminalId, null,
                spcSimStatus);
        final List<CompanionConfiguration> configs = new ArrayList<>(pairings.size());
        for (SpcDevicePairingResult spcPairing : pairings) {
            // Pairings exist for types the subscriber is no longer entitled to; these are logged
            // and dropped, not reported as errors.
            if (!validServiceTypes.contains(spcPairing.getServiceType())) {
                EpsLog.debugTrace("", "buildAcquireConfigResponse: "
                        + "filtering pairing with ineligible service type:"
                        + spcPairing.getServiceType());
                continue;
            }
            try {
                configs.add(buildCompanionConfiguration(spcPairing));
            } catch (IllegalArgumentException e) {
                EpsLog.debugErrorWithThrowable("", "buildAcquireConfigResponse - error constructing companion "
                        + "config from SPC pairing response", e);
                // A single unconvertible pairing fails the whole response instead of returning a
                // partial list.
                return serviceError(ResultStatus.GENERAL_ERROR, e.getMessage());
            }
        }
        final AcquireConfigurationResponse response = new AcquireConfigurationResponse();
        response.resultCode = ResultStatus.SUCCESS;
        // No eligible pairings gives a null array, not an empty one.
        response.companionConfigurations = !configs.isEmpty()
                ? configs.toArray(new CompanionConfiguration[0]) : null;
        return response;
    }

    /**
     * Returns null when the result is usable, otherwise the first problem found. Authentication is
     * checked before any action status.
     */
    public ErrorResponse checkSpcResult(SpcResult spcResult) {
        if (spcResult == null) {
            return serviceError(ResultStatus.GENERAL_ERROR, "NULL SPC response");
        }
        if (!spcResult.isAuthSuccess()) {
            return serviceError(ResultStatus.GENERAL_ERROR,
                    "SPC Authentication failed (" + spcResult.getAuthStatusCodeInt() + ")");
        }
        // Stops at the first failed action; its request id and status code go into the error
        // message.
        for (final SpcActionResult statusRes : spcResult.getActionResults()) {
            if (!statusRes.isSuccess()) {
                return serviceError(ResultStatus.GENERAL_ERROR,
                        "SPC action " + statusRes.getRequestId() + " returned error ("
                                + statusRes.getStatusCodeInt() + ")");
            }
        }
        return null;
    }


    /**
     * Finds a result by runtime class. If several results share a class, the map's iteration order
     * decides which one is returned. A null return means none of that type.
     */
    public static <T extends SpcActionResult>
    T findResultOfType(Map<SpcActionRequest, SpcActionResult> requestMap, Class<T> type) {
        for (SpcActionResult spcRet : requestMap.values()) {
            if (type.isInstance(spcRet)) {
                return type.cast(spcRet);
            }
        }
        return null;
    }

    /**
     * Entry point after SPC replies. Validates, correlates and extracts the three known result
     * kinds, then dispatches on the request's runtime type.
     */
    public EuiccProvisioningServiceResponse buildResponse(EuiccProvisioningServiceRequest request,
    DeviceIdentities.SimIdentity simInfo,
    ServiceNameValidator.AltSmdpConfig customSmdp,
    SpcRequest spcRequest,
    SpcResult spcResponse) {
        // Any authentication or action failure ends processing before the per-type builders run.
        final ErrorResponse error = checkSpcResult(spcResponse);
        if (error != null) {
            return error; // Return error immediately for any errors
        }

        final Map<SpcActionRequest, SpcActionResult>
                spcReqMap = mapRequestsToResults(spcRequest, spcResponse);

        // Each lookup may yield null when that action was not part of the request. The builders
        // check for the results they require.
        final SpcEntitlementsActionResult spcEntitlVals
                = findResultOfType(spcReqMap, SpcEntitlementsActionResult.class);
        final SpcQuerySimStatusActionResult spcSimStatus
                = findResultOfType(spcReqMap, SpcQuerySimStatusActionResult.class);
        final SpcQuerySimSignUpActionResult spcSubscribe
                = findResultOfType(spcReqMap, SpcQuerySimSignUpActionResult.class);

        if (request instanceof CheckEligibilityRequest) {
            return buildCheckEligibilityResponse(spcEntitlVals);
        } else if (request instanceof AcquireConfigurationRequest) {
            final AcquireConfigurationRequest acReq = (AcquireConfigurationRequest) request;
            return buildAcquireConfigResponse(acReq.companionTerminalId, spcEntitlVals, spcSimStatus);
        } else if (request instanceof ManageSubscriptionRequest) {
            final ManageSubscriptionRequest msReq = (ManageSubscriptionRequest) request;
            // SUBSCRIBE is the only manage operation handled. Every other operation type returns
            // INVALID_OPERATION, and its numeric value is put into the message.
            switch (msReq.operationType) {
                case SUBSCRIBE:
                    return buildManageSubscriptionResponse(msReq, spcEntitlVals, spcSimStatus,
                            spcSubscribe, simInfo, customSmdp);
                default: /* error */
                    return invalidOperationError(ResultStatus.INVALID_OPERATION,
                            "unsupported operation type: " + msReq.operationType + " ("
                                    + msReq.operationType.getValue() + ")");
            }
        }
        // Reached for any request type outside the three handled ones.
        return serviceError(ResultStatus.GENERAL_ERROR, "unexpected request type: "
                + request.getClass().getName());
    }

    /**
     * Returns the one pairing for a specific service type, or null if there is none.
     */
    public SpcDevicePairingResult findSinglePairing(String companionTerminalId,
                                             CompanionServiceType serviceType,
                                             SpcQuerySimStatusActionResult spcSimStatus) {
        // Omit is rejected because findPairings treats it as a wildcard. A null type passes this
        // check but is also a wildcard, so it can produce several matches and the exception below.
        if (serviceType == CompanionServiceType.Omit) {
            throw new IllegalArgumentException("invalid companion-service-type for "
                    + "single-match (" + serviceType + ")");
        }
        final List<SpcDevicePairingResult> pairings
                = findPairings(companionTerminalId, serviceType, spcSimStatus);
        if (pairings.isEmpty()) {
            return null;
        } else if (pairings.size() != 1) {
            throw new IllegalStateException("unexpected pairing count (" + pairings.size()
                    + ") for svc-type " + companionTerminalId);
        }
        return pairings.get(0);
    }

    /**
     * Filters the reported paired devices for a companion IMEI. Entries with no ICCID are skipped.
     * A null or Omit service type matches every type. Only the first pairing per SPC service type
     * is kept. Example: same-IMEI pairings A(SharedNumber), B(SharedNumber), C(DiffNumber), all
     * with ICCIDs and a null type, give [A, C].
     */
    public List<SpcDevicePairingResult> findPairings(final String companionTerminalId,
                                                     CompanionServiceType serviceType,
                                                     SpcQuerySimStatusActionResult spcSimStatus) {
        final SpcDevicePairingResult pairingResults[] = spcSimStatus != null
                ? spcSimStatus.getDevicesPaired() : null;
        if (pairingResults == null) {
            return Collections.emptyList();
        }
        // With no terminal id nothing can match, so the result is empty rather than all pairings.
        if (companionTerminalId == null) {
            return Collections.emptyList();
        }
        final List<SpcDevicePairingResult> matches = new ArrayList<>(2);
        for (SpcDevicePairingResult curPairing : pairingResults) {
            EpsLog.debugNotice("", "getSpcPairingResult - evaluating pairing :"
                    + curPairing.getImei() + "' (svc-type:"
                    + curPairing.getServiceType() + ", status:"
                    + curPairing.getActivationStatus() + ")");
            // IMEI comparison is delegated to ServiceNameValidator.imeiMatches, not done by string
            // equality here.
            if (!ServiceNameValidator.imeiMatches(companionTerminalId, curPairing.getImei())) {
                continue; // skip imei mismatch
            } else if (curPairing.getIccid() == null || curPairing.getIccid().isEmpty()) {
                continue; // skip pairings without an ICCID
            }
            // Conversion runs even in wildcard mode, so a pairing with an unsupported SPC service
            // type throws IllegalArgumentException out of this method.
            final CompanionServiceType curSvcType = toServiceType(curPairing.getServiceType());
            // Empty branch on purpose: in wildcard mode the type filter is skipped.
            if (serviceType == null || serviceType == CompanionServiceType.Omit) {
                // continue
            } else if (curSvcType != serviceType) {
                continue; // skip svc-type mismatch
            }
            // Duplicates are judged by SPC service type alone, so a later pairing with a different
            // ICCID but the same type is ignored.
            boolean isDuplicate = false;
            for (SpcDevicePairingResult curMatch : matches) {
                if (curMatch.getServiceType() == curPairing.getServiceType()) {
                    EpsLog.debugTrace("", "getSpcPairingResult - ignoring duplicate pairing"
                            + " for companion IMEI '" + companionTerminalId
                            + "' w/ service type: " + curPairing.getServiceType() + "'");
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate) {
                matches.add(curPairing);
            }
        }
        return matches;
    }

    /**
     * Handles SUBSCRIBE. The companion's activation status chooses between sending the user to a
     * sign-up page and giving the profile download details. Both the status and the sign-up SPC
     * results are required.
     */
    public EuiccProvisioningServiceResponse buildManageSubscriptionResponse(
            ManageSubscriptionRequest request,
            SpcEntitlementsActionResult spcEntitlements,
            SpcQuerySimStatusActionResult spcSimStatus,
            SpcQuerySimSignUpActionResult spcSimSignupUrl,
            DeviceIdentities.SimIdentity simInfo,
            ServiceNameValidator.AltSmdpConfig customSmdp) {
        if (spcSimStatus == null) {
            return serviceError(ResultStatus.GENERAL_ERROR,
                    "internal error: status spc response is null");
        } else if (spcSimSignupUrl == null) {
            return serviceError(ResultStatus.GENERAL_ERROR,
                    "internal error: signup spc response is null");
        }
        final CompanionServiceType reqType = ServiceNameValidator.parseServiceType(request.companionDeviceService);
        // Only an entitlement for the requested type is checked. Other parsed types pass here, and
        // Omit then makes findSinglePairing throw.
        if (reqType == CompanionServiceType.SharedNumber
                && !hasSharedNumberEntitlement(spcEntitlements)) {
            return invalidOperationError(ResultStatus.INVALID_OPERATION,
                    "subscriber is not SharedNumber eligible");
        } else if (reqType == CompanionServiceType.DiffNumber
                && !hasDiffNumberEntitlement(spcEntitlements)) {
            return invalidOperationError(ResultStatus.INVALID_OPERATION,
                    "subscriber is not DiffNumber eligible");
        }
        // IllegalStateException from a duplicate pairing is not caught here and propagates to the
        // caller.
        final SpcDevicePairingResult curPairing
                = findSinglePairing(request.companionTerminalId, reqType, spcSimStatus);
        // A missing pairing is treated as New, so a first-time subscriber is sent to sign up.
        final SpcDevicePairingResult.ActivationStatus activationStatus
                = curPairing != null ? curPairing.getActivationStatus()
                : SpcDevicePairingResult.ActivationStatus.New; /* default to new */

        final ManageSubscriptionResponse response = new ManageSubscriptionResponse();
        response.resultCode = ResultStatus.SUCCESS;
        // Placeholder; every successful branch below overwrites it.
        response.subscriptionResult = SubscriptionResult.OMIT;
        // New, Inactive and InProgress all lead to sign-up. Active leads to profile download.
        // Unusable is refused.
        switch (activationStatus) {
            case New:
            case Inactive:
            case InProgress:
                response.subscriptionResult = SubscriptionResult.USER_TO_SUBSCRIBE;
                applySignUpUrl(response, request, spcSimSignupUrl, simInfo, reqType);
                return response;
            case Active:
                response.subscriptionResult = SubscriptionResult.DOWNLOAD_PROFILE;
                response.downloadInfo = new DownloadInfo();
                // curPairing cannot be null here, because a missing pairing defaults to New, not
                // Active.
                response.downloadInfo.profileIccid = curPairing.getIccid();
                response.downloadInfo.profileActivationCode = null;
                // The pairing's own SM-DP FQDN wins unless it is null or empty, or forceConfigured
                // is set. For example, a non-empty pairing FQDN with forceConfigured false is
                // used, and the same FQDN with forceConfigured true gives the configured address.
                // customSmdp must be non-null on this path.
                response.downloadInfo.profileSmdpAddress = (!ByteUtils.isNullOrEmpty(curPairing.getAltSmdpFqdn())
                && !customSmdp.forceConfigured)
                        ? curPairing.getAltSmdpFqdn() // use provided SMDP
                        : customSmdp.configuredSmdpAddress; // use custom/configured SMDP
                return response;
            // An unusable pairing cannot be reactivated, so this is reported as an invalid
            // request, not a service failure.
            case Unusable:
                return invalidOperationError(ResultStatus.INVALID_OPERATION,
                        "cannot subscribe to unusable companion");
            default: /* error */
                return serviceError(ResultStatus.GENERAL_ERROR,
                        "unexpected activation status:" + activationStatus);
        }
    }

    /**
     * Client-side errors, tagged invalid_request in the log.
     */
    public EuiccProvisioningServiceResponse invalidOperationError(ResultStatus resultStatus,
                                                                  String msg) {
        return buildErrorResponse(resultStatus, ErrorResult.ErrorType.invalid_request, msg);
    }

    public ErrorResponse serviceError(ResultStatus resultStatus,
                                      String msg) {
        return buildErrorResponse(resultStatus, ErrorResult.ErrorType.service_error, msg);
    }

    /**
     * Builds the response with the given result code and logs the error type together with the
     * status value.
     */
    public ErrorResponse buildErrorResponse(
            ResultStatus resultStatus,
            ErrorResult.ErrorType errorType,
            String message) {
        final ErrorResponse response
                = new ErrorResponse();
        response.resultCode = resultStatus;
        response.message = null;
        EpsLog.logToService("Result Code: " + errorType.name()
                + " -> " + resultStatus.getValue());
        return response;
    }


    /**
     * Fills the three sign-up URL fields. The URL comes from the SPC sign-up result, and the URL
     * data is built from the request, that result and the SIM identity.
     */
    public void applySignUpUrl(final ManageSubscriptionResponse response,
                        final ManageSubscriptionRequest request,
                        final SpcQuerySimSignUpActionResult spcSimSignupUrl,
                        final DeviceIdentities.SimIdentity simInfo,
                        final CompanionServiceType reqType) {
        response.subscriptionServiceUrlContentType = SubscriptionServiceUrls.contentType();
        response.subscriptionServiceUrl = spcSimSignupUrl.getSignUpUrl();
        response.subscriptionServiceUrlData
                = SubscriptionServiceUrls.buildUrlData(request, spcSimSignupUrl, simInfo);
    }


    /**
     * Builds the SPC actions for a request: one for CheckEligibility, two for
     * AcquireConfiguration, three for ManageSubscription. simInfo must be non-null for the latter
     * two, because its ICCID keys the queries. Null input gives null.
     */
    public SpcRequest buildSpcRequest(EuiccProvisioningServiceRequest coreReq, DeviceIdentities.SimIdentity simInfo) {
        if (coreReq == null) {
            return null;
        }
        List<SpcActionRequest> requests = new ArrayList<>(3);

        // Entitlements are always requested first, because every response builder decides
        // eligibility from them.
        requests.add(new SpcEntitlementsActionRequest(ENTITLEMENT_NAMES));

        // Queries all number-sharing pairings of the primary ICCID, without an EID.
        if (coreReq instanceof AcquireConfigurationRequest) {
            requests.add(new SpcQuerySimStatusActionRequest(simInfo.iccid, null, NUMBER_SHARING_TYPES));
        }

        // Manage requests need both the current pairing status and a sign-up URL in case the
        // companion is not active yet.
        if (coreReq instanceof ManageSubscriptionRequest) {
            final ManageSubscriptionRequest manageSub = (ManageSubscriptionRequest)coreReq;
            final SpcQuerySimSignUpActionRequest signUpReq =
                    new SpcQuerySimSignUpActionRequest(simInfo.iccid, manageSub.eid);


            final CompanionServiceType reqType = ServiceNameValidator.parseServiceType(manageSub.companionDeviceService);
            final SpcQuerySimStatusActionRequest statusReq;

            // The sign-up request carries the companion's ICCIDs and IMEI for either service type.
            signUpReq.setSecondaryIccids(manageSub.companionIccids);
            signUpReq.setSecondaryImei(manageSub.companionTerminalId);

            // SharedNumber queries status by ICCID only. DiffNumber also passes the EID and sets
            // the association type on the sign-up request.
            if (reqType == CompanionServiceType.SharedNumber) {
                final EnumSet<SpcAssociatedSubscriptionType> sharedAssocSubTypes
                        = EnumSet.of(SpcAssociatedSubscriptionType.SharedNumber);

                statusReq = new SpcQuerySimStatusActionRequest(simInfo.iccid, null, sharedAssocSubTypes);
            }
            else if (reqType == CompanionServiceType.DiffNumber) {
                final SpcAssociatedSubscriptionType assocSubType
                        = SpcAssociatedSubscriptionType.DiffNumber;

                signUpReq.setAssociatedSubscriptionType(assocSubType);
                statusReq = new SpcQuerySimStatusActionRequest(
                        simInfo.iccid, manageSub.eid, EnumSet.of(assocSubType));
            }
            else {
                // Any other type throws before an SPC request is built.
                throw new IllegalArgumentException("unexpected service type '" + reqType + "'");
            }
            requests.add(statusReq);
            requests.add(signUpReq);
        }
        // Action order does not matter to correlation, since results are matched to actions by id.
        return new SpcRequest(requests.toArray(new SpcActionRequest[0]));
    }

    /**
     * Null input gives null. Conversion failures surface as IllegalArgumentException from the
     * service-type and call-forward helpers, which buildAcquireConfigResponse catches.
     */
    public CompanionConfiguration buildCompanionConfiguration(SpcDevicePairingResult spcPairing) {
        if (spcPairing == null) {
            return null;
        }
        CompanionConfiguration config = new CompanionConfiguration();

        // Booleans map to SUPPORTED when true and NOT_SUPPORTED when false.
        config.callForkStatus = toFeatureStatus(spcPairing.isCallForkingEnabled());
        config.callForwardStatus = toCallForwardStatus(spcPairing.getCallForwardStatus());
        config.logSyncStatus = toFeatureStatus(spcPairing.isLogSyncEnabled());
        config.msgSyncStatus = toFeatureStatus(spcPairing.isMessageSyncEnabled());
        config.serviceType = toServiceType(spcPairing.getServiceType());
        config.iccid = spcPairing.getIccid();
        config.serviceStatus = toCompanionServiceStatus(spcPairing.getActivationStatus());
        return config;
    }

    public CompanionFeatureStatus toFeatureStatus(boolean val) {
        return val ? CompanionFeatureStatus.SUPPORTED : CompanionFeatureStatus.NOT_SUPPORTED;
    }

    /**
     * Maps only the two number-sharing types; anything else throws IllegalArgumentException, and a
     * null argument makes the switch throw NullPointerException.
     */
    public static CompanionServiceType toServiceType(SpcDevicePairingResult.CompanionServiceType svcType) {
        switch (svcType) {
        case SharedNumber:
            return CompanionServiceType.SharedNumber;
        case DiffNumber:
            return CompanionServiceType.DiffNumber;
        default:
            throw new IllegalArgumentException("unsupported SPC service type: " + svcType);
        }
    }

    /**
     * Unlike the other converters, this one does not throw for unlisted statuses.
     */
    public static CompanionServiceStatus toCompanionServiceStatus(SpcDevicePairingResult.ActivationStatus
                                                                    spcStatus) {
        switch (spcStatus) {
        case Active:
            return CompanionServiceStatus.ACTIVATED;
        case New:
        case InProgress:
            return CompanionServiceStatus.ACTIVATING;
        case Inactive: {
            return CompanionServiceStatus.DEACTIVATED;
        }
        case Unusable: {
            return CompanionServiceStatus.DEACTIVATED_NO_REUSE;
        }
        // Unlisted statuses are logged and reported as ACTIVATING.
        default:
            EpsLog.debugTrace("", "unhandled SPC activation status: " + spcStatus);
            return CompanionServiceStatus.ACTIVATING;
        }
    }

    /**
     * Accepts only the integers 1 through 6, each mapped to one CallForwardStatus constant.
     */
    public static CallForwardStatus toCallForwardStatus(int spcCallForwardStatus) {
        switch (spcCallForwardStatus) {
        case 1:
            return CallForwardStatus.DEACTIVATE_CALL_FORWARDING;
        case 2:
            return CallForwardStatus.UNCONDITIONAL;
        case 3:
            return CallForwardStatus.CONDITIONAL_ALL;
        case 4:
            return CallForwardStatus.CONDITIONAL_UNANSWERED;
        case 5:
            return CallForwardStatus.CONDITIONAL_BUSY;
        case 6:
            return CallForwardStatus.CONDITIONAL_NOT_REACHABLE;
        // Any other value, including 0, throws IllegalArgumentException; in
        // buildAcquireConfigResponse that fails the whole response.
        default:
            throw new IllegalArgumentException("unsupported call status value '"
                    + spcCallForwardStatus + "'");
        }
    }

}
