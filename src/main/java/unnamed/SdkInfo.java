package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.pelvatix.eps.EpsVersionInfo;
import com.pelvatix.eps.util.EpsLog;
import com.pelvatix.mips.eap.api.SpcQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * SdkInfo is a collection of boilerplate access methods to obtain
 * various bits of information relevant to the SDK package, such as
 * build time, target environment, enabled features, and so on.
 */
public abstract class SdkInfo {

    /**
     * Spaces around each comma are absorbed, so "a , b" splits into "a" and "b".
     */
    public static final Pattern COMMA_PATTERN = Pattern.compile(" *, *");

    /**
     * @return long timestamp when SDK was built, -1 if not known
     */
    public static long getBuildTime(final Context context) {

        // Returns -1 when the build-time string resource is not a parseable long, such as an empty
        // value.
        final String buildTime = context.getString(StringResources.prov_lib_build_time);
        try {
            return Long.parseLong(buildTime);
        }
        catch (NumberFormatException nfe) {
            return -1;
        }
    }

    /**
     * @return array of Strings containing names of enabled SDK features.
     *
     * 'd-log' is included as a feature if debug logging is enabled;
     * 'perms-ui' is always included.
     */
    public static String[] getFeatureList() {

        // The CSV is empty, so the split adds nothing and only the flags below end up in the list.
        final String featureCsv = "";
        final List<String> featureList = new ArrayList<>();

        Collections.addAll(featureList, TextUtils.split(featureCsv, COMMA_PATTERN));

        // With debug logging on, the result is ["d-log", "perms-ui"]; otherwise only ["perms-ui"].
        if (EpsLog.isDebugEnabled()) {
            featureList.add("d-log");
        }
        featureList.add("perms-ui");

        return featureList.toArray(new String[0]);
    }

    /**
     * Feature list and build time are read fresh on each call rather than cached.
     */
    public static EpsVersionInfo getVersionInfo(Context context) {
        return new EpsVersionInfo(
                "1.5.2",
                43,
                getFeatureList(),
                getBuildTime(context),
                new SpcQuery().getSpcTarget(context).toString(),
                DeviceIdentity.getSmdpTarget(context).toString(),
                DeviceIdentity.isOverrideSpc(context)
        );
    }
}
