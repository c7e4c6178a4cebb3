package unnamed;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands a list result to a thread blocked on the reference.
 */
public final class ListResultCallback extends BaseListCallback {

  public final AtomicReference resultRef;

  public ListResultCallback(MeasurementService broker, AtomicReference atomicReference) {

    resultRef = atomicReference;
  }

  @Override
  public final void onResult(List list) {

    // publish the result and wake any thread waiting on the reference
    synchronized (resultRef) {
      resultRef.set(list);
      resultRef.notifyAll();
    }
  }
}
