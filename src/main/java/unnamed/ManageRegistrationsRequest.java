/*
 * Holds the server config, the user's session and the caller's extras for the manage-registrations
 * screen, and runs its SDK calls on one background thread. withContext must be called before any
 * action, because the SDK is built on first use from the context's application context and error
 * texts are resolved through the same context. A fetch posts the registration list to the view
 * model. Rename and delete outcomes arrive later through handleResult, which shows a failure and
 * reloads the list. A runtime exception thrown by an action becomes a toast message instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.OperationResult;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.RegData;
import com.dorrotro.android.client.appsdk_plus.SessionData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the manage-registrations screen needs: the server, the user's session and the caller's extras.
 * Its actions call the SDK off the main thread; lists and messages reach the screen's view model,
 * and the SDK's own rename / delete results come back through handleResult.
 */
public class ManageRegistrationsRequest {
    public final AppSdkPlusConfig config;
    public final SessionData sessionData;
    public final HashMap<String, String> extras;
    public Context context;
    public AppSDKPlus sdk;
    /**
     * A single worker thread runs actions in the order they were submitted, so a reload queued by
     * handleResult runs after any earlier action still pending.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ManageRegistrationsRequest(AppSdkPlusConfig config, SessionData sessionData, HashMap<String, String> extras) {
        this.config = config;
        this.sessionData = sessionData;
        this.extras = extras;
    }

    public ManageRegistrationsRequest withContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two SDK
     * instances.
     */
    public synchronized AppSDKPlus sdk() {
        if (sdk == null) {
            sdk = new AppSDKPlus(config, context.getApplicationContext());
        }
        return sdk;
    }

    public void fetchRegistrations(RegistrationsViewModel viewModel) {
        run(viewModel, () -> viewModel.getRegistrationUpdates().postValue(
                new RegistrationsViewModel.RegistrationsUpdate(sdk().getRegistrations(sessionData, extras))));
    }

    public void renameRegistration(Activity activity, JSONObject registration, RegData regData, RegistrationsViewModel viewModel) {
        // Only the registration's "handle" field identifies it to the SDK. The outcome is not
        // posted here but reported later through handleResult.
        run(viewModel, () -> sdk().updateRegistration(activity, sessionData, registration.optString("handle"), regData, extras));
    }

    public void deleteRegistration(Activity activity, JSONObject registration, RegistrationsViewModel viewModel) {
        run(viewModel, () -> sdk().deleteRegistration(activity, sessionData, registration.optString("handle"), extras));
    }

    public void deleteAll(Activity activity, RegistrationsViewModel viewModel) {
        run(viewModel, () -> sdk().deleteAllRegistrations(activity, sessionData, extras));
    }

    /** A rename or deletion the SDK reports: the list is read again, a failure is shown. */
    public void handleResult(RegistrationsViewModel viewModel, OperationResult result) {
        // Other operation types are ignored, so only renames and deletions lead to a toast and a
        // reload.
        if (result.operationType != OperationResultListener.ListenerOperationType.RENAME_REG
                && result.operationType != OperationResultListener.ListenerOperationType.DELETE_REG) {
            return;
        }
        if (!result.success) {
            viewModel.getResultToasts().postValue(new Pair<>(result.operationType, message(result.exception)));
        }
        // The list is reloaded after both success and failure, so the screen shows the server's
        // current state either way.
        fetchRegistrations(viewModel);
    }

    /**
     * Only RuntimeException is caught. Its message goes to the general toast stream with a null
     * operation type, not to the per-operation result stream.
     */
    public void run(RegistrationsViewModel viewModel, Runnable action) {
        executor.execute(() -> {
            try {
                action.run();
            } catch (RuntimeException e) {
                viewModel.getToastMessages().postValue(new Pair<>(null, message(e)));
            }
        });
    }

    public String message(RuntimeException e) {
        // An AppSDKException carries its own result type; any other runtime exception maps to
        // FAILURE. The chosen type's text is then resolved with the context.
        ResultType type = e instanceof AppSDKException ? ((AppSDKException) e).getResultType() : ResultType.FAILURE;
        return type.getMessage(context);
    }
}
