package unnamed;

import java.util.List;

public final class AccountProto extends GeneratedMessageLite<AccountProto, AccountProto.Builder> implements MessageLiteOrBuilder {
    private static volatile Parser<AccountProto> PARSER;
    private static final AccountProto DEFAULT_INSTANCE;
    private ProtobufList items = GeneratedMessageLite.emptyProtobufList();

    public static final class Builder extends GeneratedMessageLite.Builder<AccountProto, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(AccountProto.getDefaultInstance());
        }
    }

    static {
        AccountProto accountProto = new AccountProto();
        DEFAULT_INSTANCE = accountProto;
        GeneratedMessageLite.registerDefaultInstance(AccountProto.class, accountProto);
    }

    public static AccountProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AccountProto emptyInstance() {
        return DEFAULT_INSTANCE;
    }

    public final List<ChildMessage> getItemsList() {
        return this.items;
    }

    public final int getItemsCount() {
        return this.items.size();
    }

    @Override
    public final Object dynamicMethod(int method, Object arg0, Object arg1) {
        Object[] objects;
        switch (AccountProtoMethodMap.ordinals[method - 1]) {
            case 1:
                return new AccountProto();
            case 2:
                return new Builder();
            case 3:
                objects = new Object[]{"", ChildMessage.class};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser<AccountProto> parser = PARSER;
                if (parser == null) {
                    synchronized (AccountProto.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 6:
                return Byte.valueOf((byte) 1);
            default:
                throw null;
        }
    }
}
