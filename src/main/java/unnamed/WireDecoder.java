/*
 * Decodes protocol-buffer wire format directly from a byte array. Each reader takes a start
 * position, leaves its decoded value in the shared DecodeState (intValue, longValue or
 * objectValue) and returns the position just past what it consumed. Callers chain reads by feeding
 * each returned position into the next call. Nested messages and groups raise DecodeState.depth
 * around their recursive parse and check it against recursionLimit. readFieldValue keeps unknown
 * fields in an ExtensionWriter, reading each value according to its tag's wire type.
 */
package unnamed;

public abstract class WireDecoder {

    /**
     * Shared by all threads. A nesting depth at or above this value makes checkRecursionLimit
     * throw, so the default of 100 allows depths 1 through 99.
     */
    public static volatile int recursionLimit = 100;

    public static float readFloat(byte[] b, int p) {
        return Float.intBitsToFloat(readFixed32(b, p));
    }

    public static double readDouble(byte[] b, int p) {
        return Double.longBitsToDouble(readFixed64(b, p));
    }

    /**
     * Little-endian: b[p] is the lowest byte, so bytes 01 00 00 00 give 1. Masking with 0xff stops
     * negative bytes from sign-extending. A position within four bytes of the end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int readFixed32(byte[] b, int p) {
        return (b[  p   ]     & 0xff)
             |((b[ p + 1] & 0xff) << 8)
             |((b[ p + 2] & 0xff) << 16)
             |((b[ p + 3] & 0xff) << 24);
    }

    /**
     * Uses the same layout over eight bytes. The 0xffL mask widens each byte to long before the
     * shift, because an int shift by 32 or more would wrap.
     */
    public static long readFixed64(byte [] b, int p) {
        return (b[  p   ]     & 0xffL)
            |((b[ p + 1] & 0xffL) << 8 )
            |((b[ p + 2] & 0xffL) << 16)
            |((b[ p + 3] & 0xffL) << 24)
            |((b[ p + 4] & 0xffL) << 32)
            |((b[ p + 5] & 0xffL) << 40)
            |((b[ p + 6] & 0xffL) << 48)
            |((b[ p + 7] & 0xffL) << 56);
    }

    /**
     * A non-negative byte has its high bit clear, so it is a complete one-byte varint. For
     * example, 0x05 gives 5 and returns p+1. Otherwise the slow path continues from p+1, carrying
     * that first byte.
     */
    public static int readVarint32(byte [] b, int p, DecodeState d) {
        int x;
        if ((x = b[p]) >= 0)
            d.intValue = x;
        else
            return readVarint32Slow(x, b, p + 1, d);
        return p + 1;
    }

    /**
     * t is the first byte, already read. Each following byte adds seven bits at shifts 7, 14, 21
     * and 28 until a byte has its high bit clear. For example, bytes 0xAC 0x02 give 0x2C | (2 <<
     * 7) = 300, and the returned position is just after 0x02.
     */
    public static int readVarint32Slow(int t, byte [] b, int p, DecodeState d) {
        int r = t & 0x7F;
        if ((t = b[p++]) >= 0)
            r |= t << 7;
        else {
            r |= (t & 0x7F) << 7;
            if ((t = b[p++]) >= 0)
                r |= t << 14;
            else {
                r |= (t & 0x7F) << 14;
                if ((t = b[p++]) >= 0)
                    r |= t << 21;
                else {
                    r |= ((t & 0x7F) << 21);
                    if ((t = b[p++]) >= 0)
                        r |= t << 28;
                    else {
                        // At shift 28 only four of the seven bits fit in an int, so the higher
                        // bits of the fifth byte are lost.
                        r |= ((t & 0x7F) << 28);
                        // skip the rest of an over-long varint; only the low 32 bits are kept
                        while ((b[p++]) < 0) {
                            continue;
                        }
                    }
                }
            }
        }
        d.intValue = r;
        return p;
    }

    /**
     * Uses the same base-128 scheme but accumulates in a long and puts no cap on the number of
     * continuation bytes. Each byte's low seven bits land at a shift that grows by seven.
     */
    public static int readVarint64(byte[] b, int p, DecodeState d) {
        long temp;
        if ((temp = b[p++]) >= 0) {
            d.longValue = temp;
            return p;
        }
        // The second byte is read unconditionally because the first one had its continuation bit
        // set.
        byte next = b[p++];
        long rv = temp & 0x7F | (long) (next & 0x7F) << 7;
        int shift = 7;
        while (next < 0) {
            next = b[p++];
            shift += 7;
            rv |= (long) (next & 0x7F) << shift;
        }
        d.longValue = rv;
        return p;
    }

    /**
     * Callers pass the depth already incremented, so the check runs before descending into the
     * nested data.
     */
    public static void checkRecursionLimit(int limit) throws InvalidProtocolException {
        if (limit >= recursionLimit) throw InvalidProtocolException.recursionLimitExceeded();
    }

