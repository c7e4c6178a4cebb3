/*
 * Message type with a nested message, a name, three flags and an int, whose field presence is
 * tracked as bits in bitField0. One DEFAULT_INSTANCE is created and registered with Bi0 when the
 * class loads; newBuilder, the Builder constructor and getSubMessage's fallback all draw on it.
 * The Builder's setName writes through the static setName onto the instance it holds. m dispatches
 * on a 1-based index to create an instance or builder, return the default, build field metadata,
 * or hand out one lazily created parser shared by all callers.
 */
package unnamed;

public final class ConfigMessage extends Bi0 implements Tj0 {
    /**
     * Bit 1 is read by hasValue, bit 2 is set by setName and bit 32 is read by hasLocked; for
     * example, a value of 34 means name and locked are marked present but value is not.
     */
    private int bitField0;
    private NestedConfigMessage subMessage;
    private String name = "";
    private boolean enabled;
    private boolean hidden;
    private boolean locked;
    private int value;
    private static final ConfigMessage DEFAULT_INSTANCE = new ConfigMessage();
    /**
     * volatile so the double-checked creation in m publishes a fully built parser to other
     * threads.
     */
    private static volatile nk0 PARSER;

    public static void setName(ConfigMessage instance, String value) {
        // Throws NullPointerException on a null name before any field changes, so the instance is
        // left untouched.
        value.getClass();
        instance.bitField0 |= 2;
        instance.name = value;
    }

    public static ConfigMessage.Builder newBuilder() {
        return (ConfigMessage.Builder) DEFAULT_INSTANCE.w();
    }

    static {
        Bi0.t(ConfigMessage.class, DEFAULT_INSTANCE);
    }

    public static ConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final NestedConfigMessage getSubMessage() {
        // Never returns null: an unset nested message yields its default instance.
        NestedConfigMessage subMessageOrDefault = this.subMessage;
        if (subMessageOrDefault == null) {
            subMessageOrDefault = NestedConfigMessage.getDefaultInstance();
        }
        return subMessageOrDefault;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final boolean hasValue() {
        return (this.bitField0 & 1) != 0;
    }

    public final boolean hasLocked() {
        return (this.bitField0 & 32) != 0;
    }

    public final int getValue() {
        return value;
    }

    @Override
    public final Object m(int methodToInvoke, Object arg0, Object arg1) {
        // methodToInvoke is 1-based; an index outside the table throws
        // ArrayIndexOutOfBoundsException before the switch.
        switch (ParserIndexes.indexes[methodToInvoke - 1]) {
            case 1:
                return new ConfigMessage();
            case 2:
                return new Builder(null);
            case 3:
                Object[] objects;
                objects = new Object[]{"", "", "", "", "", "", ""};
                return Bi0.o(DEFAULT_INSTANCE, "", objects);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                nk0 parser;
                // Double-checked locking: the unsynchronized read avoids the lock once the parser
                // exists, and the second read inside the lock stops two threads from each creating
                // one.
                if ((parser = PARSER) == null) {
                    synchronized (ConfigMessage.class) {
                        if ((parser = PARSER) == null) {
                            parser = new Bi0.b(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 6:
                return (byte) 1;
            default:
                // Throwing null raises a NullPointerException for any unhandled case.
                throw null;
        }
    }

    public static final class Builder extends Bi0.a implements Tj0 {
        public Builder() {
            super(ConfigMessage.getDefaultInstance());
        }

        public final ConfigMessage.Builder setName(String name) {
            r();
            ConfigMessage.setName((ConfigMessage) b_3, name);
            return this;
        }

        /**
         * The argument is ignored; this only delegates to the no-argument constructor.
         */
        public Builder(BuilderTagA unused) {
            this();
        }
    }
}
