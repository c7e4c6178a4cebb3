/*
 * Message type built on GeneratedMessageBase that holds an optional AccountProto settings value
 * and a list of RecordEntry items. One default instance is created and registered when the class
 * loads. dynamicMethod answers the base class's requests by an index translated through
 * RecordsMethodMap: a new instance, a builder, message info, the default instance, a shared
 * parser, or the byte 1.
 */
package unnamed;

import java.util.List;

public final class ProtoRecords extends GeneratedMessageBase implements MessageView {
    private static volatile MessageParser parser;
    private static final ProtoRecords DEFAULT_INSTANCE;

    static {
        // The instance must exist before registration so that registerDefault receives it rather
        // than null.
        DEFAULT_INSTANCE = new ProtoRecords();
        GeneratedMessageBase.registerDefault(ProtoRecords.class, DEFAULT_INSTANCE);
    }

    public static ProtoRecords getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private int bitField;
    private AccountProto settings;

    private ProtoList items = GeneratedMessageBase.emptyList();

    public final AccountProto getSettings() {
        // Reads an unset settings field as AccountProto's default instance instead of null.
        return settings == null ? AccountProto.getDefaultInstance() : settings;
    }

    public final List<RecordEntry> getItemsList() {
        return items;
    }

    @Override
    public final Object dynamicMethod(int method,
            Object arg0, Object arg1) {
        // The incoming method number is 1-based: method 1 reads indices[0], and the mapped value,
        // not method itself, selects the case.
        switch (RecordsMethodMap.indices[method - 1]) {
            case 1: {
                return new ProtoRecords();
            }
            case 2: {
                return new Builder(null);
            }
            case 3: {
                Object[] objects = new Object[] {
                    "",
                    "",
                    RecordEntry.class,
                    ""
                };
                String info = "";
                return buildMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case 4: {
                return DEFAULT_INSTANCE;
            }
            case 5: {
                // Double-checked locking: the volatile field is read without a lock, then
                // rechecked under the class lock, so only one DefaultParser is stored even if
                // threads race.
                MessageParser parser = ProtoRecords.parser;
                if (parser == null) {
                    synchronized (ProtoRecords.class) {
                        parser = ProtoRecords.parser;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageBase.DefaultParser(DEFAULT_INSTANCE);
                            ProtoRecords.parser = parser;
                        }
                    }
                }
                return parser;
            }
            case 6: {
                return (byte) 1;
            }
            default:
                // throw null raises a NullPointerException for any mapped index outside 1 to 6.
                throw null;
        }
    }

    public static final class Builder extends
    GeneratedMessageBase.BaseBuilder implements
    MessageView {
        public Builder() {
            super(ProtoRecords.getDefaultInstance());
        }

        public Builder(RecordsBuilderAccess access) {
            this();
        }
    }

}
