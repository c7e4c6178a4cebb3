package unnamed;

/** A well-formed EAP-AKA request of a subtype that is only acknowledged. */
public class RawEapMessage extends EapMessage {
    public final byte subtype;

    public RawEapMessage(byte[] packet, byte identifier, byte subtype) {
        super(packet, identifier);
        this.subtype = subtype;
    }
}
