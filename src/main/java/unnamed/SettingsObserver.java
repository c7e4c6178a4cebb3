package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

public final class SettingsObserver extends ContentObserver {
    public final DefaultService owner;

    // The handler argument is ignored; the observer is created without one.
    public SettingsObserver(DefaultService defaultService, Handler handler) {
        super(null);
        this.owner = defaultService;
    }

    @Override
    public final void onChange(boolean selfChange) {
        DefaultService.getInvalidated(this.owner).set(true);
    }
}
