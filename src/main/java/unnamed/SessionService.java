/*
 * Contract for a per-user session service: sending messages, updating settings, disconnecting and
 * removing sessions, fetching messages, settings and counts by token, exposing session identity,
 * and receiving the connection response.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface SessionService {
    void sendMessage(String userId, String token, Bundle data);

    void updateSession(String remoteUserId, String token, Bundle settings);

    void disconnect(String userId);

    void removeSession(String userId);

    List getMessages(String userId, String token);

    Map getSettings(String userId,String token,boolean isTest);

    int getCount(String token);

    String getToken();

    String getPackageName();

    String getUserId();

    String getSessionId();

    long getTimestamp();

    void onConnected(Bundle response);
}
