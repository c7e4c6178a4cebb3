package unnamed;

/** A parsed EAP request packet (EapAkaUtil.parseEapMessage): the raw bytes and the EAP identifier. */
public abstract class EapMessage {
    public final byte[] packet;
    public final byte identifier;

    public EapMessage(byte[] packet, byte identifier) {
        this.packet = packet;
        this.identifier = identifier;
    }
}
