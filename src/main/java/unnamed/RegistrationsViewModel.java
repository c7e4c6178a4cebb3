package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONArray;

/**
 * State of the manage-registrations screen: the last registration list and the messages to show.
 * Values are posted, so the request's background work may set them.
 */
public class RegistrationsViewModel extends ViewModel {
    public static class RegistrationsUpdate {
        public final JSONArray registrations;

        public RegistrationsUpdate(JSONArray registrations) {
            this.registrations = registrations;
        }
    }

    public final MutableLiveData<Object> toastMessages = new MutableLiveData<>();
    public final MutableLiveData<Object> resultToasts = new MutableLiveData<>();
    public final MutableLiveData<Object> registrationUpdates = new MutableLiveData<>();

    public MutableLiveData<Object> getToastMessages() {
        return toastMessages;
    }

    public MutableLiveData<Object> getResultToasts() {
        return resultToasts;
    }

    public MutableLiveData<Object> getRegistrationUpdates() {
        return registrationUpdates;
    }
}
