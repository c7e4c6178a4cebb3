package unnamed;

/** An EAP-AKA challenge request (subtype 1): AT_RAND, AT_AUTN and AT_MAC with its offset. */
public class AkaMessage extends EapMessage {
    public final byte[] rand;
    public final byte[] autn;
    public final byte[] mac;
    public final int macOffset;

    public AkaMessage(byte[] packet, byte identifier, byte[] rand, byte[] autn, byte[] mac, int macOffset) {
        super(packet, identifier);
        this.rand = rand;
        this.autn = autn;
        this.mac = mac;
        this.macOffset = macOffset;
    }
}
