package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * State of the registration screen: its rows, error messages and rename requests (key id, name).
 * Values are posted, so background work may set them.
 */
public class KeyListViewModel extends ViewModel {
    public static class State {
        public final List items;

        public State(List items) {
            this.items = items;
        }
    }

    public final MutableLiveData<Object> state = new MutableLiveData<>();
    public final MutableLiveData<Object> errorMessages = new MutableLiveData<>();
    public final MutableLiveData<Object> renameRequests = new MutableLiveData<>();

    public MutableLiveData<Object> getState() {
        return state;
    }

    public MutableLiveData<Object> getErrorMessages() {
        return errorMessages;
    }

    public MutableLiveData<Object> getRenameRequests() {
        return renameRequests;
    }
}
