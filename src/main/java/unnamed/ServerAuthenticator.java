/*
 * Runs one authentication exchange with a server for the identity supplied by the LoginRequest,
 * including challenge rounds, token storage and at most one delayed retry. authenticate first
 * consults a stored error-rate limit. performInitialAuth then calls doAuthentication, which
 * validates the identity, opens a ChannelConnection, sends the auth request and answers each 6302
 * response with a challenge reply before closing. Mutable fields carry state between these steps:
 * validateIdentity fills authKey and subscriberId for the request builders, retried switches the
 * timeouts, and saveToken stores appToken. Subclasses can change the operation names, connection
 * handling, extra request entries and the success and failure hooks.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.zaltavo.verizon.loginclient.util.LcAppLogger;

public class ServerAuthenticator extends Task3 {

    // 常量定义
    private static final int RETRY_DELAY_MS = 5000;                 // 重试间隔 (5秒)
    /**
     * Per-request timeouts passed to ChannelConnection.sendRequest. The shorter one applies once
     * retried is true.
     */
    private static final int NORMAL_TIMEOUT_MS = 20000;             // 正常超时 (20秒)
    private static final int RETRY_TIMEOUT_MS = 10000;              // 重试超时 (10秒)
    /**
     * doAuthentication checks this limit with a post-increment. That lets one more challenge reply
     * be sent than this value.
     */
    private static final int MAX_CHALLENGE_ROUNDS = 5;              // 最大挑战轮数
    private static final String DEFAULT_AUTH_TYPE = "EAP-AKA";      // 默认认证类型

    // 上下文与配置
    public final Context context;
    public final LoginRequest identityProvider;
    public final ConfigProvider configProvider;

    // 认证参数
    public final String clientId;
    /**
     * Set by validateIdentity from the IMSI and used by sendChallenge to compute the challenge
     * reply. It only has a meaningful value after a validation has run.
     */
    public String authKey;
    public String subscriberId;

    // 状态标志
    public boolean retried = false;
    public boolean saveToken = true;

    // 应用令牌
    public String appToken;

    //region 构造函数
    public ServerAuthenticator(Context context, ParentTask parentTask,
                               LoginRequest identityProvider,
                               ConfigProvider configProvider) {
        super(parentTask);

        this.context = context;
        this.retried = false;
        this.identityProvider = identityProvider;
        this.configProvider = configProvider;
        this.clientId = identityProvider.getClientId(); // 客户端ID来自身份提供者
    }

    //region 公共方法
    /**
     * 执行认证流程
     */
    @Override
    public NetworkResult authenticate() {
        // Taken before the first attempt, so the retry below is aimed at timeStart + 5000 ms
        // rather than five seconds after the failure. If the first attempt took three seconds,
        // about two seconds remain to wait.
        final long timeStart = SystemClock.elapsedRealtime();
        NetworkResult result;
        SpcResponse spcResponse;
        boolean responseValid = false;

        // 检查错误频率限制
        result = checkErrorHistory();
        // A null result means the rate limit allows a call. A blocked call keeps the
        // server_error_limit error, which shouldRetry does not list, so no retry follows.
        if (result == null) {
            // 执行认证
            result = performInitialAuth();
        }

        // 接口和结果判断，决定是否重试
        spcResponse = extractResponse(result);
        responseValid = spcResponse != null && spcResponse.isSuccess();

        // At most one retry happens, because the second attempt's result is not passed through
        // shouldRetry again.
        if (shouldRetry(result, spcResponse)) {
            // Only a clock-skew certificate error without carrier privileges vetoes the retry. The
            // other branches of handleErrorResult may sync the time or unbind the network before
            // they return true.
            if (handleErrorResult(result)) {
                // Makes every request of the second attempt use RETRY_TIMEOUT_MS. Within this
                // class, nothing sets the flag back after the constructor.
                retried = true; // 标记为重试
                ByteUtils.sleepUntil(timeStart + RETRY_DELAY_MS); // 等待重试间隔
                result = performInitialAuth();
                spcResponse = extractResponse(result);
                responseValid = spcResponse != null && spcResponse.isSuccess();
            }
        }

        // 处理最终结果
        if (responseValid) {
            // A successful exchange wipes the stored error history for this rate-limit key before
            // the success hook runs. The hook's return value becomes the result.
            ErrorRateLimiter.getInstance().clearRecord(context, configProvider.getRateLimitKey());
            result = onAuthSuccess(result);
        } else {
            // Only status 6004 adds to the error history. Network errors and token-store failures
            // leave it unchanged, because their ErrorResult carries no SPC response.
            if (isErrorLimitReached(spcResponse)) {
                ErrorRateLimiter.getInstance().recordError(context, configProvider.getRateLimitKey());
            }
            onAuthFailure(result);
        }

        return result;
    }

    /**
     * 设置是否保存令牌
     */
    public void setSaveToken(boolean saveToken) {
        this.saveToken = saveToken;
    }
    //endregion

    //region 请求构建方法
    /**
     * 添加额外参数到请求结果访问器
     */
    public final void addExtraParams(ResultVisitor resultVisitor) {
        // Subclasses supply entries through getExtraParams. A null array adds nothing; otherwise
        // entries are added after the main request, in array order.
        SpcRequest2[] extraParams = getExtraParams();
        if (extraParams != null) {
            for (SpcRequest2 param : extraParams) {
                resultVisitor.addRequest(param);
            }
        }
    }

    /**
     * 获取额外请求参数，默认无
     */
    public SpcRequest2[] getExtraParams() {
        return null;
    }
    // 检查错误频率限制，受限时不再尝试
    public final NetworkResult checkErrorHistory(){
        // Returns null to let authentication go ahead. A non-null error stops authenticate from
        // contacting the server at all.
        if (ErrorRateLimiter.getInstance().isErrorLimited(context, configProvider.getRateLimitKey())) {
            Log2.warn("", "checkErrorHistory - SPC operation blocked because of error history. no-op.");
            return new ErrorResult(ErrorResult.ErrorType.server_error_limit, null);
        }
        return null;
    }

    //region 网络连接方法
    public final boolean isRetryableError(ErrorResult.ErrorType errorType) {
        // Used only in doAuthentication's finally block to decide whether the connection is
        // blocking, not to decide retries.
        switch (errorType) {
            case dns_failure:
            case network_timeout:
            case network_err:
            case sslcert_err:
            case socket_network_err:
            case network_op_timeout:
                return true;
            default:
                return false;
        }
    }

    /**
     * 处理错误结果并决定是否终止重试
     */
    public final boolean handleErrorResult(NetworkResult result) {
        if (result instanceof ErrorResult) {
            ErrorResult errorResult = (ErrorResult) result;
            if (errorResult.getErrorType() == ErrorResult.ErrorType.sslcert_err &&
                    NetUtils.isClockSkewCertError(context, errorResult.getException())) {
                if (CarrierPrivileges.hasPrivileges(context)) {
                    TrustedTimeClient.getInstance(context).syncTime(context);
                } else {
                    return false; // 无权限，终止重试
                }
            }

            if (errorResult.getErrorType() == ErrorResult.ErrorType.network_err &&
                    NetUtils.isBindingSocketError(context, errorResult.getException())) {
                // A binding-socket failure is logged under the socket_network_err code and the
                // process network binding is dropped, but the retry still goes ahead.
                LcAppLogger.error("Return Code: " + ErrorResult.ErrorType.socket_network_err.getCode());
                NetUtils.unbindProcessNetwork(context);
            }
        }
        return true; // 允许重试
    }

    // 构建身份验证请求
    public final ResultVisitor buildAuthRequest(){
        SpcRequest2 spcRequest = new SpcRequest2(getAuthOperationName(), context);
        // The auth type is fixed. subscriberId must already be set by validateIdentity, which
        // doAuthentication runs before building this request.
        spcRequest.addParam("auth-type", DEFAULT_AUTH_TYPE);
        spcRequest.addParam("subscriber-id", subscriberId);
        spcRequest.addParam("unique-id", identityProvider.getUniqueId());

        if (AccountTokenStore.getInstance().hasToken(context, clientId)) {
            spcRequest.addParam("token",
                    AccountTokenStore.getInstance().getEncodedToken(context, clientId));
        }
        ResultVisitor resultVisitor = new ResultVisitor();
        resultVisitor.addRequest(spcRequest);
        addExtraParams(resultVisitor);
        return resultVisitor;
    }
    // 构建挑战请求
    public final ResultVisitor buildChallengeRequest(String seed){
        SpcRequest2 spcRequest = new SpcRequest2(getChallengeOperationName(), context);
        spcRequest.addParam("payload", seed);
        ResultVisitor resultVisitor = new ResultVisitor();
        resultVisitor.addRequest(spcRequest);
        addExtraParams(resultVisitor);

        return resultVisitor;
    }

    public final NetworkResult performInitialAuth() {

        NetworkResult result = doAuthentication();
        SpcResponse spcResponse = extractResponse(result);

        if (spcResponse == null) {
            return result;
        }

        // 特殊错误码处理
        int errorcode = spcResponse.getStatusOrMalformed();
        // Statuses 6004 and 6300 remove the stored data for clientId even though the call failed.
        // Status 6004 is also the one authenticate records against the rate limit.
        if (errorcode == 6004 || errorcode == 6300) {
            AccountTokenStore.getInstance().deleteUserData(context, clientId);
        }

        // 认证成功后保存令牌
        if (spcResponse.isSuccess()) {
            // saveToken may replace the result with an ErrorResult. authenticate then finds no SPC
            // response in it and treats the call as failed.
            result = saveToken(result, spcResponse);
        }

        return result;
    }


    /**
     * 实际执行认证流程
     */
    public final NetworkResult doAuthentication() {
        NetworkResult result = null;

        // Created before identity validation. When validation fails, the method returns before the
        // try, so neither open nor the finally block runs.
        final ChannelConnection netProc = NetworkProcessorFactory.create(context);

        if (!validateIdentity()){
            return new ErrorResult(ErrorResult.ErrorType.identity_err, null);
        }

        try {
            netProc.open();
            // 初始请求
            result = sendRequest(netProc, buildAuthRequest());
            Log2.debug("", "sendAuth result: " + result.getDescription());

            // 处理挑战循环
            SpcResponse spcResponse = extractResponse(result);
            int challengeRounds = 0;
            // Each 6302 status is answered over the same open connection. The loop ends on any
            // other status, on a result without an SPC response, or at the round limit.
            while (spcResponse != null && spcResponse.getStatusOrMalformed() == 6302) {
                // Trace of the post-increment: counter values 0 through 5 pass, so six replies can
                // be sent, and a seventh 6302 produces too_many_challenges.
                if (challengeRounds++ > MAX_CHALLENGE_ROUNDS) {
                    result = new ErrorResult(ErrorResult.ErrorType.too_many_challenges, null);
                    break;
                }

                result = sendChallenge(netProc, spcResponse);
                Log2.verbose("", "sendChallenge result: " + result.getDescription());
                spcResponse = extractResponse(result);
            }

        } catch (NetworkSetupException e) {
            result = new ErrorResult(ErrorResult.ErrorType.network_setup_err, e);
        } catch (SecurityException e) {
            Log2.error("", "SecurityException processing getToken actions:" + e.getMessage());
            result = new ErrorResult(ErrorResult.ErrorType.security_exception, e);
        } finally {
            // closeConnection runs on every exit from the try block, including exceptions that are
            // not caught here.
            netProc.closeConnection();
            // A non-persistent connection is always marked blocking. A persistent one is marked
            // blocking only when the result is an ErrorResult whose type isRetryableError accepts,
            // such as network_timeout.
            boolean isBlockedUntilClose = !isPersistentConnection();
            if (!isBlockedUntilClose && result != null && result instanceof ErrorResult) {
                ErrorResult errorResult = (ErrorResult) result;
                isBlockedUntilClose = isRetryableError(errorResult.getErrorType());
                if (isBlockedUntilClose) {
                    Log2.warn("", "forcing connection close/re-create based on client error " + errorResult.getErrorType());
                }
            }
            netProc.setBlocking(isBlockedUntilClose);
        }
        return result;
    }

    /**
     * 获取认证操作名称
     */
    public final String getAuthOperationName() {
        // With the default isAssertionMode of false, this yields queryAssertion and
        // getChallengeOperationName yields assertionChallenge. A subclass returning true switches
        // both names together.
        return isAssertionMode() ? "getAuthentication" : "queryAssertion";
    }

    /**
     * 获取挑战操作名称
     */
    public final String getChallengeOperationName() {
        return isAssertionMode() ? "postChallenge" : "assertionChallenge";
    }


    /**
     * 是否为断言模式
     */
    public boolean isAssertionMode() {
        return false;
    }

    /**
     * 从结果中提取SPC响应
     */
    public final SpcResponse extractResponse(NetworkResult result) {
        if (!(result instanceof ActionBatchRequest))    return null;
        ActionBatchRequest batch = (ActionBatchRequest) result;
        // The auth operation name is tried first and the challenge name second, so a response from
        // either step of the exchange is found.
        SpcResponse response = batch.getActionByRefId(getAuthOperationName());
        if (response == null) response = batch.getActionByRefId(getChallengeOperationName());

        return response;
    }


    /**
     * 检查是否达到错误限制
     */
    public final boolean isErrorLimitReached(SpcResponse spcResponse) {
        if (spcResponse == null) return false;
        return spcResponse.getStatusOrMalformed() == 6004;
    }
    //endregion

    //region 钩子方法
    /**
     * 子类可覆盖以指定连接类型
     */
    public boolean isPersistentConnection() {
        return false;
    }

    /**
     * 认证成功后的处理
     */
    public NetworkResult onAuthSuccess(NetworkResult result) {
        return result;
    }

    /**
     * 认证失败后的处理
     */
    public void onAuthFailure(NetworkResult result) {
        // 默认无操作
    }
    //endregion

    //region 辅助方法
    /**
     * 判断响应是否可重试
     */
    public final boolean isRetryableResponse(SpcResponse response) {
        // Null or successful responses are not retried. Among failures, only the four listed
        // statuses are excluded; every other status, including unknown ones, is retried.
        if (response == null) {
            return false;
        }

        if (response.isSuccess()) { // 成功不需要重试
            return false;
        }

        int errorCode = response.getStatusOrMalformed();

        // 定义不重试的错误响应
        switch (errorCode) {
            case 6000:
            case 6004:
            case 6300:
            case 6302: // 需要发起挑战
                return false;
            default:
                return true;
        }
    }
    /**
     * 检查结果是否可重试
     */
    public final boolean shouldRetry(NetworkResult result, SpcResponse response) {
        // An ActionResponse result is retried whatever its content.
        if (result instanceof ActionResponse) {
            return true;
        }

        if (result instanceof ActionBatchRequest) {
            if (response == null) {
                return false;
            }
            if (response.isSuccess()) {
                return false;
            }
            return isRetryableResponse(response);
        }

        if (result instanceof ErrorResult) {
            ErrorResult error = (ErrorResult) result;
            switch (error.getErrorType()) {
                // malformed is retried here, which also covers an IllegalArgumentException raised
                // while persisting the token. Types such as unknown, identity_err,
                // security_exception and too_many_challenges are not retried.
                case malformed:
                case dns_failure:
                case network_timeout:
                case network_err:
                case sslcert_err:
                case socket_network_err:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * 发送请求
     */
    public final NetworkResult sendRequest(ChannelConnection netProc, ResultVisitor resultVisitor) {
        NetworkResult result;
        try {
            // SpcValidationException becomes an ErrorResult carrying its own type, so callers
            // receive errors as results instead of exceptions.
            result = netProc.sendRequest(resultVisitor, retried ? RETRY_TIMEOUT_MS : NORMAL_TIMEOUT_MS);
        } catch (NetworkResult.SpcValidationException e) {
            result = new ErrorResult(e.getErrorType(), e);
        }

        return result;
    }

    /**
     * 发送挑战响应
     */
    public final NetworkResult sendChallenge(ChannelConnection netProc, SpcResponse spcResponse) {
        NetworkResult result;
        String challenge = spcResponse.getParam("challenge");
        try {
            // Needs authKey from validateIdentity. A null answer yields challenge_auth_failure,
            // which has no SPC response, so the challenge loop stops.
            String seed = EapAkaUtil.getResponseIdentity(configProvider.getTelephonyManager(), challenge, authKey);
            if (seed == null) {
                result = new ErrorResult(ErrorResult.ErrorType.challenge_auth_failure, null);
            } else {

                ResultVisitor resultVisitor = buildChallengeRequest(seed);
                result = netProc.sendRequest(resultVisitor, retried ? RETRY_TIMEOUT_MS : NORMAL_TIMEOUT_MS);
            }
        } catch (NetworkResult.SpcValidationException e) {
            result = new ErrorResult(e.getErrorType(), e);
        } catch (IllegalArgumentException e) {
            result = new ErrorResult(ErrorResult.ErrorType.challenge_auth_failure, e);
        }

        return result;
    }

    /**
     * 保存令牌
     */
    public final NetworkResult saveToken(NetworkResult result, SpcResponse spcResponse) {
        // appToken is set before persisting. It keeps the new value even when persistToken fails
        // and the result becomes an error.
        appToken = spcResponse.getParam("app-token");
        String token = spcResponse.getToken();
        int pollTime = spcResponse.getPollTime();
        try {
            AccountTokenStore.getInstance().persistToken(context, identityProvider, token, pollTime, saveToken);
            Log2.info("", "SPC token successfully saved.");
        } catch (AccountTokenStore.TokenException e) {
            result = new ErrorResult(ErrorResult.ErrorType.unknown, e);
        } catch (IllegalArgumentException e) {
            result = new ErrorResult(ErrorResult.ErrorType.malformed, e);
        }
        return result;
    }

    /**
     * 验证身份信息
     */
    public final boolean validateIdentity() {
        // Each step depends on the one before it: unique id, then IMSI, then authKey derived from
        // the IMSI, then subscriberId encoded from authKey. The first empty value returns false.
        if (ByteUtils.isNullOrEmpty(identityProvider.getUniqueId())) {
            return false;
        }

        String imsi = identityProvider.getImsi();
        if (ByteUtils.isNullOrEmpty(imsi)) {
            return false;
        }

        // authKey is overwritten here even if a later step fails. A failed validation can
        // therefore leave authKey updated while subscriberId keeps its old value.
        authKey = EapAkaUtil.buildNaiRealm(imsi);
        if (ByteUtils.isNullOrEmpty(authKey)) {
            return false;
        }

        subscriberId = EapAkaUtil.encodeIdentityMessage(authKey);
        return !ByteUtils.isNullOrEmpty(subscriberId);
    }
    //endregion
}
