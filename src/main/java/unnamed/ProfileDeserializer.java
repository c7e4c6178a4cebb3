/*
 * Loads a profile from a JSON file with Gson, using this class as the Profile adapter. The adapter
 * takes the root object's "data", "alg" and "sign" members and turns data into a Data object,
 * whether it arrives as an object or as a JSON string. It then builds the Profile from the three
 * parts. A read or parse failure, or empty input, yields Profile.EMPTY instead of an exception or
 * null.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelvatix.mips.services.selfupdate.profile.Data;
import com.pelvatix.mips.services.selfupdate.profile.Profile;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Type;

public class ProfileDeserializer
        implements JsonDeserializer<Profile> {
    /**
     * Reads a downloaded profile file; a file that can't be read or parsed gives Profile.EMPTY.
     */
    public static Profile parse(File file) {
        try (Reader reader = new FileReader(file)) {
            Profile profile = new GsonBuilder()
                    .registerTypeAdapter(Profile.class, new ProfileDeserializer())
                    .create()
                    .fromJson(reader, Profile.class);
            // Gson returns null for an empty file, which is mapped to EMPTY here.
            return profile == null ? Profile.EMPTY : profile;
        } catch (Exception e) {
            Logger3.error("ProfileDeserializer parse failed: " + e);
            return Profile.EMPTY;
        }
    }

    public final Data parseData(JsonElement profile) {
        Data data;
        if (profile == null) {
            Logger3.log("ProfileDeserializer profile null");
            data = new Data();
        } else if (profile instanceof JsonPrimitive) {
            Logger3.log("ProfileDeserializer json" + profile.getAsString());
            data = new Gson().fromJson(profile.getAsString(), Data.class);
        } else {
            data = new Gson().fromJson(profile, Data.class);
        }
        return data;
    }

    @Override
    public Profile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Throws when the root isn't an object; parse catches that and returns EMPTY.
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement profile = jsonObject.get("data");
        JsonElement alg = jsonObject.get("alg");
        JsonElement signature = jsonObject.get("sign");
        Data data = parseData(profile);
        Logger3.log("ProfileDeserializer apps value " + data.apps);
        String alg1 = null,
                signature1 = null;
        // A missing alg or sign stays null in the Profile.
        if (alg != null)
            alg1 = alg.getAsString();
        if (signature != null)
            signature1 = signature.getAsString();
        return new Profile(data, alg1, signature1);
    }
}
