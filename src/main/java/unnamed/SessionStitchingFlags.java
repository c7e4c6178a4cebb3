/*
 * Reports session-stitching settings: isCollectionEnabled is always true, while
 * isSessionStitchingEnabled follows a flag created with a default of false.
 */
package unnamed;

public final class SessionStitchingFlags implements SessionStitchingConfig {

  public static final SettingsManager sessionStitchingFlag;

  static {
    // Creates the flags from the configuration source for the measurement package; of the four
    // created, only the session-stitching flag is kept in a field.
    FlagFactory flagFactory =
        (new FlagFactory(ConfigUris.forPackage("com.google.android.gms.measurement")))
            .applyOverrides()
            .applyDefaults();
    flagFactory.createFlag("measurement.collection.enable_session_stitching_token.client.dev", true);
    flagFactory.createFlag("measurement.collection.enable_session_stitching_token.first_open_fix", true);
    sessionStitchingFlag = flagFactory.createFlag("measurement.session_stitching_token_enabled", false);
    flagFactory.createFlag("measurement.link_sst_to_sid", true);
  }

  @Override
  public final boolean isCollectionEnabled() {
    return true;
  }

  @Override
  public final boolean isSessionStitchingEnabled() {
    // Unboxes the flag value as a Boolean, so a non-Boolean value fails with ClassCastException.
    return (Boolean) sessionStitchingFlag.getValue();
  }
}
