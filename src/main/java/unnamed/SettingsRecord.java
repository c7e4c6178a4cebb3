/*
 * Message holding eight optional fields, six strings and two longs, each paired with a presence
 * bit in bitField0_. Static set and clear methods write an instance directly, updating value and
 * bit together, and the nested builder calls them on its own instance after ensureMutable. One
 * DEFAULT_INSTANCE, registered in the static initializer, serves as the prototype for builders,
 * the source of cleared values and the argument for the parser, while dynamicMethod answers
 * requests routed through MethodToStateTable for new instances, builders, message info, the
 * default instance, the parser and a byte value.
 */
package unnamed;

public final class SettingsRecord extends GeneratedMessageBase implements MessageLiteOrBuilder {
    private static final SettingsRecord DEFAULT_INSTANCE = new SettingsRecord();
    private String host_;
    /**
     * Presence bits: name 1, region 2, host 4, startTime 8, token 16, label 32, locale 64, endTime
     * 128.
     */
    private int bitField0_;
    private String region_;
    private String name_;
    private long endTime_;
    private String locale_;
    private String label_;
    private String token_;
    private long startTime_;
    /**
     * Lazily created by dynamicMethod case 5; volatile so a thread reading it outside the lock
     * sees a fully built parser.
     */
    private static volatile MessageParser parser;

    /**
     * Strings start empty, not null, and the longs at zero, with no presence bits set.
     */
    public SettingsRecord() {
        name_ = "";
        region_ = "";
        host_ = "";
        token_ = "";
        label_ = "";
        locale_ = "";
    }

    /**
     * Builder over a messageInstance seeded from the default instance; every setter and clear
     * calls ensureMutable, delegates to the matching static method and returns this for chaining.
     */
    public static final class SettingsRecordBuilder extends GeneratedBuilderLite implements MessageLiteOrBuilder {
        public SettingsRecordBuilder() {
            super(SettingsRecord.getDefaultInstance());
        }

        /**
         * Tag argument ignored; dynamicMethod case 2 passes null here.
         */
        public SettingsRecordBuilder(BuilderTagB b) {
            this();
        }

        public final SettingsRecordBuilder setRegion(String value) {
            ensureMutable();
            SettingsRecord.setRegion((SettingsRecord) messageInstance, value);
            return this;
        }

        public final SettingsRecordBuilder clearHost() {
            ensureMutable();
            SettingsRecord.clearHost((SettingsRecord) messageInstance);
            return this;
        }

        public final SettingsRecordBuilder setName(String value) {
            ensureMutable();
            SettingsRecord.setName((SettingsRecord) messageInstance, value);
            return this;
        }

        public final SettingsRecordBuilder clearRegion() {
            ensureMutable();
            SettingsRecord.clearRegion((SettingsRecord) messageInstance);
            return this;
        }

        public final SettingsRecordBuilder setLocale(String value) {
            ensureMutable();
            SettingsRecord.setLocale((SettingsRecord) messageInstance, value);
            return this;
        }

        public final SettingsRecordBuilder clearName() {
            ensureMutable();
            SettingsRecord.clearName((SettingsRecord) messageInstance);
            return this;
        }

        public final SettingsRecordBuilder setLabel(String value) {
            ensureMutable();
            SettingsRecord.setLabel((SettingsRecord) messageInstance, value);
            return this;
        }

        public final SettingsRecordBuilder clearLocale() {
            ensureMutable();
            SettingsRecord.clearLocale((SettingsRecord) messageInstance);
            return this;
        }

        public final SettingsRecordBuilder setToken(String value) {
            ensureMutable();
            SettingsRecord.setToken((SettingsRecord) messageInstance, value);
            return this;
        }

        public final SettingsRecordBuilder clearLabel() {
            ensureMutable();
            SettingsRecord.clearLabel((SettingsRecord) messageInstance);
            return this;
        }

        public final SettingsRecordBuilder clearToken() {
            ensureMutable();
            SettingsRecord.clearToken((SettingsRecord) messageInstance);
            return this;
        }

        /**
         * Reads from the builder's current instance, so it reflects earlier setStartTime calls.
         */
        public final long getStartTime() {
            return ((SettingsRecord) messageInstance).getStartTime();
        }

        public final SettingsRecordBuilder setStartTime(long value) {
            ensureMutable();
            SettingsRecord.setStartTime((SettingsRecord) messageInstance, value);
            return this;
        }

        public final SettingsRecordBuilder setHost(String value) {
            ensureMutable();
            SettingsRecord.setHost((SettingsRecord) messageInstance, value);
            return this;
        }

        public final long getEndTime() {
            return ((SettingsRecord) messageInstance).getEndTime();
        }

        public final SettingsRecordBuilder setEndTime(long value) {
            ensureMutable();
            SettingsRecord.setEndTime((SettingsRecord) messageInstance, value);
            return this;
        }
    }

    /**
     * Clears bit 4 and restores the default empty host, so hasHost turns false.
     */
    public static void clearHost(SettingsRecord instance) {
        instance.bitField0_ &= ~4;
        instance.host_ = DEFAULT_INSTANCE.host_;
    }

    /**
     * Longs take no null check; setting 0 still sets bit 8, so hasStartTime becomes true while
     * getStartTime equals the unset value.
     */
    public static void setStartTime(SettingsRecord instance, long value) {
        instance.bitField0_ |= 8;
        instance.startTime_ = value;
    }

