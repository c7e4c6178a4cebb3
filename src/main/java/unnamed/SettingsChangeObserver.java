package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Notifies SettingsManager whenever the observed content changes.
 * The constructor arguments are not used.
 */
public final class SettingsChangeObserver extends ContentObserver {
     public SettingsChangeObserver(SettingsSource settings, Handler settingsChangeHandler) {
          super(null);
     }

     @Override
     public final void onChange(boolean selfChange) {
          SettingsManager.onContentChanged();
     }
}
