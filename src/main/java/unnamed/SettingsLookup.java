/*
 * Resolves a key within one fixed settings group of the store, giving null when the group or the
 * key is absent.
 */
package unnamed;

import java.util.Map;

public final class SettingsLookup implements StringTransformer {
	public final SettingsStore2 store;
	public final String key;

	public SettingsLookup(SettingsStore2 store, String key) {
		this.key = key;
		this.store = store;
	}

	@Override
	public final String transform(String key) {
		Map s = (Map)SettingsStore2.getSettingsMap(this.store).get(this.key);
		return s != null && s.containsKey(key)?(String)s.get(key):null;
	}
}