    public static void setHost(SettingsRecord instance, String value) {
        // getClass throws NullPointerException on a null value before the bit or field changes;
        // every string setter starts this way.
        value.getClass();
        instance.bitField0_ |= 4;
        instance.host_ = value;
    }

    public static void clearRegion(SettingsRecord instance) {
        instance.bitField0_ &= ~2;
        instance.region_ = DEFAULT_INSTANCE.region_;
    }

    /**
     * Sets bit 128 with the value; like setStartTime it accepts any long, negatives included.
     */
    public static void setEndTime(SettingsRecord instance, long value) {
        instance.bitField0_ |= 128;
        instance.endTime_ = value;
    }

    public static void setRegion(SettingsRecord instance, String value) {
        value.getClass();
        instance.bitField0_ |= 2;
        instance.region_ = value;
    }

    /**
     * Builder obtained from the default instance through createBuilder.
     */
    public static SettingsRecordBuilder newBuilder() {
        return (SettingsRecordBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void clearName(SettingsRecord instance) {
        instance.bitField0_ &= ~1;
        instance.name_ = DEFAULT_INSTANCE.name_;
    }

    public static void setName(SettingsRecord instance, String value) {
        value.getClass();
        instance.bitField0_ |= 1;
        instance.name_ = value;
    }

    public static SettingsRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void clearLocale(SettingsRecord instance) {
        instance.bitField0_ &= ~64;
        instance.locale_ = DEFAULT_INSTANCE.locale_;
    }

    public static void setLocale(SettingsRecord instance, String value) {
        value.getClass();
        instance.bitField0_ |= 64;
        instance.locale_ = value;
    }

    /**
     * Same object as getDefaultInstance.
     */
    public static SettingsRecord getDefault() {
        return DEFAULT_INSTANCE;
    }

    public static void clearLabel(SettingsRecord instance) {
        instance.bitField0_ &= ~32;
        instance.label_ = DEFAULT_INSTANCE.label_;
    }

    public static void setLabel(SettingsRecord instance, String value) {
        value.getClass();
        instance.bitField0_ |= 32;
        instance.label_ = value;
    }

    public static void clearToken(SettingsRecord instance) {
        // Only bit 16 is masked off and other fields keep theirs, e.g. 48 with token and label set
        // becomes 32 with label alone.
        instance.bitField0_ &= ~16;
        instance.token_ = DEFAULT_INSTANCE.token_;
    }

    public static void setToken(SettingsRecord instance, String value) {
        value.getClass();
        instance.bitField0_ |= 16;
        instance.token_ = value;
    }

    /**
     * Getters return the stored value whatever the presence bit, so an unset field reads as "" or
     * 0; use the has methods to tell them apart.
     */
    public final long getStartTime() {
        return startTime_;
    }

    public final long getEndTime() {
        return endTime_;
    }

    public final String getHost() {
        return host_;
    }

    public final String getRegion() {
        return region_;
    }

    public final String getName() {
        return name_;
    }

    public final String getLocale() {
        return locale_;
    }

    public final String getLabel() {
        return label_;
    }

    public final String getToken() {
        return token_;
    }

    /**
     * Each has method tests its field's single bit in bitField0_.
     */
    public final boolean hasHost() {
        return (bitField0_ & 4) != 0;
    }

    public final boolean hasRegion() {
        return (bitField0_ & 2) != 0;
    }

    public final boolean hasName() {
        return (bitField0_ & 1) != 0;
    }

    public final boolean hasStartTime() {
        return (bitField0_ & 8) != 0;
    }

    public final boolean hasEndTime() {
        return (bitField0_ & 128) != 0;
    }

    public final boolean hasLocale() {
        return (bitField0_ & 64) != 0;
    }

    @Override
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        // i is a 1-based index into MethodToStateTable.transitions, whose entry picks the case;
        // obj and obj2 are not read.
        switch (MethodToStateTable.transitions[i - 1]) {
            case 1: {
                return new SettingsRecord();
            }
            case 2: {
                return new SettingsRecordBuilder((BuilderTagB) null);
            }
            case 3: {
                // Case 3 passes the default instance, an empty info string and nine empty slots to
                // newMessageInfo.
                Object[] objArr = new Object[9];
                objArr[0] = "";
                objArr[1] = "";
                objArr[2] = "";
                objArr[3] = "";
                objArr[4] = "";
                objArr[5] = "";
                objArr[6] = "";
                objArr[7] = "";
                objArr[8] = "";
                return newMessageInfo(DEFAULT_INSTANCE, "", objArr);
            }
            case 4: {
                return DEFAULT_INSTANCE;
            }
            case 5: {
                // Double-checked locking: the unlocked read skips synchronization once the parser
                // exists, and the second read under the class lock stops two threads from each
                // creating one.
                MessageParser messageParser = parser;
                if (messageParser == null) {
                    synchronized (SettingsRecord.class) {
                        messageParser = parser;
                        if (messageParser == null) {
                            messageParser = new SerializedFormHolder(DEFAULT_INSTANCE);
                            parser = messageParser;
                        }
                    }
                }
                return messageParser;
            }
            case 6: {
                // Case 6 answers with the boxed byte 1.
                return (byte) 1;
            }
            default: {
                // throw null raises NullPointerException for any unmapped state.
                throw null;
            }
        }
    }

    public final boolean hasLabel() {
        return (bitField0_ & 32) != 0;
    }

    public final boolean hasToken() {
        return (bitField0_ & 16) != 0;
    }

    static {
        // Registers the default instance under this class when the class is initialized.
        registerDefaultInstance(SettingsRecord.class, DEFAULT_INSTANCE);
    }
}
