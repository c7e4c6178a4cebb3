package unnamed;

/**
 * Callback taking a ChannelSegment and an int error code.
 */
public interface OnResultListener {
    void onResult(ChannelSegment channelSegment, int specError);
}
