package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * JSON of the login engine's requests and responses: only the fields marked @Expose, under their
 * @SerializedName names.
 */
public class JsonCodec {

    private static JsonCodec instance;

    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static synchronized JsonCodec getInstance() {
        if (instance == null) {
            instance = new JsonCodec();
        }
        return instance;
    }

    public String serialize(Object value) {
        return gson.toJson(value);
    }

    /** A malformed document throws IllegalArgumentException. */
    public Object deserialize(String json, Class cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
