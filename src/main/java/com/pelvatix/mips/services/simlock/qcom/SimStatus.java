/*
 * Wraps the remote SIM lock manager so that callers get blocking answers from an asynchronous
 * service. Each request method resets the shared result fields, sends its call, then waits on
 * waitObject for up to five seconds while the callback inner class fills those fields and
 * notifies. The constructor connects first: the main-looper handler registers the callback once
 * the connection message reports success, and that releases the wait in init. A request succeeds
 * only when the callback's token equals the caller's token and its response code is 0; any other
 * outcome, including a timeout, becomes a SimStatusException with code 1.
 */
package com.pelvatix.mips.services.simlock.qcom;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qualcomm.qti.remoteSimlock.manager.RemoteSimlockManager;
import com.qualcomm.qti.remoteSimlock.manager.RemoteSimlockManagerCallback;

import unnamed.Logger2;
import unnamed.SimStatusInterface;

/**
 * This class provides utilities to query and change the SIM lock state through
 * the remote SIM lock service.
 * 
 */
public class SimStatus implements SimStatusInterface {

	/**
	 * Default SimStatus constructor.
	 * 
	 * @param context
	 *            Context of the application
	 */
	public SimStatus(Context context) throws SimStatusException {

		this.ctxt = context;
		// init blocks for up to five seconds waiting for the connection, so construction can take
		// that long, and any failure reaches the caller as a SimStatusException from here.
		init();
	}

	/**
	 * Static accessors expose the private callback and the monitor that the request methods wait
	 * on.
	 */
	public static RemoteSimlockManagerCallback getCallback(SimStatus simStatus) {
		return simStatus.mCb;
	}

	public static Object getWaitObject(SimStatus simStatus) {
		return simStatus.waitObject;
	}

	/**
	 * The callback thread writes these result fields, and the requesting thread reads them after
	 * waitForResponse returns; each holds only the latest response.
	 */
	byte[] generateRequestData;
	int majorValue;
	int minorValue;
	byte[] processSimlockData;
	int requestToken;
	int unlockTimerValue;
	Context ctxt;
	RemoteSimlockManager remoteSimlockManager;
	/**
	 * Monitor shared by waitForResponse and every notifier; the callbacks and the handler set
	 * responseArrived and notify while holding it.
	 */
	private Object waitObject = new Object();
	private RemoteSimlockManagerCallback mCb = new LocalRemoteSimlockManagerCallback();
	private boolean connectServiceResult = false;
	/**
	 * volatile so the waiting loop sees the flag set by the callback thread; request methods clear
	 * it before sending, so a signal left from an earlier request does not end the next wait.
	 */
	private volatile boolean responseArrived = false;

	/**
	 * Defaults to locked; only a status callback with unlock status 2 clears it.
	 */
	boolean isSimLocked = true;

	/**
	 * 1 is the not-successful value. Request methods reset the code to 1, so a missing callback
	 * fails the success check, which needs 0.
	 */
	int responseCodeFromCallback = 1;

	boolean isServiceConnected = false;
	boolean isCallbackServiceConnected = false;
	ServiceConnection mConnecton = null;

