package unnamed;

import android.content.Context;

import com.ixtanex.messaging.web.dto.PingRequestDto;

/**
 * Keeps the pending server change (the new URL, announced by ping) until the ping job sends it.
 */
public class ServerUrlStore {
    private final Context context;

    public ServerUrlStore(Context context) {
        this.context = context;
    }

    public void save(PingRequestDto serverUrlChange) {
        Prefs.putObject("server_url_change", serverUrlChange, context);
    }

    public PingRequestDto load() {
        return (PingRequestDto) Prefs.getObject("server_url_change", PingRequestDto.class, context);
    }
}
