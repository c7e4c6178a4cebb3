package unnamed;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * Carries results from background tasks to the activity that observes them. A value set from a
 * background thread is handed to the main thread, where observers get it.
 */
public class ResultSink extends MutableLiveData<Object> {
    @Override
    public void setValue(Object value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value);
        } else {
            postValue(value);
        }
    }
}