	/**
	 * Each response callback copies its results into the outer fields first, and only then sets
	 * responseArrived and notifies under waitObject, so the waiting thread reads complete values
	 * once it wakes.
	 */
	public class LocalRemoteSimlockManagerCallback extends
			RemoteSimlockManagerCallback {

		public void uimRemoteSimlockGetVersionResponse(int token,
				int responseCode, int majorValue, int minorValue) {
			try {
				Logger2.log(
						"Call Back: uimRemoteSimlockGetVersionResponse  -> responseCode : "
								+ responseCode);
				requestToken = token;
				responseCodeFromCallback = responseCode;

				SimStatus.this.majorValue = majorValue;
				SimStatus.this.minorValue = minorValue;

				synchronized (waitObject) {
					responseArrived = true;
					waitObject.notify();
				}
			} catch (Throwable e) {
				Logger2.logError("SimStatus -> uimRemoteSimlockGetVersionResponse  : "
						+ e.getMessage());
			}
		}

		public void uimRemoteSimlockGetSharedKeyResponse(int token,
				int responseCode, byte[] sharedKey) {
			
		}

		public void uimRemoteSimlockGetSimlockStatusResponse(int token,
				int responseCode, int unlockStatus, long remainingUnlockAttempt) {
			Logger2.log("Call Back: uimRemoteSimlockGetSimlockStatusResponse : unlockStatus : "
					+ unlockStatus
					+ " -> responseCode : "
					+ responseCode
					+ " -> token : " + token);
			requestToken = token;
			// Reset before the status is checked, so a reply with any value other than 2 reports
			// locked.
			isSimLocked=true;
			responseCodeFromCallback = responseCode;
			try {
				// status 2 means the SIM is unlocked
				if (unlockStatus == 2) {
					isSimLocked = false;
				}
				synchronized (waitObject) {
					responseArrived = true;
					waitObject.notify();
				}
			} catch (Throwable e) {
				Logger2.logError("SimStatus -> uimRemoteSimlockGetSimlockStatusResponse  : "
						+ e.getMessage());
			}
		}

		public void uimRemoteSimlockGenerateRequestResponse(int token,
				int responseCode, byte[] generateRequestData) {
			try {
				Logger2.log("Call Back: uimRemoteSimlockGenerateRequestResponse -> responseCode : "
						+ responseCode + "   -> token : " + token);
				requestToken = token;
				responseCodeFromCallback = responseCode;
				SimStatus.this.generateRequestData = generateRequestData;
				synchronized (waitObject) {
					responseArrived = true;
					waitObject.notify();
				}
			} catch (Throwable e) {
				Logger2.logError("SimStatus -> uimRemoteSimlockGenerateRequestResponse  : "
						+ e.getMessage());
			}
		}

		public void uimRemoteSimlockUnlockTimerResponse(int token,
				int responseCode, int timeRemaining) {

			try {
				Logger2.log("Call Back: uimRemoteSimlockUnlockTimerResponse -> responseCode : "
						+ responseCode
						+ " --> token : "
						+ token
						+ " --> timervalue : " + timeRemaining);
				requestToken = token;
				responseCodeFromCallback = responseCode;
				// startOrStopUnlockTimer returns only a boolean; the remaining time reported by
				// the service is kept in this field.
				unlockTimerValue = timeRemaining;
				synchronized (waitObject) {
					responseArrived = true;
					waitObject.notify();
				}
			} catch (Throwable e) {
				Logger2.logError("SimStatus -> exception uimRemoteSimlockUnlockTimerResponse  : "
						+ e.getMessage());
			}
		}

		public void uimRemoteSimlockProcessSimlockDataResponse(int token,
				int responseCode, byte[] SimlockData) {

			try {
				Logger2.log("Call Back: uimRemoteSimlockProcessSimlockDataResponse -> responseCode : "
						+ responseCode + "   -> token : " + token);
				requestToken = token;
				responseCodeFromCallback = responseCode;
				processSimlockData = SimlockData;
				synchronized (waitObject) {
					responseArrived = true;
					waitObject.notify();
				}
			} catch (Throwable e) {
				Logger2.logError("SimStatus -> uimRemoteSimlockProcessSimlockDataResponse  : "
						+ e.getMessage());
			}
		}

		public void uimRemoteSimlockGenerateHMACResponse(int token,
				int responseCode, byte[] hmac) {

		}
	}
	/**
	 * Deregisters the callback, then disconnects, logging and swallowing any Throwable so teardown
	 * never throws; both steps are skipped when no manager exists.
	 */
	public void deInitialize()
	{
		try {
			Logger2.log("SimStatus object is deIntialized.");
			try {
				if (remoteSimlockManager != null) {
					remoteSimlockManager.deregisterCallback(mCb);
					remoteSimlockManager.disconnectService();
				}

			} catch (Throwable e) {
				Logger2.logError("SimStatus -> deInitialize (inner)  : "
						+ e.getMessage());
			}
		} catch (Throwable e) {
			Logger2.logError("SimStatus -> deInitialize  : " + e.getMessage());
		}
	}

