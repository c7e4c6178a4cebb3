package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * The SIM states (the "ss" extra of SIM_STATE_CHANGED) at which a new SIM is known: accounts kept
 * for another SIM are cleared then.
 */
public final class SimStateConfig {
    public static final SimStateConfig instance = new SimStateConfig();

    public List<String> getSimStates() {
        return Arrays.asList("LOADED", "READY");
    }
}