    // The registry lookup result is not used; the field is stored with the unknown fields.
    public static int readExtensionOrUnknownField(int tgbl, byte[] b, int p, int limit, Object m, ResultProvider t, FieldAccessor fieldAccessor, DecodeState d) throws InvalidProtocolException {
        // The field number is the tag shifted right by three, which drops the wire-type bits. For
        // example, tag 0x1A gives field 3 with wire type 2.
        d.extensionRegistry.findLiteExtensionByNumber(t, tgbl >>> 3);
        return readFieldValue(tgbl, b, p, limit, MessageSchema2.getMutableUnknownFields(m), d);
    }

    /**
     * tgbl is the full tag. Its low three bits choose how the value is read, and the whole tag is
     * stored alongside the value. Field number 0 is rejected. Wire types 4, 6 and 7 fall through
     * to the invalid-tag throw at the end.
     */
    public static int readFieldValue(int tgbl, byte[] b, int p, int limit, ExtensionWriter ex, DecodeState d) throws InvalidProtocolException {
        if ((tgbl >>> 3) == 0)
            throw InvalidProtocolException.invalidTag();
        switch(tgbl & 7) {
            case 0: {       // VARINT
                p = readVarint64(b, p, d);
                ex.storeField(tgbl, d.longValue);
                return p;
            }
            case 1: {     // fixed 64
                // A position closer than eight bytes to the end throws
                // ArrayIndexOutOfBoundsException, not a protocol exception.
                ex.storeField(tgbl, readFixed64(b, p));
                p+=8;
                return p;
            }
            case 3: {       // group
                ExtensionWriter group = ExtensionWriter.newInstance();
                // The end tag has the same field number with wire type 4. For example, start tag
                // 0x0B (field 1, type 3) pairs with end tag 0x0C.
                final int endgroup = tgbl & ~7 | 4;
                checkRecursionLimit(++d.depth);
                int t2 = 0;
                // Reads nested fields into the fresh group writer until the matching end tag.
                // Running out of input first, or moving past limit, fails at the check below.
                while(p < limit) {
                    p = readVarint32(b, p, d);
                    t2 = d.intValue;
                    if(t2 == endgroup)
                        break;
                    p = readFieldValue(t2, b, p, limit, group, d);
                }
                --d.depth;
                if(p>limit || t2 != endgroup)
                    throw(InvalidProtocolException.parseFailure());
                ex.storeField(tgbl, group);
                return p;
            }
            case 2: {       // length-delimited
                int length;
                p = readVarint32(b, p, d);
                length = d.intValue;
                if (length < 0)
                    throw InvalidProtocolException.negativeSize();
                // The size is compared with the bytes left in b after p.
                if (length > b.length - p)
                    throw InvalidProtocolException.truncatedMessage();
                // Zero-length values share ByteStrings.EMPTY instead of copying.
                if(length == 0)
                    ex.storeField(tgbl, ByteStrings.EMPTY);
                else
                    ex.storeField(tgbl, ByteStrings.copyFrom(b, p, length));
                p+= length;
                return p;
            }
            case 5: {       // fixed 32
                ex.storeField(tgbl, readFixed32(b, p));
                p += 4;
                return p;
            }
        }
        throw(InvalidProtocolException.invalidTag());
    }

    /**
     * Reads one message at p, then keeps going while the next tag equals tgbl. t is the position
     * after that tag and becomes the new start only when the tag matches, so a different tag is
     * left unread for the caller.
     */
    public static int readMessageList(FieldParser parser, int tgbl, byte[] b, int p, int limit, ProtoList l, DecodeState d) throws InvalidProtocolException {
        p = readMessageField(parser, b, p, limit, d);
        l.add(d.objectValue);
        for (; p < limit; ) {
            int t = readVarint32(b, p, d);
            if (tgbl != d.intValue)
                break;
            p = readMessageField(parser, b, t, limit, d);
            l.add(d.objectValue);
        }
        return p;
    }

    // Same as readMessageList, but for group-encoded elements
    public static int readGroupList(FieldParser parser, int tgbl, byte[] b, int p, int limit, ProtoList l, DecodeState d) throws InvalidProtocolException {
        // The end tag is derived as in readFieldValue's group case.
        int endtag = tgbl & ~7 | 4;
        p = readGroupField(parser, b, p, limit, endtag, d);
        l.add(d.objectValue);
        for (; p < limit; ) {
            int t = readVarint32(b, p, d);
            if (tgbl != d.intValue)
                break;
            p = readGroupField(parser, b, t, limit, endtag, d);
            l.add(d.objectValue);
        }
        return p;
    }

