package unnamed;

import android.content.Context;

import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.CompanionServiceType;

/**
 * Companion service names and IMEIs of EPS requests, and the SM-DP+ address set for profile
 * downloads (eps_prefs, see DeviceIdentity).
 */
public abstract class ServiceNameValidator {

    /** The SM-DP+ to name in a download: forced when the environment overrides SPC's choice. */
    public static class AltSmdpConfig {
        public final boolean forceConfigured;
        public final String configuredSmdpAddress;

        public AltSmdpConfig(boolean forceConfigured, String configuredSmdpAddress) {
            this.forceConfigured = forceConfigured;
            this.configuredSmdpAddress = configuredSmdpAddress;
        }
    }

    public static AltSmdpConfig validate(Context context) {
        DeviceIdentity.SmdpTarget target = DeviceIdentity.getSmdpTarget(context);
        String address = target == DeviceIdentity.SmdpTarget.Custom ? DeviceIdentity.getCustomUrl(context) : null;
        return new AltSmdpConfig(DeviceIdentity.isOverrideSpc(context), address);
    }

    /** Absent = Omit; an unknown name throws IllegalArgumentException. */
    public static CompanionServiceType parseServiceType(String value) {
        if (ByteUtils.isNullOrEmpty(value)) {
            return CompanionServiceType.Omit;
        }
        return CompanionServiceType.valueOf(value);
    }

    public static boolean imeiMatches(String first, String second) {
        return IdentifierMatcher.compareImei(first, second) != IdentifierMatcher.MatchResult.MISMATCH;
    }
}
