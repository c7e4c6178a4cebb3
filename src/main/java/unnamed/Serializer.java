package unnamed;

/**
 * Holds a single preconfigured {@link ObjectEncoder}.
 */
public abstract class Serializer {
    /**
     * Built once when the class loads and shared by every serialize call.
     */
    public static final ObjectEncoder serializer =
            ObjectEncoder.builder().configureWith(EncoderConfig.CONFIG).build();

    /**
     * Encodes the given object with the configured encoder.
     *
     * @return the encoded bytes
     */
    public static byte[] serialize(Object obj) {
        return serializer.encode(obj);
    }
}
