package stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.IRuntimeService;

/**
 * Stand-in for the carrier security app's RuntimeService, which can't be had here: the binder that
 * the test hands to the app's bindService as that app would; it keeps the screen ids it was asked
 * to open and answers 0.
 */
public class VspRuntimeService extends IRuntimeService.Stub {
    public final List<Integer> launched = new CopyOnWriteArrayList<>();

    @Override
    public int launchScreen(int screenId) {
        launched.add(screenId);
        return 0;
    }
}
