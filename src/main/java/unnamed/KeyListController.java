/*
 * Runs the key list screen's actions, each of which reports back only by posting to the given view
 * model's LiveData. refresh, deregister and rename queue their SDK calls through run on one
 * background thread, in call order. register hands its work to a RegistrationTask. deregister and
 * rename post no rows themselves; the rows are read again once the SDK's result reaches
 * handleResult. Failures end up in errorMessages as (result type, message) pairs.
 */
package unnamed;

import android.app.Activity;
import android.util.Pair;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.OperationResult;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.RegData;
import com.dorrotro.android.client.utils.ActivityProxy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The registration screen's actions for one request: the rows are the user's registrations on the
 * server (this device's as "platform"); register runs a RegistrationTask, deregister and rename
 * call the SDK. Work runs off the main thread; results reach the view model.
 */
public class KeyListController {
    public final RegistrationFragmentRequest request;
    public AppSDKPlus sdk;
    /**
     * A single thread keeps SDK calls in submission order, so a refresh queued after a delete sees
     * the delete.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public KeyListController(RegistrationFragmentRequest request) {
        this.request = request;
    }

    /**
     * Synchronized because both the main thread (register) and the executor thread can make the
     * first call; only one instance is built. The application context keeps the activity out of
     * the SDK.
     */
    public synchronized AppSDKPlus sdk() {
        if (sdk == null) {
            sdk = new AppSDKPlus(request.config, request.context.getApplicationContext());
        }
        return sdk;
    }

    public void refresh(Activity activity, KeyListViewModel viewModel) {
        run(activity, viewModel, () -> {
            // These are blocking calls, made here on the executor thread.
            JSONArray registrations = sdk().getRegistrations(request.sessionData, request.options);
            String deviceId = sdk().getDeviceId();
            List<RegistrationOptions> items = new ArrayList<>();
            for (int i = 0; i < registrations.length(); i++) {
                // For an element that is not an object this is null, and the NullPointerException
                // that follows ends the refresh through run's catch as a FAILURE message.
                JSONObject registration = registrations.optJSONObject(i);
                RegistrationOptions item = new RegistrationOptions();
                item.handle = registration.optString("handle");
                item.name = registration.optString("authenticatorName");
                // Only the registration whose "id" equals this device's id is shown as platform;
                // every other one is cross-platform.
                item.type = deviceId.equals(registration.optString("id")) ? "platform" : "cross-platform";
                items.add(item);
            }
            // postValue because this runs off the main thread; each refresh replaces the whole
            // list.
            viewModel.getState().postValue(new KeyListViewModel.State(items));
        });
    }

    /** A registered row asks for a new name; another (or none: the register button) registers. */
    public void register(Activity activity, KeyListViewModel viewModel, RegistrationOptions item) {
        // Tapping a row that reports itself registered does not start a registration; it asks the
        // screen for a new name, using the same channel as requestCredentialName.
        if (item != null && item.isRegistered()) {
            viewModel.getRenameRequests().postValue(new Pair<>(item.handle, item.name));
            return;
        }
        new RegistrationTask(request.sessionData, sdk(), request, new RegistrationCallback() {
            @Override
            public void onResult(ResultType result, String message) {
                // Success posts nothing here; the list updates when handleResult sees the REG
                // result and refreshes.
                if (result != ResultType.SUCCESS) {
                    viewModel.getErrorMessages().postValue(new Pair<>(result, message));
                }
            }

            @Override
            public void requestCredentialName(String handle, String friendlyName) {
                viewModel.getRenameRequests().postValue(new Pair<>(handle, friendlyName));
            }
        }, item == null ? platformOption() : item, request.options, null)
                .execute(ActivityProxy.createFromActivity(activity));
    }

    /** What the register button registers: an authenticator of this device. */
    public static RegistrationOptions platformOption() {
        RegistrationOptions option = new RegistrationOptions();
        option.authenticatorAttachment = "platform";
        return option;
    }

    public void deregister(Activity activity, KeyListViewModel viewModel, RegistrationOptions item) {
        // The registration is identified by the row's handle only.
        run(activity, viewModel, () -> sdk().deleteRegistration(activity, request.sessionData, item.handle, request.options));
    }

    public void rename(Activity activity, KeyListViewModel viewModel, String keyId, String name) {
        // Only authenticatorName is set, so the update carries just the new name.
        RegData regData = new RegData();
        regData.authenticatorName = name;
        run(activity, viewModel, () -> sdk().updateRegistration(activity, request.sessionData, keyId, regData, request.options));
    }

    /** A registration, deletion or rename that the SDK reports: the rows are read again. */
    public void handleResult(Activity activity, KeyListViewModel viewModel, OperationResult result) {
        // Other operation types leave the list as it is.
        if (result.operationType == OperationResultListener.ListenerOperationType.REG
                || result.operationType == OperationResultListener.ListenerOperationType.DELETE_REG
                || result.operationType == OperationResultListener.ListenerOperationType.RENAME_REG) {
            refresh(activity, viewModel);
        }
    }

    public void run(Activity activity, KeyListViewModel viewModel, Runnable action) {
        executor.execute(() -> {
            try {
                // A Runnable cannot throw checked exceptions, so only runtime failures land here.
                // An AppSDKException keeps its own result type; anything else is reported as
                // FAILURE. The message is resolved against the activity.
                action.run();
            } catch (RuntimeException e) {
                ResultType type = e instanceof AppSDKException ? ((AppSDKException) e).getResultType() : ResultType.FAILURE;
                viewModel.getErrorMessages().postValue(new Pair<>(type, type.getMessage(activity)));
            }
        });
    }
}
