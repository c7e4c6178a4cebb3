package unnamed;

/**
 * Why a carrier profile is applied: UPDATED for a profile just fetched from the server, DEFAULT
 * when the stored profile is applied again (app upgrade, forced apply).
 */
public enum ProfileApplyMode {
    UPDATED,
    DEFAULT
}
