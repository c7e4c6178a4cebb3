/*
 * Function that casts its input to a String, rejects null, and returns the id
 * SettingsStore2.lookupId finds for it in the held store.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public final class IdLookupFunction extends AbstractFunction {
    public final SettingsStore2 settingsStore;

    public IdLookupFunction(SettingsStore2 settingsStore2, int i) {
        super(20);
        this.settingsStore = settingsStore2;
    }

    @Override
    public final Object apply(Object obj) {
        String str = (String) obj;
        Preconditions.checkNotNull(str);
        return SettingsStore2.lookupId(this.settingsStore, str);
    }
}