    /**
     * A zero length yields "" without calling Utf8Decoder. Otherwise the bytes b[p, p+length) are
     * decoded and p moves past them.
     */
    public static int readStringField(byte[] b, int p, DecodeState d) throws InvalidProtocolException {
        p = readVarint32(b, p, d);
        final int length = d.intValue;
        if (length < 0)
            throw InvalidProtocolException.negativeSize();
        if (length == 0) {
            d.objectValue = "";
            return p;
        }
        String value = Utf8Decoder.decode(b, p, length);
        d.objectValue = value;
        p+= length;
        return p;
    }

    /**
     * Read and generate a bytestring field from the data.
     */
    public static int readBytesField(byte[] b, int p, DecodeState d) throws InvalidProtocolException {
        p = readVarint32(b, p, d);
        final int length = d.intValue;
        if (length < 0)
            throw InvalidProtocolException.negativeSize();
        if (length > b.length - p)
            throw InvalidProtocolException.truncatedMessage();
        if (length == 0){
            d.objectValue = ByteStrings.EMPTY;
            return p;
        }
        d.objectValue = ByteStrings.copyFrom(b, p, length);
        p+= length;
        return p;
    }

    /**
     * Reads consecutive varint fields with the same tag into the list.
     * @return buffer position after the last value read
     */
    public static int readPackedEnums(int tgbl, byte[] b, int p, int limit, ProtoList pl, DecodeState d) {
        // The varint right after the first tag is read at p. Each round adds the current value,
        // stops once p reaches limit, and otherwise looks ahead for another tgbl tag. When the tag
        // differs, p stays at that tag.
        IntList l = (IntList) pl;
        p = readVarint32(b, p, d);
        for(;;) {
            l.addInt(d.intValue);
            if(p >= limit)
                break;
            final int t = readVarint32(b, p, d);
            if(tgbl!=d.intValue)
                break;
            p = readVarint32(b, t, d);
        }
        return p;
    }

    /**
     * Reads a length-prefixed run of packed varints into the list.
     * @return buffer position at the end of the packed values
     * @throws InvalidProtocolException when the values don't end where the length says
     */
    public static int readPackedVarints(byte[] b, int p, ProtoList pl, DecodeState d) throws InvalidProtocolException {
        IntList l = (IntList) pl;
        p = readVarint32(b, p, d);
        // Example: with the prefix byte 0x03 read at position 10, p becomes 11 and finalpos
        // becomes 14. Values 01 02 03 end exactly at 14. A varint that crosses finalpos leaves p
        // past it and throws.
        int finalpos = p + d.intValue; // length
        while (p < finalpos) {
            p = readVarint32(b, p, d);
            l.addInt(d.intValue);
        }
        if(p!=finalpos)
            throw(InvalidProtocolException.truncatedMessage());
        return p;
    }

    /**
     * The cast means p must be a MessageSchema2. The group is parsed into m until endgroup, with
     * depth raised around the call.
     */
    public static int readGroupValue(Object m, FieldParser p, byte[] b, int po, int limit, int endgroup, DecodeState d) throws InvalidProtocolException {
        MessageSchema2 schema = (MessageSchema2) p;
        checkRecursionLimit(++d.depth);
        po = schema.parseMessage(m, b, po, limit, endgroup, d);
        --d.depth;
        d.objectValue = m;
        return po;
    }

    public static int readMessageValue(Object m, FieldParser p, byte[] b, int po, int limit, DecodeState d) throws InvalidProtocolException {
        int length;
        // Fast path: a non-negative first byte is the whole length; otherwise the slow varint
        // reader continues from po+1. The merge is bounded to [po2, po2+length), and that end is
        // returned. For example, length 5 at po2 = 21 returns 26.
        int po2 = po + 1;
        if ((length = b[po]) < 0) {
            po2 = readVarint32Slow(length, b, po2, d);
            length = d.intValue;
        }
        if ((length < 0)||(length > (limit - po2)))
            throw InvalidProtocolException.truncatedMessage();
        checkRecursionLimit(++d.depth);
        p.mergeFrom(m, b, po2, (limit = length + po2), d);
        --d.depth;
        d.objectValue = m;
        return limit;
    }

    public static int readGroupField(FieldParser p, byte[] b, int po, int limit, int endgroup, DecodeState d) throws InvalidProtocolException {
        Object m = p.newInstance();
        po = readGroupValue(m, p, b, po, limit, endgroup, d);
        // m is made immutable before it is published in objectValue, so readGroupList adds
        // finished objects.
        p.makeImmutable(m);
        d.objectValue = m;
        return po;
    }

    public static int readMessageField(FieldParser p, byte[] b, int po, int limit, DecodeState d) throws InvalidProtocolException {
        Object m = p.newInstance();
        po = readMessageValue(m, p, b, po, limit, d);
        // m is made immutable before it is published in objectValue, so readMessageList adds
        // finished objects.
        p.makeImmutable(m);
        d.objectValue = m;
        return po;
    }

}
