package unnamed;

import android.net.Uri;

public final class UriResolver implements UriLookup {

    public final ItemMap map;

    public UriResolver(ItemMap map) {
        this.map = map;
    }

    @Override
    public final String lookup(Uri uri, String shortcutName, String prefix, String name) {
        String mapKey;
        if (uri != null) {
            mapKey = uri.toString();
        } else {
            mapKey = null;
        }
        if (mapKey == null) {
            mapKey = shortcutName;
        }
        ItemMap itemMap = null;
        if (mapKey != null && (itemMap = this.map) != null) {
            itemMap = (ItemMap) itemMap.get(mapKey);
        }
        if (itemMap == null) {
            return null;
        }
        if (prefix != null) {
            name = prefix + name;
        }
        return (String) itemMap.get(name);
    }
}
