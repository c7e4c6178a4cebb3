/*
 * Holds a small message with an integer code and a long timestamp, each tracked by a presence bit
 * so that a field set to zero still reads as present. Values reach the message through the nested
 * Builder, whose setters call copyOnWrite and then the static setters. dynamicMethod answers the
 * base class's requests for a new instance, a builder, schema info, the shared default and a
 * lazily built parser.
 */
package unnamed;

public final class AppState extends GeneratedMessageBase implements MessageLiteOrBuilder {
   /**
    * Presence bits: 1 marks code as set and 2 marks timestamp. For example, setting only the
    * timestamp leaves bitField0 at 2, so hasCode is false and hasTimestamp is true.
    */
   private int bitField0;
   private int code;
   private long timestamp;
   private static final AppState DEFAULT_INSTANCE;
   private static volatile MessageParser parser;

   public static void setCode(AppState instance, int value) {
      instance.bitField0 |= 1;
      instance.code = value;
   }

   public static void setTimestamp(AppState instance, long value) {
      instance.bitField0 |= 2;
      instance.timestamp = value;
   }

   public static AppState getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Builder newBuilder() {
      return (Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final boolean hasTimestamp() {
      return (this.bitField0 & 2) != 0;
   }

   public final boolean hasCode() {
      return (this.bitField0 & 1) != 0;
   }

   public final int getCode() {
      return this.code;
   }

   @Override
   public final Object dynamicMethod(int method, Object arg1, Object arg2) {
      // The method number is mapped through MethodToStateTable before dispatch, so the case labels
      // are table values rather than the raw argument.
      switch(MethodToStateTable.map[method - 1]) {
      case 1:
         return new AppState();
      case 2:
         return new Builder(null);
      case 3:
         Object[] objects = new Object[]{"", "", ""};
         return GeneratedMessageBase.newMessageInfo(DEFAULT_INSTANCE, "", objects);
      case 4:
         return DEFAULT_INSTANCE;
      case 5:
         // Double-checked lazy creation reads the volatile field once without the lock, then reads
         // it again under the class lock, so racing threads store only one parser.
         MessageParser result = parser;
         if(result == null) {
            synchronized(AppState.class) {
               result = parser;
               if(result == null) {
                  result = new GeneratedMessageBase.SerializedFormHolder(DEFAULT_INSTANCE);
                  parser = result;
               }
            }
         }
         return result;
      case 6:
         return Byte.valueOf((byte)1);
      default:
         throw null;
      }
   }

   static {
      // The default instance is created and registered once, when the class loads;
      // getDefaultInstance, newBuilder and the parser case all return or build on it.
      AppState defaultInstance = new AppState();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageBase.registerDefaultInstance(AppState.class, defaultInstance);
   }

   public static final class Builder extends GeneratedBuilderLite implements MessageLiteOrBuilder {
      public Builder() {
         super(AppState.getDefaultInstance());
      }

      public final Builder setTimestamp(long value) {
         // Each setter calls copyOnWrite before casting messageInstance and writing through the
         // static setter, which also raises the matching presence bit.
         this.copyOnWrite();
         AppState.setTimestamp((AppState)this.messageInstance, value);
         return this;
      }

      public final Builder setCode(int code) {
         this.copyOnWrite();
         AppState.setCode((AppState)this.messageInstance, code);
         return this;
      }

      public Builder(ProtoAccessMarker marker) {
         this();
      }
   }
}
