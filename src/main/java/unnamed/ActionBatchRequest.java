/*
 * Holds the responses of a batched request, keyed by response id in the order given, plus a
 * name-to-id map that only updateRefIds fills from a ResultVisitor's request actions.
 * findActionToRun picks the one response that stands for the whole batch, and getResultCode and
 * executeNextAction both go through it. Until updateRefIds has run the name map is empty, so with
 * two or more responses findActionToRun returns null and getResultCode returns -1. checkResponse
 * demands a response for every request action and validates each one against its request.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ActionBatchRequest extends NetworkResult {

    /**
     * Searched in this order; the first of these names whose response did not succeed becomes the
     * action to run.
     */
    public static final String[] PREFERRED_ACTION_NAMES = new String[]{
        "queryAssertion",
        "getAuthentication",
        "assertionChallenge",
        "postChallenge"
    };

    /**
     * A later response with an already-used id replaces the earlier value but keeps its position,
     * so allSucceeded and toString walk first-seen order.
     */
    public final LinkedHashMap<Integer, SpcResponse> actionsByKey;
    /**
     * Maps a request name to the first matching id that also has a response.
     */
    public final HashMap<String, Integer> refIdsByName;

    public ActionBatchRequest(SpcResponse[] actions) {

        if (actions == null) {
            throw new IllegalArgumentException("actions cannot be null");
        }

        this.actionsByKey = new LinkedHashMap<>(actions.length);
        this.refIdsByName = new HashMap<>(actions.length);

        for (SpcResponse action : actions) {
            actionsByKey.put(action.getResponseId(), action);
        }
    }

    @Override
    public boolean isBatch() {
        return true;
    }

    @Override
    public int getResultCode() {
        SpcResponse action = findActionToRun();
        return action != null ? action.getStatusOrMalformed() : -1;
    }

    @Override
    public boolean allSucceeded() {
        // Stops at the first response that did not succeed; an empty batch counts as all
        // succeeded.
        Iterator iterator = this.actionsByKey.values().iterator();

        SpcResponse action;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            action = (SpcResponse) iterator.next();
        } while (action.isSuccess());

        return false;
    }

    @Override
    public void checkResponse(ResultVisitor visitor) throws SpcValidationException {
        Collection<SpcRequest2> subRequests = visitor.getActions().values();

        SpcRequest2 subRequest;
        SpcResponse action;
        // validate sits in the update clause, so each response is validated only after the null
        // check below has passed; responses with no matching request are never checked.
        for (Iterator iterator = subRequests.iterator(); iterator.hasNext(); action.validate(subRequest)) {
            subRequest = (SpcRequest2) iterator.next();
            action = this.getActionById(subRequest.getId());
            if (action == null) {
                throw new SpcValidationException(
                    "missing response for request action '" + subRequest.getName() + "" + subRequest.getId() + "'",
                    null,
                    visitor,
                    this
                );
            }
        }
    }

    public final SpcResponse findActionToRun() {

        // An empty batch throws here, so getResultCode throws rather than returning -1.
        if (this.actionsByKey.size() == 0) {
            throw new IllegalStateException("request contains no actions");
        }
        if (this.actionsByKey.size() == 1) {
            Iterator iterator = this.actionsByKey.values().iterator();
            if (iterator.hasNext()) {
                SpcResponse action = (SpcResponse) iterator.next();
                return action;
            }
        }

        SpcResponse action;
        for (String preferredActionName : PREFERRED_ACTION_NAMES) {
            // Preferred responses that succeeded are skipped; for example, if queryAssertion
            // succeeded and getAuthentication failed, getAuthentication is returned even if
            // postChallenge also failed.
            if (this.refIdsByName.containsKey(preferredActionName) && this.actionsByKey.containsKey(this.refIdsByName.get(preferredActionName))) {
                action = (SpcResponse) this.actionsByKey.get(this.refIdsByName.get(preferredActionName));
                if (!action.isSuccess()) {
                    action.getStatusOrMalformed();
                    return action;
                }
            }
        }

        // Fallback: the first non-preferred name in HashMap iteration order wins whatever its
        // status; if every mapped name is preferred and succeeded, null is returned.
        nextName:
        for (String subActionName : this.refIdsByName.keySet()) {
            // preferred names were already handled above
            for (String preferredActionName : PREFERRED_ACTION_NAMES) {
                if (preferredActionName.equals(subActionName)) {
                    continue nextName;
                }
            }

            action = (SpcResponse) this.actionsByKey.get(this.refIdsByName.get(subActionName));
            if (action == null) {
                throw new IllegalStateException("cannot find action '" + subActionName + "' with refId: " + this.refIdsByName.get(subActionName));
            }

            return action;
        }
        return null;
    }

    public SpcResponse getActionByRefId(String refId) {
        return !this.refIdsByName.containsKey(refId) ? null : this.actionsByKey.get(this.refIdsByName.get(refId));
    }

    public SpcResponse getActionById(int originalId) {
        return this.actionsByKey.get(originalId);
    }

    public void executeNextAction() {
        SpcResponse action = this.findActionToRun();
        if (action != null) {
            action.logResponseCode();
        }

    }

    public String getNamePrefix() {
        return "";
    }

    public void updateRefIds(ResultVisitor visitor) {
        // Cleared before the null check, so a null visitor still leaves the map empty.
        this.refIdsByName.clear();
        if (visitor == null) {
            throw new IllegalArgumentException("request cannot be null");
        }
        Iterator iterator = visitor.getActions().values().iterator();

        while (true) {
            SpcRequest2 subRequest;
            Integer subRequestId;
            String subRequestName;
            // Skips request actions whose id has no response, so every stored id exists in
            // actionsByKey.
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                subRequest = (SpcRequest2) iterator.next();
                subRequestName = subRequest.getName();
                subRequestId = subRequest.getId();
            } while (!this.actionsByKey.containsKey(subRequestId));

            // Only the first id seen for a name is kept; later duplicates are ignored.
            if (!this.refIdsByName.containsKey(subRequestName)) {
                this.refIdsByName.put(subRequestName, subRequestId);
            }
        }
    }

    @Override
    public String toString() {
        // The status text is fixed at 200 whatever the responses hold.
        String msg = this.getNamePrefix() + "(http: 200): ";
        boolean isFirst = true;

        for (SpcResponse action : this.actionsByKey.values()) {
            if (!isFirst) {
                msg = msg + ", ";
            } else {
                isFirst = false;
            }

            msg = msg + action;
        }

        return msg;
    }
}
