/*
 * Creates a message schema for a class. It checks the class, looks up its MessageInfo in the
 * registry, and builds either a simple schema or a full schema with default field, list, map and
 * unknown-field helpers. The no-argument constructor uses a registry that combines the
 * generated-info factory with the default factory.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public final class SchemaFactory implements SchemaProvider {
  public static final ComponentRegistry DEFAULT_FACTORY = new NullProviderFactory();

  public final ComponentRegistry messageInfoFactory;

  public SchemaFactory() {
    this(new CombinedRegistry(GeneratedInfoFactory.getInstance(), DEFAULT_FACTORY));
  }

  @Override
  public final MessageSchema schemaFor(Class messageType) {
    InstanceFactory unknownFieldSchema;
    ListFieldSchema extensionSchema;
    ExtensionSchema extensions;
    // The class is checked before the registry lookup, so an invalid class fails here and not
    // inside getComponent.
    SchemaUtil.checkMessageClass(messageType);
    MessageInfo messageInfo = messageInfoFactory.getComponent(messageType);
    if (messageInfo.usesSimpleSchema()) {
      return SimpleSchema.create(SchemaUtil.defaultFieldSchema(), ExtensionSchemas.getDefault(), messageInfo.getMessage());
    } else {
      unknownFieldSchema = InstanceFactories.getDefault();
      extensionSchema = ListFieldSchemas.getDefault();
      FieldSchema fieldSchema = SchemaUtil.defaultFieldSchema();
      // PROTO3 messages get no extension schema (null); every other syntax gets the default one.
      switch (messageInfo.getSyntax()) {
        case PROTO3:
          extensions = null;
          break;
        default:
          extensions = ExtensionSchemas.getDefault();
          break;
      }
      return FullSchema.create(
          messageType,
          messageInfo,
          unknownFieldSchema,
          extensionSchema,
          fieldSchema,
          extensions,
          MapFieldSchemas.getDefault());
    }
  }

  public SchemaFactory(ComponentRegistry messageInfoFactory) {
    // A null registry fails at construction, not at the first schemaFor call.
    this.messageInfoFactory = (ComponentRegistry) Preconditions.checkNotNull(messageInfoFactory, "messageInfoFactory");
  }

}
