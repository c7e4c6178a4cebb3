/*
 * Lite message whose dynamicMethod, keyed by a table-mapped index, creates instances and builders,
 * builds message info, returns the shared default instance or a lazily built parser. The default
 * instance is created and registered in the static initializer, before any dispatch can run.
 */
package unnamed;

/**
 * Message with seven string fields and a generated builder.
 */
public final class DataMessage extends GeneratedMessageBase implements MessageLiteOrBuilder {
    private static volatile MessageParser parser;
    private final static DataMessage defaultInstance;

    static {
        defaultInstance = new DataMessage();
        GeneratedMessageBase.registerDefaultInstance(DataMessage.class, defaultInstance);
    }

    private int bitField;
    private String text1 = "";
    private String text2 = "";
    private String text3 = "";
    private String text4 = "";
    private String text5 = "";
    private String text6 = "";
    private String text7 = "";

    public static DataMessage getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public final Object dynamicMethod(int index, Object v, Object v1) {
        switch (MethodToStateTable.switchMap[index - 1]) {
            case 1: {
                return new DataMessage();
            }
            case 2: {
                return new Builder(((BuilderTagB) (null)));
            }
            case 3: {
                // These eight empty strings go to newMessageInfo as its fields array, with an
                // empty info string.
                Object[] fields = {"", "", "", "", "", "", "", ""};
                return GeneratedMessageBase.newMessageInfo(defaultInstance, "", fields);
            }
            case 4: {
                return defaultInstance;
            }
            case 5: {
                // The volatile field is read without the lock, then rechecked under the class
                // lock, so only one parser is ever stored.
                MessageParser messagelite = parser;
                if (messagelite == null) {
                    synchronized (DataMessage.class) {
                        messagelite = parser;
                        if (messagelite == null) {
                            messagelite = new GeneratedMessageBase.SerializedFormHolder(defaultInstance);
                            parser = messagelite;
                        }
                    }
                }
                return messagelite;
            }
            case 6: {
                return (byte) 1;
            }
        }
        throw null;
    }

    /**
     * Both constructors start from the shared default instance; the BuilderTagB argument is
     * ignored.
     */
    public static final class Builder extends GeneratedBuilderLite implements MessageLiteOrBuilder {
        public Builder() {
            super(DataMessage.getDefaultInstance());
        }

        public Builder(BuilderTagB tag) {
            this();
        }
    }
}
