package unnamed;

import androidx.lifecycle.MutableLiveData;

/**
 * Carries one result from a background task to the activity that observes it.
 */
public class ResultSink extends MutableLiveData<Object> {
}
