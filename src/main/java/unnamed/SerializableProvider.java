package unnamed;

import org.json.JSONObject;

/** A clock whose reference is saved with the time client's state. */
public interface SerializableProvider {

    JSONObject serialize();

    /** False when the saved state can't be used. */
    boolean restore(JSONObject state);
}
