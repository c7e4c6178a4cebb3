/*
 * Parses tagged wire fields from a Reader2 into an opaque builder, while subclasses decide how
 * values are stored, built and written. parseField reads one tag and splits it with WireTags into
 * a field number and a wire type. It reads the matching value and passes it to one of the abstract
 * put methods. A group (wire type 3) recurses through parseUntilEnd into a fresh builder. That
 * group is stored as an immutable message only after its matching end tag is confirmed, with
 * nesting bounded by the shared recursionLimit.
 */
package unnamed;

import java.io.IOException;

public abstract class FieldParser2 {
    /**
     * Shared by every subclass and thread, and volatile so a changed limit is seen on the next
     * group check.
     */
    public static volatile int recursionLimit = 100;

    public abstract boolean hasNextField(Reader2 input);

    public abstract int getSerializedSize(Object message);

    public abstract int getCachedSize(Object message);

    public abstract void makeImmutable(Object message);

    public abstract void putVarint64Field(Object builder, int fieldNumber, long value);

    public abstract void putFixed64Field(Object builder, int fieldNumber, long value);

    public abstract void putBytesField(Object builder, int fieldNumber, ReaderInput value);

    public abstract void putIntField(Object builder, int fieldNumber, int value);

    public abstract Object newBuilder();

    public abstract Object toMutable(Object message);

    public abstract Object toImmutable(Object builder);

    public abstract void setUnknownFields(Object target, Object fields);

    public abstract void putMessageField(Object builder, int fieldNumber, Object value);

    public abstract Object getUnknownFields(Object message);

    public abstract Object mergeFrom(Object target, Object source);

    public abstract void mergeUnknownFields(Object target, Object fields);

    public abstract void writeFields(Object message, Writer2 writer);

    public abstract void writeFieldsReverse(Object message, Writer2 writer);

    public final void parseUntilEnd(final Object messageBuilder, final Reader2 input, final int depth) throws IOException {
        do {
            // A field number of Integer.MAX_VALUE stops the loop before parseField runs; the other
            // exit is parseField returning false on an end-group tag.
            if (input.getFieldNumber() == Integer.MAX_VALUE) {
                return;
            }
        } while (this.parseField(messageBuilder, input, depth));

    }

    // Returns false when an end-group tag is reached.
    public final boolean parseField(final Object messageBuilder, final Reader2 input, final int depth) throws IOException {
        int tag = input.getTag();
        int fieldNumber = WireTags.fieldNumber(tag);
        switch (WireTags.wireType(tag)) {
            case 0:
                this.putVarint64Field(messageBuilder, fieldNumber, input.readInt64());
                return true;
            case 1:
                this.putFixed64Field(messageBuilder, fieldNumber, input.readFixed64());
                return true;
            case 2:
                this.putBytesField(messageBuilder, fieldNumber, input.readBytes());
                return true;
            case 3:
                Object subFields = this.newBuilder();
                int endTag = WireTags.makeTag(fieldNumber, 4);
                // Example: with the limit at 100, a group met at depth 98 is parsed at depth 99,
                // but one met at depth 99 throws, so a top-level call at depth 0 allows 99 nested
                // groups.
                if (depth + 1 >= recursionLimit) {
                    throw MessageParseException.recursionLimitExceeded();
                } else {
                    this.parseUntilEnd(subFields, input, depth + 1);
                    // The nested loop may have stopped on the sentinel instead of an end-group
                    // tag, so the current tag must be the end tag for this same field number.
                    if (endTag != input.getTag()) {
                        throw MessageParseException.invalidEndTag();
                    } else {
                        this.putMessageField(messageBuilder, fieldNumber, this.toImmutable(subFields));
                        return true;
                    }
                }
            case 4:
                return false;
            case 5:
                this.putIntField(messageBuilder, fieldNumber, input.readFixed32());
                return true;
            // Any wire type other than 0 to 5 is rejected.
            default:
                throw MessageParseException.invalidWireType();
        }
    }
}
