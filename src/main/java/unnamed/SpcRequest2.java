/*
 * Holds one named action of an SPC batch with a process-wide request id and its ordered
 * parameters; the name and the id are each exposed under several getter names.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** One action of an SPC batch: its name, a request id unique in the process, and its parameters. */
public class SpcRequest2 {
    /**
     * Starts at 1, and getAndIncrement is atomic, so requests built on different threads get
     * distinct ids.
     */
    public static final AtomicInteger nextId = new AtomicInteger(1);

    public final String name;
    public final int id;
    /**
     * Keeps insertion order; adding an existing key replaces its value but keeps its first
     * position.
     */
    public final LinkedHashMap<String, Object> params = new LinkedHashMap<>();

    public SpcRequest2(String name, Context context) {
        this.name = name;
        this.id = nextId.getAndIncrement();
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public String getName() {
        return name;
    }

    public String getActionName() {
        return name;
    }

    public String getAction() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getRequestId() {
        return id;
    }

    public LinkedHashMap getParams() {
        return params;
    }
}
