package unnamed;

import java.util.Map;

/** What an agent authentication or transaction gives back: the session data and the user's profile data. */
public class AuthResult {
    public SessionData2 sessionData;
    public Map<String, String> profileData;
}
