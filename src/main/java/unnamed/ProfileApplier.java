/*
 * A lazily created singleton parses the profile JSON with Gson and reads the SIM operator and
 * GID1. It then walks the configs in order and stops at the first one that accepts this phone.
 * apply writes that config's module settings, the config itself as JSON and the mode name into one
 * CarrierPreferences editor, committed with a single apply. Order in the profile is therefore the
 * priority, and nothing is written when no config matches.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.pelvatix.mips.services.carrier.model.Module;
import com.pelvatix.mips.services.carrier.model.Mvsconfig;
import com.pelvatix.mips.services.carrier.model.SubModule;

import java.util.List;

/**
 * Applies a carrier profile: of the profile's configs, the first whose make, model, MCC, MNC, GID1
 * and GID2 lists all accept this phone (an empty list accepts any) is applied; each of its module
 * settings is stored as "module.<module id>.<setting id>" in CarrierPreferences.
 */
public class ProfileApplier {
    private static ProfileApplier instance;

    /** The profile document: {"mvsconfig": [config, ...]}. */
    static class CarrierProfile {
        @SerializedName("mvsconfig")
        List<Mvsconfig> mvsconfig;
    }

    public static synchronized ProfileApplier getInstance() {
        if (instance == null) {
            instance = new ProfileApplier();
        }
        return instance;
    }

    /** True when a config of the profile matched this phone and was applied. */
    public boolean applyProfile(Context context, String json, ProfileApplyMode mode) {
        // An empty or null string, unreadable JSON, or a document without "mvsconfig" all return
        // false without touching stored settings.
        if (TextUtils.isEmpty(json)) {
            CarrierLog.debug("ProfileApplier: no profile to apply (" + mode + ")");
            return false;
        }
        CarrierProfile profile;
        try {
            profile = new Gson().fromJson(json, CarrierProfile.class);
        } catch (JsonParseException e) {
            CarrierLog.error("ProfileApplier", "profile not readable: " + e.getMessage());
            return false;
        }
        if (profile == null || profile.mvsconfig == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        // The SIM operator is the MCC followed by the MNC: "310260" splits into MCC "310" and MNC
        // "260". A value shorter than five characters leaves both null, so only configs with empty
        // MCC and MNC lists can match.
        String mcc = operator != null && operator.length() >= 5 ? operator.substring(0, 3) : null;
        String mnc = operator != null && operator.length() >= 5 ? operator.substring(3) : null;
        String gid1 = null;
        // Reading GID1 can throw SecurityException without phone permission. gid1 then stays null
        // and matches only configs with an empty GID1 list.
        try {
            gid1 = tm == null ? null : tm.getGroupIdLevel1();
        } catch (SecurityException e) {
            CarrierLog.debug("ProfileApplier: GID1 not readable");
        }
        for (Mvsconfig config : profile.mvsconfig) {
            // GID2 is always compared as null, so a config with a non-empty GID2 list never
            // matches.
            if (accepts(config.getMakeInfo(), Build.MANUFACTURER) && accepts(config.getModelInfo(), Build.MODEL)
                    && accepts(config.getMcc(), mcc) && accepts(config.getMnc(), mnc)
                    && accepts(config.getGid1(), gid1) && accepts(config.getGid2(), null)) {
                apply(context, config, mode);
                return true;
            }
        }
        CarrierLog.debug("ProfileApplier: no config for " + Build.MANUFACTURER + "/" + Build.MODEL + "/" + operator);
        return false;
    }

    /**
     * A null or empty list accepts anything. Otherwise the value must equal an entry, ignoring
     * case, and a null value matches no entry. For example, ["Pixel 7"] accepts "pixel 7" but not
     * null.
     */
    static boolean accepts(List<String> accepted, String value) {
        if (accepted == null || accepted.isEmpty()) {
            return true;
        }
        for (String item : accepted) {
            if (item != null && item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    void apply(Context context, Mvsconfig config, ProfileApplyMode mode) {
        android.content.SharedPreferences.Editor editor = CarrierPreferences.preferences(context).edit();
        if (config.getModule() != null) {
            for (Module module : config.getModule()) {
                if (module.getSubModules() == null) {
                    continue;
                }
                for (SubModule sub : module.getSubModules()) {
                    // If two settings produce the same key, the later one overwrites the earlier
                    // one in the editor. A module with null sub-modules writes nothing.
                    editor.putString("module." + module.getId() + "." + sub.getId(), sub.getValue());
                }
            }
        }
        // The whole matched config is stored as JSON next to its settings, together with the
        // mode's name, in the same commit.
        editor.putString("appliedProfile", new Gson().toJson(config));
        editor.putString("appliedMode", mode.name());
        editor.apply();
        CarrierLog.info("ProfileApplier: profile applied (" + mode + ")");
    }
}
