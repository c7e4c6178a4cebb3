/*
 * Holds a parsed identity request. The packet and identifier go to EapMessage, and the flags and
 * capability are kept unchecked, as given.
 */
package unnamed;

/** An EAP-AKA identity request (subtype 12) with its AT_*_ID_REQ flags. */
public class SimIdentityMessage extends EapMessage {
    public final boolean start;
    public final boolean permanentIdReq;
    public final int capability;

    public SimIdentityMessage(byte[] packet, byte identifier, boolean start, boolean permanentIdReq, int capability) {
        super(packet, identifier);
        this.start = start;
        this.permanentIdReq = permanentIdReq;
        this.capability = capability;
    }
}
