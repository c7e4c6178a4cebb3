package unnamed;

import java.util.LinkedHashMap;

/** One SPC batch being sent: its actions (SpcRequest2) by request id, in the order added. */
public class ResultVisitor {
    public final LinkedHashMap<Integer, SpcRequest2> actions = new LinkedHashMap<>();

    public void addRequest(SpcRequest2 request) {
        actions.put(request.getId(), request);
    }

    public LinkedHashMap<Integer, SpcRequest2> getActions() {
        return actions;
    }

    public LinkedHashMap<Integer, SpcRequest2> getRequests() {
        return actions;
    }
}
