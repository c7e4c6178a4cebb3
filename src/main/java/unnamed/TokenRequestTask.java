/*
 * Runs the getToken operation from a bundle that holds an entry point and a SIM target. execute
 * gets a result through RequestPreparer and a RequestOperation. It stops after a permission notice
 * when the result carries the permissions error code and aborts on other failures. Otherwise it
 * notifies the caller no sooner than 500 ms after the start. Notification times per entry point
 * are kept in a static map shared by all instances. The public hooks skipContentNotify,
 * usesLegacyFlow, isBlocked, requiresContent and createOperation return fixed defaults here.
 */
package unnamed;

import android.content.Context;
import android.os.BaseBundle;
import android.os.PersistableBundle;
import android.os.SystemClock;

import com.zaltavo.verizon.loginclient.TokenProvider;
import com.zaltavo.verizon.loginclient.util.LcAppLogger;

import java.util.HashMap;

/**
 * Performs the getToken operation and notifies the caller of the response status.
 */
public class TokenRequestTask extends ClientOperation {
	/**
	 * Elapsed-realtime milliseconds of the last content notification for each entry point, shared
	 * by all instances. An entry that is absent reads as -1.
	 */
	public static final HashMap<Config.EntryPoint, Long> lastNotifiedTimes = new HashMap<>();
	public Config.EntryPoint entryPoint;
	public int simTarget;
	public LoginRequest session;
	public ConfigProvider tokenRequest;
	public String sessionId;

	public TokenRequestTask(final Context context, final BaseBundle baseBundle) {
		super(context, baseBundle);
		// parseExtras runs in the constructor, so a bundle without entryPoint makes construction
		// fail.
		parseExtras(baseBundle);
	}

	public static PersistableBundle createBundle(final Config.EntryPoint requestId, final int simTarget) {
		final PersistableBundle bundle = Dispatcher2.newBundle("getToken");
		bundle.putString("entryPoint", requestId.toString());
		bundle.putInt("simTarget", simTarget);
		return bundle;
	}

	public static long getLastNotifyTime(final Config.EntryPoint requestId) {
		final Long notifyTime = lastNotifiedTimes.get(requestId);
		if (null == notifyTime) {
			return -1;
		}
		return notifyTime;
	}

	public boolean requiresContent() {
		return true;
	}

	/**
	 * @return true to skip notifying of new content
	 */
	public boolean skipContentNotify() {
		return false;
	}

	@Override
	public void execute() {
		long startTime = SystemClock.elapsedRealtime();
		Log2.info(getTag(), "starting " + getOperationName() + " operation");
		ClientNotifier.notifyStarted(context, entryPoint);
		final NetworkResult result = resolveResult();

		// false means the caller was already told a permission is needed, so nothing else runs,
		// not even logging of the result code.
		if (!handlePermissionError(result)) {
			return;
		}

		boolean checkNotify = true;
		// A null result, as from a blocked session, is not a failure and still reaches
		// notifyCaller.
		if (null != result && !result.isSuccess()) {
			ClientNotifier.notifyError(context, entryPoint, getOperationName(), result.getCode());
			abortWithUnknownStatus();
			checkNotify = false;
		}

		if (checkNotify) {
			notifyCaller(startTime);
		}

		logResultCode(result);
	}

	@Override
	public String getTag() {
		return "";
	}

	@Override
	public String getOperationName() {
		return "getToken";
	}

	/**
	 * The operation ended without a result (validation, login or the request failed); a subclass
	 * that owes its caller a result sends it a STATUS_UNKNOWN one.
	 */
	public void abortWithUnknownStatus() {
		Log2.warn(getTag(), getOperationName() + " ended without a result (entryPoint:" + entryPoint + ")");
	}

	public boolean usesLegacyFlow() {
		return false;
	}

	public final void logResultCode(final NetworkResult result) {
		if (null == result) {
			// do nothing
		} else if (result.isErrorLogged()) {
			// error already logged
		} else if (result.isSuccess()) {
			//success
		} else {
			LcAppLogger.error("Result Code: " + result.getCode());
		}
	}

	public final void notifyCaller(final long startTime) {
		if (skipContentNotify()) {
			Log2.info(getTag(), "notifyCaller - skipping content notify (entryPoint:" + entryPoint + ")");
			return;
		}
		final long minNotifyAt;
		if (hasStartTime()) {
			// The base-class start time, when present, replaces the local one. For example, a
			// start at 10000 ms gives minNotifyAt 10500. A last notification at 10600 only
			// triggers notifyState. The -1 stored for a first notification instead passes 10500 to
			// ByteUtils.sleepUntil, then records the time and broadcasts a content change.
			minNotifyAt = getStartTime() + 500;
		} else {
			minNotifyAt = startTime + 500;
		}
		final long lastNotified = getLastNotifyTime(entryPoint);
		SystemClock.elapsedRealtime();
		if (lastNotified > minNotifyAt) {
			// notify of the request state
			ClientNotifier.notifyState(context);
			return;
		}
		ByteUtils.sleepUntil(minNotifyAt);

		lastNotifiedTimes.put(entryPoint, SystemClock.elapsedRealtime());

		// broadcast content update
		TokenProvider.notifyContentChanged(context, entryPoint);
	}

	public PersistableBundle createRequestBundle() {
		return createBundle(entryPoint, simTarget);
	}

	public final NetworkResult resolveResult() {
		RequestPreparer store = new RequestPreparer(context, this, entryPoint, simTarget);

		NetworkResult result = store.validate();
		// A non-null result from validate is an early error and skips the request.
		if (null != result) {
			return result;
		}
		session = store.getSession();
		tokenRequest = store.getTokenRequest();
		sessionId = session.getSessionId();

		// If the account store already has a token for this session, the method returns null, and
		// execute treats that as success.
		if (isBlocked()) {
			return null;
		}

		if (usesLegacyFlow()) {
			StandaloneTokenCache.getInstance().clearStandaloneCache(context);
		}

		RequestOperation operation = createOperation();

		return operation.perform();
	}

	public RequestOperation createOperation() {
		return new ServerAuthenticator(context, this, session, tokenRequest);
	}

	public final void parseExtras(final BaseBundle bundle) {
		if (null == bundle) {
			throw new IllegalArgumentException("extras cannot be null");
		}

		if (!bundle.containsKey("entryPoint")) {
			throw new IllegalArgumentException("missing entrypoint extra");
		}

		final int simTarget;
		if (!bundle.containsKey("simTarget")) {
			// A missing SIM target is logged but does not fail construction.
			LcAppLogger.warn("Error Code: " + ErrorResult.ErrorType.missing_sim_target.getCode());
			// fallback value when no SIM target was supplied
			simTarget = -4;
		} else {
			simTarget = bundle.getInt("simTarget");
		}
		this.simTarget = simTarget;

		// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
		// when the stored value is null.
		entryPoint = Config.EntryPoint.valueOf(bundle.getString("entryPoint"));
	}

	public boolean isBlocked() {
		if (AccountTokenStore.getInstance().hasToken(context, sessionId)) {
			return true;
		}
		return false;
	}

	public final boolean handlePermissionError(final NetworkResult result) {
		if (null == result) {
			// nothing to check
			return true;
		}
		if (!requiresContent()) {
			return true;
		}
		// Only the permissions error code stops execution. Every other code continues, and so does
		// any operation whose requiresContent is false.
		if (result.getCode() != ErrorResult.ErrorType.permissions.getCode()) {
			return true;
		}

		ClientNotifier.notifyPermissionRequired(context, createRequestBundle(), simTarget);

		// abort operation, the caller has been notified
		return false;
	}
}
