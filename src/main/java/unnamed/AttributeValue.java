package unnamed;

/** One EAP-AKA attribute: type, length (4-byte words), offset in the packet and its data. */
public class AttributeValue {
    public final byte type;
    public final int length;
    public final int offset;
    public final byte[] data;

    public AttributeValue(byte type, int length, int offset, byte[] data) {
        this.type = type;
        this.length = length;
        this.offset = offset;
        this.data = data;
    }
}
