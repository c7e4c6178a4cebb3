/*
 * Message type built on GeneratedMessageBase that holds three integer settings with preset
 * defaults. A default instance is created and registered when the class loads. dynamicMethod maps
 * its 1-based method number through SettingsMethodMap and returns a new instance, a builder,
 * message info, the default instance, a lazily created shared parser, or the byte 1.
 */
package unnamed;

public final class ProtoSettings extends GeneratedMessageBase implements MessageView {
    private static volatile MessageParser parser;
    private static final ProtoSettings DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ProtoSettings();
        GeneratedMessageBase.registerDefault(ProtoSettings.class, DEFAULT_INSTANCE);
    }

    public static ProtoSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private int bitField;
    /**
     * New instances start with maxRetries_ 14, backoffSeconds_ 11 and timeoutSeconds_ 60, and the
     * static default instance is built with new, so it carries the same values.
     */
    private int maxRetries_ = 14;

    private int backoffSeconds_ = 11;

    private int timeoutSeconds_ = 60;

    @Override
    public final Object dynamicMethod(int method,
            Object arg0, Object arg1) {
        // method 1 reads indices[0]; the mapped value, not method itself, chooses the case.
        switch (SettingsMethodMap.indices[method - 1]) {
            case 1: {
                return new ProtoSettings();
            }
            case 2: {
                return new Builder(null);
            }
            case 3: {
                Object[] objects = new Object[] {
                    "",
                    "",
                    "",
                    ""
                };
                String info = "";
                return buildMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case 4: {
                return DEFAULT_INSTANCE;
            }
            case 5: {
                // The volatile field is rechecked under the class lock so that racing threads
                // store only one DefaultParser.
                MessageParser parser = ProtoSettings.parser;
                if (parser == null) {
                    synchronized (ProtoSettings.class) {
                        parser = ProtoSettings.parser;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageBase.DefaultParser(DEFAULT_INSTANCE);
                            ProtoSettings.parser = parser;
                        }
                    }
                }
                return parser;
            }
            case 6: {
                return (byte) 1;
            }
            default:
                // Any mapped index outside 1 to 6 ends in a NullPointerException.
                throw null;
        }
    }

    public static final class Builder extends
    GeneratedMessageBase.BaseBuilder implements
    MessageView {
        public Builder() {
            super(ProtoSettings.getDefaultInstance());
        }

        public Builder(SettingsBuilderAccess access) {
            this();
        }
    }

}
