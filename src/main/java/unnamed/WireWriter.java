/*
 * Adapts a CodedOutput to the CodedWriter interface, turning each typed field write into tagged
 * wire-format output. Scalar writes go straight to the output. Repeated fields loop over the list.
 * Unpacked, they repeat tag plus value for each element. Packed, they emit one length-delimited
 * field whose byte count is summed in a first pass, before a second pass writes the values. Lists
 * of type PrimitiveList or PrimitiveLongList are read through getInt or getLong instead of get,
 * which avoids boxing. The constructor registers the writer on output.wrapper, and from() and
 * writeGroup reuse that registration, so nested writes share one writer.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WireWriter implements CodedWriter {
  /**
   * The sink for every write; once this writer is constructed, the sink's wrapper field points
   * back at it.
   */
  public final CodedOutput output;

  public WireWriter(CodedOutput output) {
    this.output = ProtoChecks.checkNotNull(output, "output");
    // Registering here lets from() hand back this instance for the same output instead of building
    // a second writer.
    this.output.wrapper = this;
  }

  public static WireWriter from(CodedOutput output) {
    // An output that is already wrapped returns its existing writer, so repeated calls on one
    // output yield the same instance.
    if (output.wrapper != null) {
      return output.wrapper;
    }
    return new WireWriter(output);
  }

  @Override
  public final int fieldOrder() {
    return 1;
  }

  /**
   * Repeated fixed64 field. Packed example: three values take 3 × 8 = 24 payload bytes, so the
   * output is the tag with wire type 2, the length 24, then the 24 bytes. Unpacked, it writes
   * three separate fields, each a tag followed by 8 bytes.
   */
  @Override
  public final void writeFixed64List(int number, List<Long> value, boolean packed) {
    // A primitive long list is read with getLong, so no Long is created per element; the bytes
    // match the generic path below.
    if (value instanceof PrimitiveLongList) {
      PrimitiveLongList lazyList = (PrimitiveLongList) value;
      if (packed) {
        // Wire type 2 marks a length-delimited field. Its length must come before the payload,
        // which is why the sizing loop runs ahead of the writing loop over the same elements.
        output.writeTag(number, 2);
        int dataSize = 0;
        for (int i = 0; i < lazyList.size(); i++) {
          dataSize += CodedOutput.computeFixed64SizeNoTag(lazyList.getLong(i));
        }
        output.writeUInt32NoTag(dataSize);
        for (int i = 0; i < lazyList.size(); i++) {
          output.writeFixed64NoTag(lazyList.getLong(i));
        }
        return;
      }
      // Unpacked form: each element gets its own tag. An empty list writes nothing here, while the
      // packed form still writes a tag and a zero length.
      for (int i = 0; i < lazyList.size(); i++) {
        output.writeFixed64(number, lazyList.getLong(i));
      }
      return;
    }
    // Generic list path, with the same packed and unpacked layouts as the primitive branch above.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeFixed64SizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeFixed64NoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeFixed64(number, value.get(i));
    }
  }

  @Override
  public final void writeEndGroup(int number) {
    // Writes only the closing tag, with wire type 4; it must follow a writeStartGroup call with
    // the same field number.
    output.writeTag(number, 4);
  }

  @Override
  public final void writeGroupList(int number, List<?> value, FieldParser fieldParser) {
    // Each element becomes a complete group with its own start and end tags, through writeGroup.
    for (int i = 0; i < value.size(); i++) {
      writeGroup(number, value.get(i), fieldParser);
    }
  }

  @Override
  public final void writeBool(int number, boolean value) {
    output.writeBool(number, value);
  }

  /**
   * Repeated int32 field. Int32 values are varints, so each element's size depends on its value,
   * and the packed length has to be summed element by element rather than multiplied.
   */
  @Override
  public final void writeInt32List(int number, List<Integer> value, boolean packed) {
    // PrimitiveList elements are read as primitive ints through getInt.
    if (value instanceof PrimitiveList) {
      PrimitiveList integerList = (PrimitiveList) value;
      if (packed) {
        output.writeTag(number, 2);
        int dataSize = 0;
        for (int i = 0; i < integerList.size(); i++) {
          dataSize += CodedOutput.computeInt32SizeNoTag(integerList.getInt(i));
        }
        output.writeUInt32NoTag(dataSize);
        for (int i = 0; i < integerList.size(); i++) {
          output.writeInt32NoTag(integerList.getInt(i));
        }
        return;
      }
      for (int i = 0; i < integerList.size(); i++) {
        output.writeInt32(number, integerList.getInt(i));
      }
      return;
    }
    // Generic path: the elements are unboxed Integers, sized and written exactly as in the
    // primitive branch.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeInt32SizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeInt32NoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeInt32(number, value.get(i));
    }
  }

  @Override
  public final void writeUInt32(int number, int value) {
    output.writeUInt32(number, value);
  }

  /**
   * Opens a group with wire type 3. The caller writes the group's fields next, then closes it with
   * writeEndGroup.
   */
  @Override
  public final void writeStartGroup(int number) {
    output.writeTag(number, 3);
  }

  /**
   * Repeated uint64 field. The length prefix is the sum of computeUInt64SizeNoTag over the same
   * elements that are written after it, so both loops must visit the same list without changes in
   * between.
   */
  @Override
  public final void writeUInt64List(int number, List<Long> value, boolean packed) {
    if (value instanceof PrimitiveLongList) {
      PrimitiveLongList lazyList = (PrimitiveLongList) value;
      if (packed) {
        output.writeTag(number, 2);
        int dataSize = 0;
        for (int i = 0; i < lazyList.size(); i++) {
          dataSize += CodedOutput.computeUInt64SizeNoTag(lazyList.getLong(i));
        }
        output.writeUInt32NoTag(dataSize);
        for (int i = 0; i < lazyList.size(); i++) {
          output.writeUInt64NoTag(lazyList.getLong(i));
        }
        return;
      }
      for (int i = 0; i < lazyList.size(); i++) {
        output.writeUInt64(number, lazyList.getLong(i));
      }
      return;
    }
    // Generic path for boxed Long elements, with the same layout as the primitive branch.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeUInt64SizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeUInt64NoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeUInt64(number, value.get(i));
    }
  }

  @Override
  public final void writeUInt64(int number, long value) {
    output.writeUInt64(number, value);
  }

  @Override
  public final void writeInt32(int number, int value) {
    output.writeInt32(number, value);
  }

  /**
   * Repeated bool field; only the generic path below writes output.
   */
  @Override
  public final void writeBoolList(int number, List<Boolean> value, boolean packed) {
    if (value instanceof ImmutableListBase) {
      // this list type is not written here and always fails
      ListCasts.check(value);
      if (packed) {
        output.writeTag(number, 2);
        throw null;
      }
      throw null;
    }
    // Each bool is sized with computeBoolSizeNoTag before the packed payload is written.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeBoolSizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeBoolNoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeBool(number, value.get(i));
    }
  }

  /**
   * Enum numbers are sized with computeEnumSizeNoTag but written with the int32 writers, so the
   * two must agree or the length prefix will not match the payload.
   */
  @Override
  public final void writeEnumList(int number, List<Integer> value, boolean packed) {
    if (value instanceof PrimitiveList) {
      PrimitiveList integerList = (PrimitiveList) value;
      if (packed) {
        output.writeTag(number, 2);
        int dataSize = 0;
        for (int i = 0; i < integerList.size(); i++) {
          dataSize += CodedOutput.computeEnumSizeNoTag(integerList.getInt(i));
        }
        output.writeUInt32NoTag(dataSize);
        for (int i = 0; i < integerList.size(); i++) {
          output.writeInt32NoTag(integerList.getInt(i));
        }
        return;
      }
      for (int i = 0; i < integerList.size(); i++) {
        output.writeInt32(number, integerList.getInt(i));
      }
      return;
    }
    // Generic path for boxed enum numbers, with the same sizing and writing pairing as above.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeEnumSizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeInt32NoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeInt32(number, value.get(i));
    }
  }

  /**
   * Each element is written as its own message field through writeMessage; messages have no packed
   * form.
   */
  @Override
  public final void writeMessageList(int number, List<?> value, FieldParser fieldParser) {
    for (int i = 0; i < value.size(); i++) {
      writeMessage(number, value.get(i), fieldParser);
    }
  }

  /**
   * Repeated int64 field. Values are sized with computeInt64SizeNoTag but written with the uint64
   * writers, which emit the same varint bytes that int64 uses.
   */
  @Override
  public final void writeInt64List(int number, List<Long> value, boolean packed) {
    if (value instanceof PrimitiveLongList) {
      PrimitiveLongList lazyList = (PrimitiveLongList) value;
      if (packed) {
        output.writeTag(number, 2);
        int dataSize = 0;
        for (int i = 0; i < lazyList.size(); i++) {
          dataSize += CodedOutput.computeInt64SizeNoTag(lazyList.getLong(i));
        }
        output.writeUInt32NoTag(dataSize);
        for (int i = 0; i < lazyList.size(); i++) {
          output.writeUInt64NoTag(lazyList.getLong(i));
        }
        return;
      }
      for (int i = 0; i < lazyList.size(); i++) {
        output.writeUInt64(number, lazyList.getLong(i));
      }
      return;
    }
    // Generic path for boxed Long elements; sizing and writing pair the same way as in the
    // primitive branch.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeInt64SizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeUInt64NoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeUInt64(number, value.get(i));
    }
  }

  /**
   * Repeated uint32 field, using the same two-pass packed layout with varint sizes summed per
   * element.
   */
  @Override
  public final void writeUInt32List(int number, List<Integer> value, boolean packed) {
    if (value instanceof PrimitiveList) {
      PrimitiveList integerList = (PrimitiveList) value;
      if (packed) {
        output.writeTag(number, 2);
        int dataSize = 0;
        for (int i = 0; i < integerList.size(); i++) {
          dataSize += CodedOutput.computeUInt32SizeNoTag(integerList.getInt(i));
        }
        output.writeUInt32NoTag(dataSize);
        for (int i = 0; i < integerList.size(); i++) {
          output.writeUInt32NoTag(integerList.getInt(i));
        }
        return;
      }
      for (int i = 0; i < integerList.size(); i++) {
        output.writeUInt32(number, integerList.getInt(i));
      }
      return;
    }
    // Generic path for boxed Integer elements.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeUInt32SizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeUInt32NoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeUInt32(number, value.get(i));
    }
  }

  /**
   * Each map entry becomes a separate length-delimited field under the map's field number: the
   * tag, the entry size from MapEntryCodec.computeSize, then the entry itself. An empty map writes
   * nothing, and entries follow the map's entrySet iteration order.
   */
  @Override
  public final void writeMap(int number, MapEntryMetadata metadata, Map<?, ?> map) {
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      output.writeTag(number, 2);
      output.writeUInt32NoTag(MapEntryCodec.computeSize(metadata, entry.getKey(), entry.getValue()));
      MapEntryCodec.writeTo(output, metadata, entry.getKey(), entry.getValue());
    }
  }

  /**
   * sfixed32 shares the four-byte layout of fixed32, so the fixed32 writer serves both.
   */
  @Override
  public final void writeSFixed32(int number, int value) {
    output.writeFixed32(number, value);
  }

  /**
   * sfixed64 shares the eight-byte layout of fixed64, so the fixed64 writer serves both.
   */
  @Override
  public final void writeSFixed64(int number, long value) {
    output.writeFixed64(number, value);
  }

  /**
   * A value already held as ByteStrings is written as raw extension bytes. Anything else is cast
   * to ResultProvider, so any other type throws ClassCastException.
   */
  @Override
  public final void writeMessageSetItem(int number, Object value) {
    if (value instanceof ByteStrings) {
      output.writeRawMessageSetExtension(number, (ByteStrings) value);
    } else {
      output.writeMessageSetExtension(number, (ResultProvider) value);
    }
  }

  /**
   * Repeated fixed32 field. Packed example: [7, 8] gives a payload of 2 × 4 = 8 bytes, written
   * after the tag and the length 8.
   */
  @Override
  public final void writeFixed32List(int number, List<Integer> value, boolean packed) {
    if (value instanceof PrimitiveList) {
      PrimitiveList integerList = (PrimitiveList) value;
      if (packed) {
        output.writeTag(number, 2);
        int dataSize = 0;
        for (int i = 0; i < integerList.size(); i++) {
          dataSize += CodedOutput.computeFixed32SizeNoTag(integerList.getInt(i));
        }
        output.writeUInt32NoTag(dataSize);
        for (int i = 0; i < integerList.size(); i++) {
          output.writeFixed32NoTag(integerList.getInt(i));
        }
        return;
      }
      for (int i = 0; i < integerList.size(); i++) {
        output.writeFixed32(number, integerList.getInt(i));
      }
      return;
    }
    // Generic path for boxed Integer elements; every element contributes four bytes.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeFixed32SizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeFixed32NoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeFixed32(number, value.get(i));
    }
  }

  /**
   * Casts the value to ResultProvider and lets the output serialize it with the given FieldParser.
   */
  @Override
  public final void writeMessage(int number, Object value, FieldParser fieldParser) {
    output.writeMessage(number, (ResultProvider) value, fieldParser);
  }

  /**
   * Sized with the sfixed32 helper but written with the fixed32 writers, which share the four-byte
   * layout.
   */
  @Override
  public final void writeSFixed32List(int number, List<Integer> value, boolean packed) {
    if (value instanceof PrimitiveList) {
      PrimitiveList integerList = (PrimitiveList) value;
      if (packed) {
        output.writeTag(number, 2);
        int dataSize = 0;
        for (int i = 0; i < integerList.size(); i++) {
          dataSize += CodedOutput.computeSFixed32SizeNoTag(integerList.getInt(i));
        }
        output.writeUInt32NoTag(dataSize);
        for (int i = 0; i < integerList.size(); i++) {
          output.writeFixed32NoTag(integerList.getInt(i));
        }
        return;
      }
      for (int i = 0; i < integerList.size(); i++) {
        output.writeFixed32(number, integerList.getInt(i));
      }
      return;
    }
    // Generic path for boxed Integer elements, with the same pairing of sizing and writing.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeSFixed32SizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeFixed32NoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeFixed32(number, value.get(i));
    }
  }

  /**
   * Strings are not packable, so every element gets its own tag.
   */
  @Override
  public final void writeStringList(int number, List<String> value) {
    // A MixedStringList may store each element as either a String or ByteStrings. getRaw returns
    // the stored form, so byte elements are written as bytes without being converted to a String
    // first.
    if (value instanceof MixedStringList) {
      MixedStringList lazyList = (MixedStringList) value;
      for (int i = 0; i < value.size(); i++) {
        Object o = lazyList.getRaw(i);
        if (o instanceof String) {
          output.writeString(number, (String) o);
        } else {
          output.writeBytes(number, (ByteStrings) o);
        }
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeString(number, value.get(i));
    }
  }

  /**
   * Enums are written as int32 varints.
   */
  @Override
  public final void writeEnum(int number, int value) {
    output.writeInt32(number, value);
  }

  /**
   * Repeated sint64 field, using ZigZag varints: -1 maps to 1 and 1 maps to 2, so small negative
   * values stay one byte long instead of taking ten.
   */
  @Override
  public final void writeSInt64List(int number, List<Long> value, boolean packed) {
    if (value instanceof PrimitiveLongList) {
      PrimitiveLongList lazyList = (PrimitiveLongList) value;
      if (packed) {
        output.writeTag(number, 2);
        int dataSize = 0;
        for (int i = 0; i < lazyList.size(); i++) {
          dataSize += CodedOutput.computeSInt64SizeNoTag(lazyList.getLong(i));
        }
        output.writeUInt32NoTag(dataSize);
        for (int i = 0; i < lazyList.size(); i++) {
          output.writeSInt64NoTag(lazyList.getLong(i));
        }
        return;
      }
      for (int i = 0; i < lazyList.size(); i++) {
        output.writeSInt64(number, lazyList.getLong(i));
      }
      return;
    }
    // Generic path for boxed Long elements, sized and written with the ZigZag helpers.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeSInt64SizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeSInt64NoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeSInt64(number, value.get(i));
    }
  }

  @Override
  public final void writeSInt64(int number, long value) {
    output.writeSInt64(number, value);
  }

  /**
   * Repeated double field; only the generic path below writes output.
   */
  @Override
  public final void writeDoubleList(int number, List<Double> value, boolean packed) {
    if (value instanceof AbstractRandomAccessList) {
      // this list type is not written here and always fails
      ListCasts.check(value);
      if (packed) {
        output.writeTag(number, 2);
        throw null;
      }
      throw null;
    }
    // Doubles are eight bytes each, so a packed list of n doubles has an 8n-byte payload; for
    // example, three doubles give 24.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeDoubleSizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeDoubleNoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeDouble(number, value.get(i));
    }
  }

  /**
   * Wraps the value's fields between a start tag (wire type 3) and an end tag (wire type 4). The
   * value must be a ResultProvider, or the cast throws.
   */
  @Override
  public final void writeGroup(int number, Object value, FieldParser fieldParser) {
    ResultProvider authInfo = (ResultProvider) value;
    output.writeTag(number, 3);
    // Fields go through output.wrapper, which the constructor set to this writer, so nested fields
    // reuse it. The end tag is written only after all of them, so a reader does not close the
    // group early.
    fieldParser.writeTo(authInfo, output.wrapper);
    output.writeTag(number, 4);
  }

  @Override
  public final void writeBytes(int number, ByteStrings value) {
    output.writeBytes(number, value);
  }

  /**
   * Repeated float field; only the generic path below writes output.
   */
  @Override
  public final void writeFloatList(int number, List<Float> value, boolean packed) {
    if (value instanceof AbstractRandomList) {
      // this list type is not written here and always fails
      ListCasts.check(value);
      if (packed) {
        output.writeTag(number, 2);
        throw null;
      }
      throw null;
    }
    // Floats are four bytes each, so a packed list of n floats has a 4n-byte payload.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeFloatSizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeFloatNoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeFloat(number, value.get(i));
    }
  }

  @Override
  public final void writeString(int number, String value) {
    output.writeString(number, value);
  }

  /**
   * Sized with the sfixed64 helper but written with the fixed64 writers, which share the
   * eight-byte layout.
   */
  @Override
  public final void writeSFixed64List(int number, List<Long> value, boolean packed) {
    if (value instanceof PrimitiveLongList) {
      PrimitiveLongList lazyList = (PrimitiveLongList) value;
      if (packed) {
        output.writeTag(number, 2);
        int dataSize = 0;
        for (int i = 0; i < lazyList.size(); i++) {
          dataSize += CodedOutput.computeSFixed64SizeNoTag(lazyList.getLong(i));
        }
        output.writeUInt32NoTag(dataSize);
        for (int i = 0; i < lazyList.size(); i++) {
          output.writeFixed64NoTag(lazyList.getLong(i));
        }
        return;
      }
      for (int i = 0; i < lazyList.size(); i++) {
        output.writeFixed64(number, lazyList.getLong(i));
      }
      return;
    }
    // Generic path for boxed Long elements; every element contributes eight bytes.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeSFixed64SizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeFixed64NoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeFixed64(number, value.get(i));
    }
  }

  /**
   * ZigZag varint: -2 encodes as 3 and 2 encodes as 4.
   */
  @Override
  public final void writeSInt32(int number, int value) {
    output.writeSInt32(number, value);
  }

  /**
   * Repeated sint32 field, summing ZigZag varint sizes for the packed length.
   */
  @Override
  public final void writeSInt32List(int number, List<Integer> value, boolean packed) {
    if (value instanceof PrimitiveList) {
      PrimitiveList integerList = (PrimitiveList) value;
      if (packed) {
        output.writeTag(number, 2);
        int dataSize = 0;
        for (int i = 0; i < integerList.size(); i++) {
          dataSize += CodedOutput.computeSInt32SizeNoTag(integerList.getInt(i));
        }
        output.writeUInt32NoTag(dataSize);
        for (int i = 0; i < integerList.size(); i++) {
          output.writeSInt32NoTag(integerList.getInt(i));
        }
        return;
      }
      for (int i = 0; i < integerList.size(); i++) {
        output.writeSInt32(number, integerList.getInt(i));
      }
      return;
    }
    // Generic path for boxed Integer elements, using the same ZigZag helpers.
    if (packed) {
      output.writeTag(number, 2);
      int dataSize = 0;
      for (int i = 0; i < value.size(); i++) {
        dataSize += CodedOutput.computeSInt32SizeNoTag(value.get(i));
      }
      output.writeUInt32NoTag(dataSize);
      for (int i = 0; i < value.size(); i++) {
        output.writeSInt32NoTag(value.get(i));
      }
      return;
    }
    for (int i = 0; i < value.size(); i++) {
      output.writeSInt32(number, value.get(i));
    }
  }

  /**
   * Uses the unsigned writer, since int64 and uint64 share the same varint bytes; a negative value
   * therefore takes ten bytes.
   */
  @Override
  public final void writeInt64(int number, long value) {
    output.writeUInt64(number, value);
  }

  /**
   * Byte fields are never packed; each element is written as its own length-delimited field.
   */
  @Override
  public final void writeBytesList(int number, List<ByteStrings> value) {
    for (int i = 0; i < value.size(); i++) {
      output.writeBytes(number, value.get(i));
    }
  }

  @Override
  public final void writeFixed32(int number, int value) {
    output.writeFixed32(number, value);
  }

  /**
   * Fixed64 always writes eight bytes after the tag, regardless of the value, unlike the varint
   * writers.
   */
  @Override
  public final void writeFixed64(int number, long value) {
    output.writeFixed64(number, value);
  }

  @Override
  public final void writeDouble(int number, double value) {
    output.writeDouble(number, value);
  }

  @Override
  public final void writeFloat(int number, float value) {
    output.writeFloat(number, value);
  }
}
