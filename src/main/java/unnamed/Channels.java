package unnamed;

/** The channel a remote-view request came through, sent back with the user's answer: web or e-mail. */
public abstract class Channels {
    public static final String CHANNEL_W = "W";
    public static final String CHANNEL_E = "E";
}
