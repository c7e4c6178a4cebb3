/*
 * Defines a message type on the generated lite message base: a class-wide default instance created
 * and registered in the static initializer, a Builder seeded from that instance, and
 * dynamicMethod, through which the base class asks by operation number for new instances,
 * builders, message info, the default instance, the shared parser or a constant byte. The field
 * state lives in bitField0, nestedConfig, appId and appVersion.
 */
package unnamed;

public final class MeasurementMessage extends GeneratedMessageBase implements MessageLiteOrBuilder {
    private static final MeasurementMessage DEFAULT_INSTANCE;
    private static volatile MessageParser PARSER;
    private int bitField0;
    private DataMessage nestedConfig;
    private String appId = "";
    private String appVersion = "";

    public static final class Builder extends GeneratedMessageBase.GeneratedBuilderLite implements MessageLiteOrBuilder {
        public Builder() {
            super(getDefaultInstance());
        }

        /**
         * Ignores its argument and delegates to the no-argument constructor; dynamicMethod passes
         * null here.
         */
        public Builder(BuilderTagB builderTagB) {
            this();
        }
    }

    static {
        MeasurementMessage defaultInstance = new MeasurementMessage();
        DEFAULT_INSTANCE = defaultInstance;
        // Registration lets the base class look up the default instance by class, so it happens
        // once when the class initializes.
        GeneratedMessageBase.registerDefaultInstance(MeasurementMessage.class, defaultInstance);
    }

    public static MeasurementMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override // unnamed.GeneratedMessageBase
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        // The operation number i is 1-based and is mapped through the STATES table to one of the
        // cases below.
        switch (MethodToStateTable.STATES[i - 1]) {
            case 1:
                return new MeasurementMessage();
            case 2:
                return new Builder(null);
            case 3:
                Object[] objArr = {"", "", "", ""};
                return GeneratedMessageBase.newMessageInfo(DEFAULT_INSTANCE, "", objArr);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                // Double-checked locking: PARSER is volatile so an unlocked read sees a fully
                // built parser, and the re-read inside the lock keeps racing threads from creating
                // two.
                MessageParser messageParser = PARSER;
                if (messageParser == null) {
                    synchronized (MeasurementMessage.class) {
                        messageParser = PARSER;
                        if (messageParser == null) {
                            messageParser = new GeneratedMessageBase.SerializedFormHolder(DEFAULT_INSTANCE);
                            PARSER = messageParser;
                        }
                    }
                }
                return messageParser;
            case 6:
                return (byte) 1;
            default:
                throw null;
        }
    }
}
