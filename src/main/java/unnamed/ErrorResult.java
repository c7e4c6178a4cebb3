/*
 * Represents a failed network result. It holds an ErrorType and the Throwable behind it, reports
 * isSuccess and isCancelled as false, and gives the integer of its ErrorType as the error code.
 * The nested enum pairs each failure kind with a fixed code in 5000–5033 or 5500–5508.
 */
package unnamed;

public class ErrorResult extends NetworkResult {

  public final ErrorType error;
  public final Throwable cause;

  public ErrorResult(ErrorType error, Throwable cause) {
    this.error = error;
    this.cause = cause;
  }

  @Override
  public boolean isSuccess() {
    return false;
  }

  @Override
  public int getErrorCode() {
    // Delegates to ErrorType.codeOf, so an instance built with a null error throws
    // NullPointerException here; for example, network_timeout yields 5002.
    return ErrorType.codeOf(error);
  }

  @Override
  public boolean isCancelled() {
    return false;
  }

  /**
   * Accepts a visitor but calls nothing on it, so visitors get no callback for error results.
   */
  @Override
  public void visit(ResultVisitor visitor) {
  }

  public ErrorType getErrorType() {
    return this.error;
  }

  public Throwable getException() {
    return this.cause;
  }

  public String getMessage() {
    return "";
  }

  @Override
  public String toString() {
    // Joins getMessage with the constant's name and the cause's own toString, so a null cause
    // prints as null.
    return getMessage() + "(error:" + error + ", ex:" + cause + ')';
  }

  /**
   * Declaration order is not sorted by code: unexpected_redirect (5028) and network_op_timeout
   * (5032) sit between 5009 and 5010, so position says nothing about the code.
   */
  public enum ErrorType {
    unknown(5000),
    network_setup_err(5001),
    network_timeout(5002),
    permissions(5003),
    malformed(5004),
    sslcert_err(5005),
    dns_failure(5006),
    network_err(5007),
    too_many_challenges(5008),
    socket_network_err(5009),
    unexpected_redirect(5028),
    network_op_timeout(5032),
    challenge_auth_failure(5010),
    identity_err(5011),
    identity_airplane_err(5012),
    security_exception(5013),
    identity_mismatch(5014),
    time_provider(5033),
    background_restricted(5020),
    wakelock(5021),
    dead_system(5022),
    dequeue_failure(5023),
    system_permission(5024),
    missing_sim_target(5026),
    server_error_limit(5027),
    runtime_exception(5015),
    caller_permissions(5016),
    unsupported_query(5017),
    enqueue_failure(5018),
    invalid_parameters(5025),
    inactive_network(5029),
    disbled_by_user(5030),
    disable_by_app(5031),
    non_vzw_user(5019),
    timeout(5503),
    service_error(5504),
    caller_identity(5505),
    callback_exception(5506),
    cached_failure_result(5507),
    general(5500),
    malformed_request(5501),
    invalid_request(5502),
    access_denied(5508),;

    public final int code;

    ErrorType(int code) {
      this.code = code;
    }

    public static ErrorType[] getAll() {
      // Builds a new array on each call holding all 43 constants in declaration order, so a caller
      // may change its copy without affecting others.
      return new ErrorType[]{unknown, network_setup_err, network_timeout, permissions, malformed,
          sslcert_err, dns_failure, network_err, too_many_challenges, socket_network_err,
          unexpected_redirect, network_op_timeout, challenge_auth_failure, identity_err,
          identity_airplane_err, security_exception, identity_mismatch, time_provider,
          background_restricted, wakelock, dead_system, dequeue_failure, system_permission,
          missing_sim_target, server_error_limit, runtime_exception, caller_permissions,
          unsupported_query, enqueue_failure, invalid_parameters, inactive_network, disbled_by_user,
          disable_by_app, non_vzw_user, timeout, service_error, caller_identity,
          callback_exception, cached_failure_result, general, malformed_request, invalid_request,
          access_denied};
    }

    public static int codeOf(ErrorType error) {
      return error.code;
    }

    public int getCode() {
      return code;
    }
  }
}
