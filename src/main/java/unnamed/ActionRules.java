/*
 * Builds a lookup once, at class load, from each SPC action name to the status codes it may answer
 * with and the parameter names each status must carry. Several actions share the same inner map
 * instance.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The statuses that each SPC action may answer with, and the parameters each status must carry
 * (SpcResponse.validate): a status not listed for the action is unexpected.
 */
public abstract class ActionRules {
    public static final Map<String, Map<Integer, String[]>> ACTION_STATUS_VALIDATION_RULES = build();

    /**
     * Reads its arguments as pairs of status and parameter array: rules(6000, {"token"}, 6001,
     * none) maps 6000 to token and 6001 to no parameters.
     */
    static Map<Integer, String[]> rules(Object... statusAndParams) {
        Map<Integer, String[]> rules = new HashMap<>();
        for (int i = 0; i < statusAndParams.length; i += 2) {
            rules.put((Integer) statusAndParams[i], (String[]) statusAndParams[i + 1]);
        }
        return rules;
    }

    static Map<String, Map<Integer, String[]>> build() {
        String[] none = new String[0];
        // Shared by the four assertion and authentication actions: 6000 must carry token and 6302
        // must carry challenge, while the other statuses carry nothing.
        Map<Integer, String[]> auth = rules(6000, new String[] {"token"}, 6302, new String[] {"challenge"},
                6001, none, 6002, none, 6003, none, 6004, none, 6005, none, 6009, none, 6300, none);
        Map<Integer, String[]> query = rules(6000, none, 6001, none, 6002, none, 6003, none, 6004, none, 6005, none);
        Map<String, Map<Integer, String[]>> all = new HashMap<>();
        all.put("queryAssertion", auth);
        all.put("getAuthentication", auth);
        all.put("assertionChallenge", auth);
        all.put("postChallenge", auth);
        all.put("getEntitlement", rules(6000, new String[] {"response"}, 6001, none, 6002, none, 6004, none, 6005, none));
        all.put("queryEntitlement", rules(6000, new String[] {"response"}, 6001, none, 6002, none, 6004, none, 6005, none));
        all.put("queryNSHostAlias", rules(6000, new String[] {"aliasMDN"}, 6001, none, 6002, none, 6004, none, 6005, none));
        all.put("querySIMStatus", query);
        all.put("getSIMStatus", query);
        return all;
    }
}
