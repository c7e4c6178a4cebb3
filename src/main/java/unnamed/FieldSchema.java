/*
 * Abstract base with a no-argument constructor and only abstract methods, so every behaviour comes
 * from subclasses. Its signatures cover sizing and writing map entries, reading and merging fields
 * through reader types and an ExtensionRegistry, a parse check, and conversions between objects
 * and a MutableTarget.
 */
package unnamed;

public abstract class FieldSchema
{

    public FieldSchema()
    {
    }

    public abstract int computeEntrySize(java.util.Map.Entry entry);

    public abstract Object mergeField(Object obj, Reader2 reader, Object obj1, ExtensionRegistry extensionregistry, MutableTarget mutabletarget, Object obj2, ExtensionsHolder extensionsholder);

    public abstract Object parseField(ExtensionRegistry extensionregistry, MessageInfo messageinfo, int i);

    public abstract void readField(ReaderInput readerinput, Object obj, ExtensionRegistry extensionregistry, MutableTarget mutabletarget);

    public abstract void readLiteField(Reader2 reader2, Object obj, ExtensionRegistry extensionregistry, MutableTarget mutabletarget);

    public abstract void makeImmutable(Object obj);

    public abstract MutableTarget toImmutable(Object obj);

    public abstract void writeEntry(Writer2 writer2, java.util.Map.Entry entry);

    public abstract boolean shouldParse(MessageInfo messageinfo);

	public abstract MutableTarget toMutable(Object obj);
}
