package unnamed;

import android.content.Context;

/** Drops the Wi-Fi records up to a cutoff time once the server has them (or refused them as too large). */
public class RecordCleaner {
    public final Context context;
    public WifiRecordStore store;
    public long cutoff;

    public RecordCleaner(Context context) {
        this.context = context;
    }

    public void prepare() {
        store = new WifiRecordStore(context);
    }

    public void setCutoff(long cutoff) {
        this.cutoff = cutoff;
    }

    public void execute() {
        try {
            store.deleteBefore(cutoff);
        } finally {
            store.close();
        }
    }
}