	/**
	 * Runs on the main looper; message code 123 matches the code that init passes to
	 * connectService.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			Logger2.log("msg.what : " + msg.what);
			switch (msg.what) {
			case 123:
				// msg.obj is unboxed as a Boolean. On failure nothing notifies, so the wait in
				// init runs out its full five seconds.
				if (!(Boolean) msg.obj) {
					Logger2.log("Service not Connected");
				} else {
					Logger2.log("Service Connected: version: " + "1.1");

					// The callback is registered only after a successful connection, and before
					// init is woken.
					remoteSimlockManager.registerCallback(mCb);

					synchronized (waitObject) {
						Logger2.log("Notify");
						responseArrived = true;
						waitObject.notify();
					}
				}

				break;

			default:
				Logger2.log("Unknown");
				break;
			}
		}
	};

	/**
	 * Becomes true as soon as init has created the manager, even if the connection message later
	 * reports failure.
	 */
	public boolean isBinded() {
		if (remoteSimlockManager != null)
			return true;
		else
			return false;
	}

	/**
	 * The caller must hold the waitObject monitor, as wait requires. The loop guards against
	 * spurious wakeups and recomputes the time left from a fixed deadline: woken at 1200 ms with
	 * no flag set, it waits about 3800 ms more. Once remaining reaches 0 or less it returns
	 * without error, and the caller's token and code checks detect the timeout.
	 */
	private void waitForResponse() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		long remaining = 5000;
		while (!responseArrived && remaining > 0) {
			waitObject.wait(remaining);
			remaining = deadline - System.currentTimeMillis();
		}
	}

	public void init() throws SimStatusException {
		try {
			Logger2.log("SimStatus -> init ->   Wrapper.");
			// Cleared before connecting, so only the handler's success notification ends the wait
			// below.
			responseArrived = false;
			remoteSimlockManager = new RemoteSimlockManager(ctxt);
			connectServiceResult = remoteSimlockManager.connectService(
					messageHandler, 123);
			// A false result is only logged; the wait still runs.
			Logger2.log("connectServiceResult: " + connectServiceResult);
			synchronized (waitObject) {
				waitForResponse();
				
			}
		} catch (Throwable e) {

			Logger2.logError("SimStatus -> init  : " + e.getMessage());
			// Every failure, including an interrupted wait, is rethrown with code 1 and the
			// original message appended.
			throw (new SimStatusException("Failed to init" + e.getMessage(),
					1));
		}

	}

	@Override
	public boolean isSimLocked(int token) throws SimStatusException {
		// All shared results are reset before the call. If no callback arrives, requestToken stays
		// -1 and the code stays 1, so the check below fails; for example, token 7 times out, 7 !=
		// -1, and an exception is thrown.
		isSimLocked=true;
		requestToken = -1;
		responseArrived = false;
		responseCodeFromCallback = 1;
		try {
			Logger2.log("SimStatus -> isSimLocked : token : " + token);
			// A direct return of 1 means the service rejected the request, so there is no callback
			// to wait for.
			if (remoteSimlockManager.uimRemoteSimlockGetSimlockStatus(token) == 1) {
				Logger2.log("SimStatus -> isSimLocked : aidl call back returned error response");
				throw new SimStatusException("isSimLocked Error",
						1);
			}
			synchronized (waitObject) {
				waitForResponse();
			}
			// The token comparison rejects a reply that belongs to another request.
			if ((token == requestToken)
					&& (responseCodeFromCallback == 0)) {

			} else {
				Logger2.log("SimStatus -> isSimLocked :  Token or responseCodeFromCallback didnt match");
				throw new SimStatusException("isSimLocked Error",
						1);
			}
		} catch (Throwable e) {
			// This catch also rewraps the SimStatusExceptions thrown above, so their messages gain
			// a second prefix.
			Logger2.logError("SimStatus -> isSimLocked  : " + e.getMessage());
			e.printStackTrace();
			throw new SimStatusException("isSimLocked Error" + e.getMessage(),
					1);
		}
		return isSimLocked;
	}

	@Override
	public byte[] generateRequest(int token, int category)
			throws SimStatusException {
		requestToken = -1;
		responseCodeFromCallback = 1;
		// Cleared so that data from an earlier request is not left in place for this call.
		generateRequestData=null;
		responseArrived = false;
		try {

			Logger2.log("SimStatus -> uimRemoteSimlockGenerateRequest : token : "
					+ token);
			if (remoteSimlockManager.uimRemoteSimlockGenerateRequest(token,
					category) == 1) {
				throw new SimStatusException("generateRequest Error",
						1);
			}
			synchronized (waitObject) {
				waitForResponse();
			}
			if ((token == requestToken)
					&& (responseCodeFromCallback == 0)) {

			} else {
				throw new SimStatusException("generateRequest Error",
						1);
			}

		} catch (Throwable e) {
			Logger2.logError("SimStatus -> generateRequest  : " + e.getMessage());
			throw new SimStatusException("generateRequest Error"
					+ e.getMessage(), 1);
		}
		return generateRequestData;
	}

	@Override
	public boolean startOrStopUnlockTimer(int token, int option)
			throws SimStatusException {

		Logger2.log("getUnlockTimer : token : " + token);
		requestToken = -1;
		// -1 marks that no timer reply has arrived yet.
		unlockTimerValue = -1;
		responseArrived = false;
		responseCodeFromCallback = 1;
		boolean returnValue = false;
		try {
			Logger2.log("SimStatus -> uimRemoteSimlockUnlockTimer : token : " + token);
			int statusReturned = remoteSimlockManager.uimRemoteSimlockUnlockTimer(token, option);
			Logger2.log("getUnlockTimer (should be only o or 1) : "
					+ statusReturned);
					

			// Only 1 is treated as an error here; any other return value goes on to wait for the
			// callback.
			if (statusReturned == 1) {
				Logger2.log("startOrStopUnlockTimer ==  SimLockConstants.UIM_REMOTE_SIMLOCK_ERROR");
				throw new SimStatusException("getUnlockTimer Error",
						1);
			} else {
				Logger2.log("startOrStopUnlockTimer == Success");
				synchronized (waitObject) {
					waitForResponse();
				}
			}
			Logger2.log("SimStatus -> startOrStopUnlockTimer  : token " + token
					+ "   <----> response code from callback : "
					+ responseCodeFromCallback);
			if ((token == requestToken)
					&& (responseCodeFromCallback == 0)) {
				// This branch is reached only when the code is 0, so it always yields true;
				// failures leave through exceptions.
				returnValue = (responseCodeFromCallback == 0) ? true : false;
			} else {
				throw new SimStatusException("generateRequest Error",
						1);
			}
		} catch (Throwable e) {
			Logger2.logError("SimStatus -> startOrStopUnlockTimer  : " + e.getMessage());
			throw new SimStatusException("startOrStopUnlockTimer Error"
					+ e.getMessage(), 1);
		}
		return returnValue;
	}

	@Override
	public byte[] processSimlockData(int token, byte[] Data)
			throws SimStatusException {
		requestToken = -1;
		responseArrived = false;
		responseCodeFromCallback = 1;
		try {
			Logger2.log("SimStatus -> uimRemoteSimlockProcessSimlockData : token : "
							+ token);
			if (remoteSimlockManager.uimRemoteSimlockProcessSimlockData(token,
					Data) == 1) {
				throw new SimStatusException("processSimlockData Error",
						1);
			}
			synchronized (waitObject) {
				waitForResponse();
			}
			// On success the returned array is whatever the process-data callback stored in
			// processSimlockData.
			if ((token == requestToken)
					&& (responseCodeFromCallback == 0)) {

			} else {
				throw new SimStatusException("processSimlockData Error",
						1);
			}

		} catch (Throwable e) {
			Logger2.logError("SimStatus -> processSimlockData  : " + e.getMessage());
			throw new SimStatusException("processSimlockData Error"
					+ e.getMessage(), 1);
		}
		return processSimlockData;
	}

	public int[] getMajorMinorVersion(int token) throws SimStatusException {
		requestToken = -1;
		responseArrived = false;
		responseCodeFromCallback = 1;
		try {
			// Same request pattern as the other methods, with the version callback supplying
			// majorValue and minorValue.
			if (remoteSimlockManager.uimRemoteSimlockGetVersion(token) == 1) {
				throw new SimStatusException("getMajorVersion Error",
						1);
			}
			synchronized (waitObject) {
				waitForResponse();
			}
			if ((token == requestToken)
					&& (responseCodeFromCallback == 0)) {

			} else {
				throw new SimStatusException("isSimLocked Error",
						1);
			}

		} catch (Throwable e) {
			Logger2.logError("SimStatus -> getMajorMinorVersion  : " + e.getMessage());
			throw new SimStatusException("getMajorMinorVersion Error"
					+ e.getMessage(), 1);
		}
		// Returns a new two-element array: the major version first, then the minor version.
		return (new int[] { majorValue, minorValue });
	}

}
