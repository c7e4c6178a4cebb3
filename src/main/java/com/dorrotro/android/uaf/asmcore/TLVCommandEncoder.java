/*
 * Encodes and decodes the little-endian tag-length-value messages exchanged with the authenticator
 * kernel: command requests, their responses (response tag = command tag + 0x200), registration and
 * sign assertions, extension entries and a stored configuration record. Every structure is built
 * with TlvStream, whose toByteArray puts a 2-byte tag and 2-byte length in front of the written
 * bytes, so nesting means writing one stream's output into another. Each parser wraps its input in
 * a little-endian ByteBuffer and walks it with readTagAndLength, which limits every value to the
 * bytes left. decodeRequest reads the request layout that encode writes, and decode reads the
 * response layouts that encodeResponse's helpers build, including the assertion made by createKrd
 * and createRegAssertion. The outer class's methods are all static and share no mutable state.
 */
package com.dorrotro.android.uaf.asmcore;

import android.util.Base64;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.DisplayPNGCharacteristicsDescriptor;
import com.dorrotro.android.client.asm.api.uaf.json.GetRegistrationsOut;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.asm.authenticator.KsUafAuthenticatorKernel;
import com.dorrotro.android.client.asm.core.uaf.AuthenticatorCore;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.TypeConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Utility class for encoding and decoding TLV structures exchanged with the
 * AK (authenticator kernel).
 */
public class TLVCommandEncoder {

  private static final String TAG = "TLVCommandEncoder";
  /**
   * Flags for every base64 conversion in this class: URL-safe alphabet, no padding and no line
   * breaks. decode and the response encoders use the same flags, so a value turned into a string
   * by one converts back to the same bytes in the other.
   */
  public static final int BASE64_ENCODING = Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE;


  public static final short TAG_TC_TOKEN_TYPE = (short) 0x28F5;
  public static final short TAG_TC_TOKEN_CONTENT = (short) 0x28F6;
  /**
   * Header of one TLV. The no-argument constructor is the failure marker (tag 0, length -1), so
   * callers test Length() < 0 instead of catching an exception.
   */
  public static class TagLength {
    public TagLength() {
      tag = 0;
      length = -1;

    }

    public TagLength(short tag, short length) {
      this.tag = tag;
      this.length = length;
    }

    public final short tag;
    public final short length;

    public short Length() {
      return length;
    }

    public short Tag() {
      return tag;
    }
  }

  /**
   * Request command tags. The matching response tag is the command tag plus 0x200; for example
   * GET_INFO 0x3401 is answered by 0x3601, which is the 13825 used by encodeGetInfoResponse.
   */
  public static class Commands {
    public static final short GET_INFO = 0x3401;
    public static final short ADD_AUTHNR = 0x3408;
    public static final short GET_REGISTRATIONS = 0x3409;
    public static final short REGISTER = 0x3402;
    public static final short SIGN = 0x3403;
    public static final short DEREGISTER = 0x3404;
    public static final short SETTINGS = 0x3406;

  }

  /**
   * Byte stream that buffers a TLV value. With a non-null type, toByteArray returns the finished
   * TLV with its header; with a null type it returns only the concatenated contents, which
   * encodeAkConfig uses for a header-less list.
   */
  public static class TlvStream extends ByteArrayOutputStream {
    private final Short mType;

    public TlvStream(Short type) {
      mType = type;
    }


    @Override
    public byte[] toByteArray() {
      // The header is built at read time from the current size, so children can be written in any
      // number of calls before the bytes are taken. Example: type 0x280D with one value byte 5
      // gives 0D 28 01 00 05.
      if (mType != null) {
        // The size is kept to its low 16 bits to fit the 2-byte length field.
        short length = (short) (size() & 0xFFFF);
        ByteBuffer buf = ByteBuffer.allocate(size() + 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort(mType);
        buf.putShort(length);
        buf.put(super.toByteArray());
        return buf.array();
      } else {
        return super.toByteArray();
      }
    }

    /**
     * A null or empty array writes nothing. The enclosing TLV is still emitted, as a 4-byte header
     * with length 0, so callers that pass null fields still produce the tag.
     */
    public TlvStream writeTlvBytes(byte[] b) throws IOException {
      if (b != null && b.length != 0) {
        write(b);
      }
      return this;
    }

    /**
     * Writes the child's full toByteArray output, header included, which is how nested TLV trees
     * are built.
     */
    public TlvStream writeTlv(TlvStream tlv) throws IOException {
      write(tlv.toByteArray());
      return this;
    }

    public TlvStream writeByte(byte b) throws IOException {
      ByteBuffer buffer = ByteBuffer.allocate(1);
      buffer.put(b);
      write(buffer.array());
      return this;
    }

    /**
     * Little-endian like the header, so 0x3401 is written as 01 34.
     */
    public TlvStream writeShort(short s) throws IOException {
      ByteBuffer buffer = ByteBuffer.allocate(2);
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      buffer.putShort(s);
      write(buffer.array());
      return this;
    }

    /**
     * Four bytes, low byte first; the readers read these back with getInt on little-endian
     * buffers.
     */
    public TlvStream writeInt(int i) throws IOException {
      ByteBuffer buffer = ByteBuffer.allocate(4);
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      buffer.putInt(i);
      write(buffer.array());
      return this;
    }

    /**
     * Writes UTF-8 bytes with no terminator; the TLV length gives the string's extent.
     */
    public TlvStream writeString(String s) throws IOException {
      write(s.getBytes(Charsets.utf8Charset));
      return this;
    }

  }

  /**
   * This method reads tag and length from current buffer position and checks buffer size.
   * Buffer position is updated accordingly. In case of failure tag is set to 0 and
   * length is set to -1
   * @param buffer - the data buffer, the buffer position is advanced to value field.
   * @return - TagLength structure representing header (tag and length) of current TLV.
   */
  public static TagLength readTagAndLength(ByteBuffer buffer) {
    // Leaves the buffer position unchanged on this failure.
    if (buffer.remaining() < 4) {
      Logger.e(TAG, "Invalid TLV: size < 4");
      return new TagLength();
    }

    // The byte order is whatever the caller set; every caller in this class sets LITTLE_ENDIAN
    // first. Both reads advance the position by 4 in total.
    TagLength ret = new TagLength(buffer.getShort(), buffer.getShort());

    // The length is a signed short, so any stored length of 0x8000 or more reads as negative and
    // is rejected here. On this failure the position has already moved past the 4 header bytes. On
    // success, callers may read exactly Length() bytes without running past the buffer.
    if (ret.Length() < 0 || ret.Length() > buffer.remaining()) {
      Logger.e(TAG, "Invalid TLV: size too large.");
      return new TagLength();
    }

    return ret;
  }

  /**
   * This method reads the status code TLV from current buffer position and returns its value.
   * Buffer position is advanced past the TLV.
   */
  public static short readStatusCode(ByteBuffer buffer) {
    // Expects the status TLV right at the current position, so it must be called straight after
    // the outer response header is read.
    final TagLength statusCode = readTagAndLength(buffer);
    if (statusCode.Length() < 0) {
      throw new AsmException(Outcome.FAILURE, "Invalid TAG_STATUS_CODE.");
    }
    // 10248 is the status code tag that every response encoder in this class writes first.
    if (statusCode.Tag() != 10248) {
      throw new AsmException(Outcome.FAILURE, "TAG_STATUS_CODE is not found.");
    }
    if (statusCode.Length() != 2) {
      throw new AsmException(Outcome.FAILURE, "Invalid status code size.");
    }
    // Reads the 2-byte value, leaving the position just past the status TLV, where the response's
    // other TLVs start.
    return buffer.getShort();
  }


  /**
   * This method returns true if this is Get Info command.
   */
  public static boolean isGetInfo(byte[] input) {
    // Only the leading tag is examined. A too-short or bad header gives tag 0 and so returns
    // false.
    ByteBuffer buffer = ByteBuffer.wrap(input);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    TagLength tag = readTagAndLength(buffer);
    if (tag.tag == Commands.GET_INFO) {
      return true;
    }
    return false;
  }


  /**
   * This method reads transaction content from request of type SIGN.
   */
  public static String readTransactionFromRequst(byte[] input) {
    // The outer length is not compared with the input size here, unlike decodeRequest; the loop
    // just walks child TLVs until the buffer ends.
    ByteBuffer buffer = ByteBuffer.wrap(input);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    final TagLength tag = readTagAndLength(buffer);
    // Only SIGN requests carry a transaction, so any other command returns null.
    if (tag.tag != Commands.SIGN){
      return null;
    }
    // Every child value is read in full, even when its tag is not the one sought, so that the next
    // header lines up.
    while(buffer.hasRemaining()) {
      final TagLength tlvTag = readTagAndLength(buffer);
      // A malformed child ends the search with null instead of an exception.
      if (tlvTag.Length() < 0) {
        return null;
      }
      byte[] value = new byte[tlvTag.Length()];
      buffer.get(value);
      if (tlvTag.tag == 10256) {
        // Returns the first 10256 value, the same tag that decodeRequest stores in transaction and
        // encodeAuthnrOperationRequest writes from it.
        return Base64.encodeToString(value, BASE64_ENCODING);
      }
    }
    return null;
  }

  /**
   * Parses a serialized request into UafAKRequestParams, the inverse of encode. The outer tag
   * becomes cmd, and each child TLV fills one field, whatever the order. Any malformed header,
   * wrong fixed length or critical extension throws AsmException with FAILURE.
   */
  public static AKProcessor.UafAKRequestParams decodeRequest(byte[] input) {
    AKProcessor.UafAKRequestParams ret = new AKProcessor.UafAKRequestParams();
    ByteBuffer buffer = ByteBuffer.wrap(input);
    buffer.order(ByteOrder.LITTLE_ENDIAN);

    TagLength tag = readTagAndLength(buffer);
    // The outer length must cover exactly the rest of the input, so trailing or missing bytes are
    // rejected; for example a 20-byte request needs an outer length of 16.
    if (tag.Length() < 0 || tag.Length() != buffer.remaining()) {
      throw new AsmException(Outcome.FAILURE, "Invalid TLV request");
    }

    ret.cmd = tag.Tag();

    // Each case consumes its whole value. Every case that reads a value allocates exactly Length()
    // bytes, which readTagAndLength has already checked against the bytes left.
    while (buffer.hasRemaining()) {
      final TagLength tlvTag = readTagAndLength(buffer);
      if (tlvTag.Length() < 0) {
        throw new AsmException(Outcome.FAILURE, "Invalid TLV request");
      }
      Logger.i(TAG,
          String.format("Current TAG is : %04X", tlvTag.Tag() & 0xFFFF));
      switch (tlvTag.Tag()) {
        case 10253:
          if (tlvTag.Length() != 1) {
            throw new AsmException(Outcome.FAILURE, "Invalid authenticator index length");
          }
          // The single value byte is stored as is, so indexes above 127 come through as negative
          // bytes.
          ret.authenticatorIndex = buffer.get();
          break;
        case 10244:
            final byte[] appIdBytes = new byte[tlvTag.Length()];
            buffer.get(appIdBytes);
            ret.appID = appIdBytes;
          break;
        case 10241:
          // Key handles may repeat; each occurrence is appended in input order, matching the loop
          // in encodeAuthnrOperationRequest that writes one TLV per handle.
          if (ret.keyHandles == null)
            ret.keyHandles = new ArrayList<>();

          final byte[] keyHandle = new byte[tlvTag.Length()];
          buffer.get(keyHandle);
          ret.keyHandles.add(keyHandle);
          break;
        case 10245:
          ret.KHAccessToken = new byte[tlvTag.Length()];
          buffer.get(ret.KHAccessToken);
          break;
        case 10247:
          if (tlvTag.Length() != 2) {
            throw new AsmException(Outcome.FAILURE, "Invalid attestation type length");
          }
          // Only the two attestation types that the GET_INFO response parser also accepts are
          // allowed; any other value throws.
          ret.attestationType = buffer.getShort();
          if (ret.attestationType != 15880 &&
              ret.attestationType != 15879) {
            throw new AsmException(Outcome.FAILURE);
          }

          break;
        case 11786:
          ret.finalChallenge = new byte[tlvTag.Length()];
          buffer.get(ret.finalChallenge);
          break;
        case 11785:
          ret.keyID = new byte[tlvTag.Length()];
          buffer.get(ret.keyID);
          break;
        case 10246:
          ret.userName = new byte[tlvTag.Length()];
          buffer.get(ret.userName);
          break;
        case 10256:
          ret.transaction = new byte[tlvTag.Length()];
          buffer.get(ret.transaction);
          break;
        case 10243:
          ret.userVerifyToken = new byte[tlvTag.Length()];
          buffer.get(ret.userVerifyToken);
          break;
        case 10482:
          ret.additionalAKArgument = new byte[tlvTag.Length()];
          buffer.get(ret.additionalAKArgument);
          break;

        // Extensions marked with this tag must be understood, and none are, so the whole request
        // is refused.
        case 15889:
          throw new AsmException(Outcome.FAILURE,
              "TLV decoding failed because of unsupported critical extension.");
        // Non-critical extension: its value is itself a list of TLVs, parsed from a separate
        // buffer so that its inner lengths are checked against the extension's own bytes and not
        // the whole request.
        case 15890:
          if (ret.extensions == null) {
            ret.extensions = new ArrayList<>();
          }
          IMatcher.Extension extension = new IMatcher.Extension();
          extension.fail_if_unknown = (tlvTag.Tag() == 15889);
          byte[] extBytes = new byte[tlvTag.Length()];
          buffer.get(extBytes);
          ByteBuffer extBuff = ByteBuffer.wrap(extBytes);
          extBuff.order(ByteOrder.LITTLE_ENDIAN);
          // Tag 11795 gives the id as UTF-8 text and 11796 the raw data, the same layout written
          // by encodeAuthnrOperationRequest and the create...ExtensionTlv helpers. Other inner
          // tags are logged and skipped.
          while (extBuff.hasRemaining()) {
            final TagLength extTagLen = readTagAndLength(extBuff);
            if (extTagLen.Length() < 0) {
              throw new AsmException(Outcome.FAILURE, "Invalid TLV request");
            }
            if (extTagLen.Tag() == 11795) {
              byte[] id = new byte[extTagLen.Length()];
              extBuff.get(id);
              extension.id = new String(id, Charsets.utf8Charset);
            } else if (extTagLen.Tag() == 11796) {
              extension.data = new byte[extTagLen.Length()];
              extBuff.get(extension.data);
            } else {
              Logger.e(TAG,
                  String.format("Unknown TAG in extension : %04X", extTagLen.Tag() & 0xFFFF));
              extBuff.position(extBuff.position() + extTagLen.Length());
            }
          }

          ret.extensions.add(extension);
          break;

        case 14580:
          ret.transactionConfirmationToken = new byte[tlvTag.Length()];
          buffer.get(ret.transactionConfirmationToken);
          break;

        // Unknown request tags are logged and skipped instead of rejected. Moving the position by
        // the length cannot pass the buffer's limit, since readTagAndLength has already bounded
        // it.
        default:
          Logger.e(TAG,
              String.format("Unknown TAG in request : %04X", tlvTag.Tag() & 0xFFFF));
          buffer.position(buffer.position() + tlvTag.Length());
          break;
      }
    }
    return ret;
  }


  /**
   * This method parses serialized AK response of the given command into
   * UafAKResponseParams.
   * @param cmd - command the response belongs to.
   * @param input - serialized response from AK.
   * @return UafAKResponseParams structure; its status code stays FAILURE when parsing fails.
   */
  public static AKProcessor.UafAKResponseParams decode(short cmd, byte[] input) {
    // The result starts as FAILURE, and only the end of a fully parsed command branch sets
    // SUCCESS, so every early return below reports FAILURE without extra work.
    AKProcessor.UafAKResponseParams ret = new AKProcessor.UafAKResponseParams();
    Outcome status = Outcome.FAILURE;
    ret.statusCode = Outcome.FAILURE.getUafCmdStatusCode();
    ByteBuffer buffer = ByteBuffer.wrap(input);
    buffer.order(ByteOrder.LITTLE_ENDIAN);

    TagLength tag = readTagAndLength(buffer);
    // The response tag must be the command tag plus 0x200; for example SIGN 0x3403 needs 0x3603. A
    // bad header reads as tag 0 and also fails here.
    if (cmd + 0x200 != tag.Tag()) {
      Logger.e(TAG, String.format("Response tag %04X does not match command tag.",tag.Tag() & 0xFFFF));
      return ret;
    }
    // A header error gives length -1, which never equals remaining(), so this check also covers a
    // truncated outer header.
    if (tag.Length() != buffer.remaining()) {
      Logger.e(TAG, "Response size (" + buffer.remaining() +
                          ") does not match tlv length (" + tag.Length() + ").");
      return ret;
    }
    short statusCode;
    try {
      // A missing or malformed status TLV is logged and turned into a FAILURE result instead of
      // passing the exception on.
      statusCode = readStatusCode(buffer);
    } catch (AsmException ex) {
      Logger.e(TAG, "Failed to parse StatusCode.", ex);
      return ret;
    }

    // Payload TLVs are parsed only when the kernel reports success; otherwise the kernel's code is
    // passed through below.
    if (statusCode == Outcome.SUCCESS.getUafCmdStatusCode()) {
      switch (cmd) {
        case Commands.GET_REGISTRATIONS:
          Logger.i(TAG, "parseGetRegistrations");
          // Each appID starts a new registration, and the key IDs after it belong to it; ar holds
          // the registration still being filled.
          GetRegistrationsOut.AppRegistration ar = null;
          boolean getKey = false;
          while (buffer.hasRemaining()) {
            final TagLength tlvTag = readTagAndLength(buffer);
            if (tlvTag.Length() < 0) {
              Logger.e(TAG, "Invalid GETREGISTRATIONS_CMD_RESPONSE.");
              return ret;
            }

            switch (tlvTag.Tag()) {
              // Seeing a new appID flushes the previous registration. For example appID A, key k1,
              // key k2, appID B, key k3 gives [A: k1, k2] and [B: k3].
              case 10244:
                if (ar != null) {
                  ret.appRegistrations.add(ar);
                }
                ar = new GetRegistrationsOut.AppRegistration();
                byte[] array = new byte[tlvTag.Length()];
                buffer.get(array);
                Logger.d(TAG, "appID from GetRegistrations cmd: " + TypeConverter.byteArrayToHexString(array));
                ar.appID = new String(array, Charsets.utf8Charset);
                Logger.d(TAG, "appID from GetRegistrations cmd with utf8Charset: " + ar.appID);
                getKey = true;
                break;
              // A key ID before any appID has no registration to attach to, so the response is
              // rejected.
              case 11785:
                if(!getKey) {
                  Logger.w(TAG,"Invalid format, No AppID found: " + tlvTag.Tag());
                  ret.statusCode = Outcome.FAILURE.getUafCmdStatusCode();
                  return ret;
                }
                final byte[] key = new byte[tlvTag.Length()];
                buffer.get(key);
                // Key IDs are kept as URL-safe base64 strings, not raw bytes.
                ar.keyIDs.add(Base64.encodeToString(key, BASE64_ENCODING));
                break;
              default:
                Logger.w(TAG, "Unknown tag: " + tlvTag.Tag());
                buffer.position(buffer.position() + tlvTag.Length());
                break;
            }
          }
          // The last registration is never flushed inside the loop, so it is added here.
          if(ar!=null) {
            ret.appRegistrations.add(ar);
          }
          status = Outcome.SUCCESS;
          ret.statusCode = status.getUafCmdStatusCode();
          break;
        case Commands.GET_INFO:
            while (buffer.hasRemaining()) {
              final TagLength tlvTag = readTagAndLength(buffer);
              if (tlvTag.Length() < 0) {
                Logger.e(TAG, "Invalid GETINFO_CMD_RESPONSE.");
                return ret;
              }

              switch (tlvTag.Tag()) {
                // This TLV is not used, and its value is skipped by moving the position past its
                // length.
                case 10481:
                  // The entire structure is skipped.
                  buffer.position(buffer.position() + tlvTag.Length());
                  break;
                case 10254:
                  if (tlvTag.Length() == 1) {
                    ret.info.apiVersion = buffer.get();
                  } else {
                    Logger.e(TAG, "API Version Length is not 1.");
                    return ret;
                  }
                  break;
                // One authenticator block; its value is parsed from its own buffer so that inner
                // lengths are checked against the block and not the whole response.
                case 14353:
                  AKProcessor.AkAuthnrInfo authnr = new AKProcessor.AkAuthnrInfo();
                  // Every parsed authenticator is given ASM versions 1.0 and 1.1, whatever the
                  // payload says.
                  authnr.generalInfo.asmVersions.add(new Version((short) 1, (short) 0));
                  authnr.generalInfo.asmVersions.add(new Version((short) 1, (short) 1));
                  byte[] authnrInfo = new byte[tlvTag.Length()];
                  buffer.get(authnrInfo);
                  ByteBuffer authnrInfoBuf = ByteBuffer.wrap(authnrInfo);
                  authnrInfoBuf.order(ByteOrder.LITTLE_ENDIAN);
                  while (authnrInfoBuf.hasRemaining()) {
                    final TagLength authnrTlvTag = readTagAndLength(authnrInfoBuf);
                    if (authnrTlvTag.Length() < 0) {
                      Logger.e(TAG, "Invalid TAG_AUTHENTICATOR_INFO.");
                      return ret;
                    }

                    switch (authnrTlvTag.Tag()) {
                      case 10253:
                        if (authnrTlvTag.Length() != 1) {
                          Logger.e(TAG, "TAG_AUTHENTICATOR_INDEX Length is not 1.");
                          return ret;
                        }
                        authnr.generalInfo.authenticatorIndex = authnrInfoBuf.get();
                        break;
                      case 11787:
                        byte[] aaidBytes = new byte[authnrTlvTag.Length()];
                        authnrInfoBuf.get(aaidBytes);
                        // The bytes are consumed before the length check so that a rejected length
                        // still leaves the position consistent; only exactly 9 bytes are accepted.
                        if (authnrTlvTag.Length() == 9) {
                          authnr.generalInfo.aaid = new String(aaidBytes, Charsets.utf8Charset);
                        } else {
                          Logger.e(TAG, "Invalid AAID length: " + authnrTlvTag.Length());
                          return ret;
                        }
                        break;
                      case 10250:
                        byte[] assertionScheme = new byte[authnrTlvTag.Length()];
                        authnrInfoBuf.get(assertionScheme);
                        authnr.generalInfo.assertionScheme =
                            new String(assertionScheme, Charsets.utf8Charset);
                        break;
                      case 10247:
                        if (authnrTlvTag.Length() != 2) {
                          Logger.e(TAG,
                              "TAG_ATTESTATION_TYPE length is " + authnrTlvTag.Length() +
                                  ", should be 2.");
                          return ret;
                        } else {
                          if (authnr.generalInfo.attestationTypes == null) {
                            authnr.generalInfo.attestationTypes = new ArrayList<>();
                          }
                          // Attestation types may repeat, each in its own TLV, and are collected
                          // in order; only the same two values that decodeRequest allows are
                          // accepted.
                          short attestationType = authnrInfoBuf.getShort();
                          switch (attestationType) {
                            case 15879:
                            case 15880:
                              authnr.generalInfo.attestationTypes.add(attestationType);
                              break;
                            default:
                              Logger.e(TAG, "Invalid Attestation Type: " + attestationType);
                              return ret;

                          }
                        }

                        break;
                      case 10252:
                        byte[] tcDisplayContentType = new byte[authnrTlvTag.Length()];
                        authnrInfoBuf.get(tcDisplayContentType);
                        authnr.generalInfo.tcDisplayContentType =
                            new String(tcDisplayContentType, Charsets.utf8Charset);
                        break;
                      case 10251:
                        // 13 bytes are the fixed part: two 4-byte ints for width and height
                        // followed by five single bytes.
                        if (authnrTlvTag.Length() >= 13) {
                          // Masking keeps these unsigned: a stored 0xFFFFFFFF gives 4294967295,
                          // not -1.
                          final long width = authnrInfoBuf.getInt() & 0xFFFFFFFFL;
                          final long height = authnrInfoBuf.getInt() & 0xFFFFFFFFL;
                          DisplayPNGCharacteristicsDescriptor descriptor =
                              new DisplayPNGCharacteristicsDescriptor(
                                  width, height, authnrInfoBuf.get(),
                                  authnrInfoBuf.get(), authnrInfoBuf.get(), authnrInfoBuf.get(),
                                  authnrInfoBuf.get());
                          // The rest is the palette, 6 bytes per entry (three shorts). For example
                          // a length of 25 leaves 12 bytes, or two entries, while a length of 20
                          // leaves 7 and is rejected.
                          short paletteLength = (short) (authnrTlvTag.Length() - 13);
                          if (paletteLength % 6 != 0) {
                            // Invalid pallete.
                            Logger.e(TAG, "Invalid PNG PALLETE.");
                            return ret;
                          } else {
                            while (paletteLength >= 6) {
                              descriptor.addRGBPalletteEntry(
                                  new DisplayPNGCharacteristicsDescriptor.rgbPalletteEntry(
                                      authnrInfoBuf.getShort(), authnrInfoBuf.getShort(),
                                      authnrInfoBuf.getShort()));
                              paletteLength -= 6;
                            }
                          }
                          if (authnr.generalInfo.tcDisplayPNGCharacteristics == null) {
                            authnr.generalInfo.tcDisplayPNGCharacteristics = new ArrayList<>();
                          }
                          authnr.generalInfo.tcDisplayPNGCharacteristics.add(descriptor);
                        } else {
                          Logger.e(TAG, "Invalid display characteristics.");
                          return ret;
                        }
                        break;
                      case 10258:
                        byte[] extension = new byte[authnrTlvTag.Length()];
                        authnrInfoBuf.get(extension);
                        authnr.generalInfo.supportedExtensionIDs.add(new String(extension, Charsets.utf8Charset));
                        break;
                      case 10249:
                        // Status flags followed by the fixed authenticator metadata fields.
                        final short authnrStatus = authnrInfoBuf.getShort();
                        // Each bit of the flags sets one boolean, and encodeGetInfoResponse
                        // rebuilds the same bits: 1 second factor only, 2 roaming, 4 key handle
                        // stored inside, 8 built-in enroll UI, 0x10 built-in setting UI, 0x20
                        // expects appID, 0x40 user enrolled.
                        if ((authnrStatus & 1) != 0) {
                          authnr.generalInfo.isSecondFactorOnly = true;
                        }
                        if ((authnrStatus & 2) != 0) {
                          authnr.generalInfo.isRoamingAuthenticator = true;
                        }
                        if ((authnrStatus & 4) != 0) {
                          authnr.additionalInfo.keyHandleStoredInside = true;
                        }
                        if ((authnrStatus & 8) != 0) {
                          authnr.additionalInfo.builtinEnrollUI = true;
                        }
                        if ((authnrStatus & 0x10) != 0) {
                          authnr.additionalInfo.builtinSettingUI = true;
                        }
                        if ((authnrStatus & 0x20) != 0) {
                          authnr.additionalInfo.expectAPPID = true;
                        }
                        if ((authnrStatus & 0x40) != 0) {
                          authnr.generalInfo.isUserEnrolled = true;
                        }

                        // After the 2-byte flags come fixed fields in this order: 1-byte max key
                        // handle, 4-byte user verification, then four 2-byte fields, 15 bytes in
                        // all, matching what the GET_INFO encoders write.
                        authnr.additionalInfo.maxKeyHandle = authnrInfoBuf.get();
                        authnr.generalInfo.userVerification = authnrInfoBuf.getInt();
                        authnr.generalInfo.keyProtection = authnrInfoBuf.getShort();
                        authnr.generalInfo.matcherProtection = authnrInfoBuf.getShort();
                        authnr.generalInfo.tcDisplay = authnrInfoBuf.getShort();
                        authnr.generalInfo.authenticationAlgorithm = authnrInfoBuf.getShort();
                        // Algorithm values above 8 end parsing with FAILURE.
                        if (authnr.generalInfo.authenticationAlgorithm > 8) {
                          Logger.e(TAG, "Unsupported hash algorithm.");
                          return ret;
                        }
                        break;
                      default:
                        Logger.e(TAG, "Unknown tag.");
                        return ret;
                    }
                  }

                  // The authenticator is added only after all of its inner TLVs parsed without
                  // error.
                  ret.info.authenticators.add(authnr);
                  break;
                // Unlike decodeRequest, which skips unknown tags, an unknown tag in a GET_INFO,
                // REGISTER or SIGN response ends parsing with FAILURE; only GET_REGISTRATIONS
                // skips them.
                default:
                  Logger.e(TAG, "Unknown tag.");
                  return ret;
              }
            }

          status = Outcome.SUCCESS;
          ret.statusCode = status.getUafCmdStatusCode();
          break;
        case Commands.REGISTER:
          while (buffer.hasRemaining()) {
            final TagLength tlvTag = readTagAndLength(buffer);
            if (tlvTag.Length() < 0) {
              Logger.e(TAG, "Invalid REGISTER_CMD_RESPONSE.");
              return ret;
            }

            switch (tlvTag.Tag()) {
              // The assertion is kept as base64 for the caller and also parsed here to pull out
              // the key ID that must be stored.
              case 10255:
                byte[] assertion = new byte[tlvTag.Length()];
                buffer.get(assertion);
                Logger.d(TAG, "Assertion response from authenticator: " + TypeConverter.byteArrayToHexString(assertion));
                ret.assertion = Base64.encodeToString(assertion, BASE64_ENCODING);
                Logger.d(TAG, "Assertion response from authenticator in base64: " + ret.assertion);

                // The expected layout is the one createRegAssertion builds: tag 15873 whose value
                // starts with the 15875 structure from createKrd.
                ByteBuffer assertionBuf = ByteBuffer.wrap(assertion);
                assertionBuf.order(ByteOrder.LITTLE_ENDIAN);
                TagLength assertionTag = readTagAndLength(assertionBuf);
                if (assertionTag.Tag() == 15873 &&
                    assertionTag.Length() >= 0) {
                  // This reads the second header directly after the first, so it looks at the
                  // first child of the 15873 value, not at a sibling TLV.
                  TagLength krdTag = readTagAndLength(assertionBuf);
                  if (krdTag.Tag() == 15875 &&
                      krdTag.Length() >= 0) {
                    // Walks the children of the 15875 structure, skipping each until the key ID
                    // tag; createKrd writes the key ID after the AAID, the 11790 TLV and the final
                    // challenge.
                    while (assertionBuf.hasRemaining()) {
                      TagLength entry = readTagAndLength(assertionBuf);
                      if (entry.Length() < 0) {
                        Logger.e(TAG, "Invalid tlv in registration assertion.");
                        return ret;
                      }
                      if (entry.Tag() == 11785) {
                        byte[] keyid = new byte[entry.Length()];
                        assertionBuf.get(keyid);
                        ret.regToBeStored.keyID = Base64.encodeToString(keyid, BASE64_ENCODING);
                        // Leaves the loop at the first key ID, so any following TLVs are not
                        // examined.
                        break;
                      }
                      assertionBuf.position(assertionBuf.position() + entry.Length());
                    }
                  } else {
                    Logger.e(TAG, "Invalid TAG_UAFV1_KRD.");
                    return ret;
                  }
                } else {
                  Logger.e(TAG, "Invalid TAG_UAFV1_REG_ASSERTION.");
                  return ret;
                }
                break;
              case 10482:
                byte[] regAdditionalInfo = new byte[tlvTag.Length()];
                buffer.get(regAdditionalInfo);
                ret.additionalAKInfoToBeStored = regAdditionalInfo;
                break;
              // The key handle is stored as base64; encodeRegResponse decodes it back with the
              // same flags.
              case 10241:
                byte[] keyHandle = new byte[tlvTag.Length()];
                buffer.get(keyHandle);
                ret.regToBeStored.keyHandle = Base64.encodeToString(keyHandle, BASE64_ENCODING);
                break;
              default:
                Logger.e(TAG, "Unknown tag.");
                return ret;
            }
          }

          status = Outcome.SUCCESS;
          ret.statusCode = status.getUafCmdStatusCode();
          break;
        case Commands.SIGN:
          while (buffer.hasRemaining()) {
            final TagLength tlvTag = readTagAndLength(buffer);
            if (tlvTag.Length() < 0) {
              Logger.e(TAG, "Invalid SIGN_CMD_RESPONSE.");
              return ret;
            }

            switch (tlvTag.Tag()) {
              // A group of username and key handle TLVs, laid out as encodeSignResponse writes
              // them.
              case 14338:
                byte[] usernameAndKeyHandle = new byte[tlvTag.Length()];
                buffer.get(usernameAndKeyHandle);
                ByteBuffer usernameAndKeyHandleBuf = ByteBuffer.wrap(usernameAndKeyHandle);
                usernameAndKeyHandleBuf.order(ByteOrder.LITTLE_ENDIAN);
                String username = "";
                String keyHandle = "";
                // A Username is added only once both strings in the group are non-empty, and both
                // are then cleared. The two may come in either order, and a half-filled pair left
                // at the end of the group is dropped.
                while (usernameAndKeyHandleBuf.hasRemaining()) {
                  final TagLength authnrTlvTag = readTagAndLength(usernameAndKeyHandleBuf);
                  if (authnrTlvTag.Length() < 0) {
                    Logger.e(TAG, "Invalid TAG_USERNAME_AND_KEYHANDLE.");
                    return ret;
                  }

                  switch (authnrTlvTag.Tag()) {
                    case 10241:
                      byte[] keyHandleBytes = new byte[authnrTlvTag.Length()];
                      usernameAndKeyHandleBuf.get(keyHandleBytes);
                      keyHandle = Base64.encodeToString(keyHandleBytes, BASE64_ENCODING);
                      break;
                    case 10246:
                      byte[] userNameBytes = new byte[authnrTlvTag.Length()];
                      usernameAndKeyHandleBuf.get(userNameBytes);
                      username = new String(userNameBytes, Charsets.utf8Charset);
                      break;
                    default:
                      Logger.e(TAG, "Unknown tag in TAG_USERNAME_AND_KEYHANDLE.");
                      return ret;
                  }
                  // A pair is complete once both username and key handle are read.
                  if (!username.isEmpty() && !keyHandle.isEmpty()) {
                    // The third constructor argument is always 0 for usernames parsed from a
                    // response.
                    ret.usernames.add(new AuthenticatorCore.Username(username, keyHandle, 0L));
                    username = "";
                    keyHandle = "";
                  }
                }
                break;
              // The SIGN assertion is kept only as base64; unlike REGISTER, nothing is read from
              // inside it.
              case 10255:
                byte[] assertion = new byte[tlvTag.Length()];
                buffer.get(assertion);
                ret.assertion = Base64.encodeToString(assertion, BASE64_ENCODING);
                break;
              case 10482:
                byte[] regAdditionalInfo = new byte[tlvTag.Length()];
                buffer.get(regAdditionalInfo);
                ret.additionalAKInfoToBeStored = regAdditionalInfo;
                break;
              default:
                Logger.e(TAG, "Unknown tag.");
                return ret;
            }
          }

          status = Outcome.SUCCESS;
          ret.statusCode = status.getUafCmdStatusCode();
          break;
        // These commands return no payload that is used, so a success status is enough.
        case Commands.ADD_AUTHNR:
        case Commands.DEREGISTER:
          status = Outcome.SUCCESS;
          ret.statusCode = status.getUafCmdStatusCode();
          break;
        // Any other command, such as SETTINGS, keeps FAILURE even when the kernel reported
        // success.
        default:
          return ret;
      }
    } else {
      // The kernel's own code is copied through unchanged so the caller can tell failure kinds
      // apart.
      Logger.e(TAG, "Error: status code = " + statusCode);
      ret.statusCode = statusCode;
    }
    return ret;
  }


  /**
   * Builds the request for REGISTER, SIGN and DEREGISTER from the same params. Which optional TLVs
   * appear depends on cmd and on which fields are non-empty. decodeRequest does not depend on
   * their order, but this order is what the kernel receives.
   */
  public static byte[] encodeAuthnrOperationRequest(short cmd,
                                                    AKProcessor.UafAKRequestParams params)
      throws IOException {
    TlvStream ret = new TlvStream(cmd);

    // The authenticator index is written for every command, as a single byte.
    ret.writeTlv(new TlvStream((short) 10253)
        .writeByte(params.authenticatorIndex));

    // The appID TLV is left out entirely when the field is null or empty.
    if (!isNullOrEmpty(params.appID)) {
      ret.writeTlv(new TlvStream((short) 10244)
          .writeTlvBytes(params.appID));
    }

    switch (cmd) {
      case Commands.REGISTER:
      case Commands.SIGN: {
        if (!isNullOrEmpty(params.finalChallenge)) {
          ret.writeTlv(
              new TlvStream((short) 11786).writeTlvBytes(
                  params.finalChallenge));
        }

        if (cmd == Commands.REGISTER) {

          // Unlike the optional fields, the username and attestation type are always written for
          // REGISTER; a null userName gives a zero-length TLV.
          ret.writeTlv(
              new TlvStream((short) 10246).writeTlvBytes(params.userName));
          ret.writeTlv(
              new TlvStream((short) 10247).writeShort(
                  params.attestationType));
        } else if (!isNullOrEmpty(params.transaction)) {
          ret.writeTlv(
              new TlvStream((short) 10256).writeTlvBytes(
                  params.transaction));
        }
        // The KHAccessToken TLV is always present for REGISTER and SIGN, as a zero-length TLV when
        // the token is null.
        ret.writeTlv(
            new TlvStream((short) 10245).writeTlvBytes(
                params.KHAccessToken));
      }
      break;
      default:
        // Only DEREGISTER adds the key ID and key handles here; every command in this branch still
        // gets the KHAccessToken TLV after them.
        if (cmd == Commands.DEREGISTER) {
          if (!isNullOrEmpty(params.keyID)) {
            ret.writeTlv(new TlvStream((short) 11785).writeTlvBytes(params.keyID));
          }
          if (params.keyHandles != null) {
            for (byte[] kh : params.keyHandles) {
              ret.writeTlv(new TlvStream((short) 10241).writeTlvBytes(kh));
            }
          }
        }
        ret.writeTlv(
            new TlvStream((short) 10245).writeTlvBytes(
                params.KHAccessToken));
        break;
    }

    // Fields written after the access token: the user verification token for REGISTER and SIGN,
    // and for SIGN also the confirmation token and the key handle list.
    if (cmd == Commands.REGISTER || cmd == Commands.SIGN) {
      if (!isNullOrEmpty(params.userVerifyToken)) {
        ret.writeTlv(new TlvStream((short) 10243)
            .writeTlvBytes(params.userVerifyToken));
      }
      if (cmd == Commands.SIGN) {
        if (!isNullOrEmpty(params.transactionConfirmationToken)) {
          ret.writeTlv(new TlvStream((short) 14580)
              .writeTlvBytes(params.transactionConfirmationToken));
        }
        // One 10241 TLV per key handle, which decodeRequest gathers back into keyHandles in the
        // same order.
        if (params.keyHandles != null) {
          for (byte[] kh : params.keyHandles) {
            ret.writeTlv(new TlvStream((short) 10241).writeTlvBytes(kh));
          }
        }
      }
    }


    if (!isNullOrEmpty(params.additionalAKArgument)) {
      ret.writeTlv(new TlvStream((short) 10482)
          .writeTlvBytes(params.additionalAKArgument));
    }

    if (params.extensions != null) {
      for (IMatcher.Extension ext : params.extensions) {
        // The outer tag records whether the extension is critical; decodeRequest rejects 15889
        // outright and parses only 15890.
        TlvStream entry = new TlvStream(
            ext.fail_if_unknown ? (short) 15889 :
                (short) 15890);

        entry.writeTlv(new TlvStream((short) 11795)
            .writeString(ext.id));

        entry.writeTlv(new TlvStream((short) 11796)
            .writeTlvBytes(ext.data));

        ret.writeTlv(entry);

      }

    }
    return ret.toByteArray();
  }

  /**
   * Builds the ADD_AUTHNR request: the AAID TLV, a single-byte matcher version TLV, then one 11781
   * TLV per attestation certificate in list order.
   */
  public static byte[] encodeAddAuthnrRequest(AKProcessor.UafAKRequestParams params)
      throws IOException {
    TlvStream ret = new TlvStream(Commands.ADD_AUTHNR);

    ret.writeTlv(new TlvStream((short) 11787).writeTlvBytes(params.aaid));
    ret.writeTlv(new TlvStream((short) 10745).writeByte(params.matcherVersion));

    // Attestation certs.
    for (byte[] cert : params.attestationCerts) {
      // Each certificate gets its own TLV, so certificate boundaries come from the lengths and not
      // from the certificate encoding.
      ret.writeTlv(new TlvStream((short) 11781).writeTlvBytes(cert));
    }

    return ret.toByteArray();
  }

  /**
   * This method converts parameters for AK command into byte array with serialized
   * TLV expected by AK.
   * @param params - UafAKRequestParams the parameters for the given commandy.
   * @return byte array with serialized TLV.
   */
  public static byte[] encode(AKProcessor.UafAKRequestParams params) {
    // IOException from the streams is logged and rethrown as AsmException, so callers deal with a
    // single exception type.
    try {
      switch (params.cmd) {
        case Commands.GET_INFO:
          // GET_INFO has no fields; the result is a bare 4-byte header, 01 34 00 00.
          return new TlvStream(Commands.GET_INFO).toByteArray();

        case Commands.REGISTER:
        case Commands.DEREGISTER:
        case Commands.SIGN:
          return encodeAuthnrOperationRequest(params.cmd, params);
        case Commands.ADD_AUTHNR:
          return encodeAddAuthnrRequest(params);
        case Commands.GET_REGISTRATIONS:
          // Header plus one index TLV: for example 09 34 05 00 0D 28 01 00 followed by the index
          // byte.
          return new TlvStream(params.cmd)
              .writeTlv(new TlvStream((short) 10253)
                  .writeByte(params.authenticatorIndex)).toByteArray();

        default:
          // SETTINGS and any unknown command are refused here.
          throw new AsmException(Outcome.FAILURE, "Not supported AK command");
      }
    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode AK request", ex);
      throw new AsmException(Outcome.FAILURE, "Failed to encode AK request");
    }
  }

  /**
   * This method converts UafAKResponseParams of DEREGISTER response command
   * into 0x3604 TLV structure:
   * 0x3604 : LEN
   * 0x2808 : LEN (value 2)
   * VALUE: TAG_STATUS_CODE (2 bytes)
   *
   * @return byte array with serialized response.
   */

  public static byte[] encodeDeregResponse(AKProcessor.UafAKResponseParams params) {
    // The response tag is DEREGISTER (0x3404) plus 0x200. The status code is written as given,
    // with no payload after it.
    TlvStream ret = new TlvStream((short) 13828);

    try {
      ret.writeTlv(new TlvStream((short) 10248)
          .writeShort(params.statusCode));
      return ret.toByteArray();
    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode response params.", ex);
      return null;
    }
  }

  /**
   * This method converts UafAKResponseParams of GET_INFO response command
   * into 0x3601 TLV structure:
   * 0x3601 : LEN
   * 0x2808 : LEN (value 2)
   * VALUE: TAG_STATUS_CODE (2 bytes)
   * 0x280E : LEN (1)
   * VALUE: UAF API version (1 byte)
   *
   * @return byte array with serialized response.
   */
  public static byte[] encodeGetInfoResponse(AKProcessor.UafAKResponseParams params) {
    // Inverse of the GET_INFO branch of decode. Returns null if writing fails.
    TlvStream ret = new TlvStream((short) 13825);

    try {
      ret.writeTlv(new TlvStream((short) 10248)
          .writeShort(params.statusCode));

      ret.writeTlv(new TlvStream((short) 10254)
          .writeByte(params.info.apiVersion));
      // Only the first authenticator is encoded.
      if (!params.info.authenticators.isEmpty()) {
        AKProcessor.AkAuthnrInfo info = params.info.authenticators.get(0);

        TlvStream entry = new TlvStream((short) 14353);
        entry.writeTlv(new TlvStream((short) 10253)
            .writeByte((byte) info.generalInfo.authenticatorIndex)
        );

        entry.writeTlv(new TlvStream((short) 11787).writeString(info.generalInfo.aaid));

        // Same bit layout that decode reads from the flags field. All seven bits fit in 0x7F, so
        // widening the byte to a short for writeShort keeps the value.
        byte status = 0;
        if (info.generalInfo.isSecondFactorOnly) {
          status |= 1;
        }
        if (info.generalInfo.isRoamingAuthenticator) {
          status |= 2;
        }

        if (info.additionalInfo.keyHandleStoredInside) {
          status |= 4;
        }

        if (info.additionalInfo.builtinEnrollUI) {
          status |= 8;
        }

        if (info.additionalInfo.builtinSettingUI) {
          status |= 16;
        }

        if (info.additionalInfo.expectAPPID) {
          status |= 32;
        }

        if (info.generalInfo.isUserEnrolled) {
          status |= 64;
        }


        // Written in the order decode reads it: flags, max key handle, user verification as 4
        // bytes, then key protection, matcher protection, display and algorithm as 2 bytes each.
        // userVerification is cast to int, so only its low 32 bits are sent.
        entry.writeTlv(new TlvStream((short) 10249)
            .writeShort(status)
            .writeByte(info.additionalInfo.maxKeyHandle)
            .writeInt((int) info.generalInfo.userVerification)
            .writeShort(info.generalInfo.keyProtection)
            .writeShort(info.generalInfo.matcherProtection)
            .writeShort(info.generalInfo.tcDisplay)
            .writeShort(info.generalInfo.authenticationAlgorithm)
        )
            .writeTlv(new TlvStream((short) 10252)
                .writeString(info.generalInfo.tcDisplayContentType));
        // One 10251 TLV per descriptor. Width and height are cast to int, and decode masks them
        // back to unsigned, so values up to 2^32-1 come back unchanged.
        if (info.generalInfo.tcDisplayPNGCharacteristics != null) {
          for (DisplayPNGCharacteristicsDescriptor pngDescriptor : info.generalInfo.tcDisplayPNGCharacteristics) {
            TlvStream png =
                new TlvStream((short) 10251)
                    .writeInt((int) pngDescriptor.width)
                    .writeInt((int) pngDescriptor.height)
                    .writeByte(pngDescriptor.bitDepth)
                    .writeByte(pngDescriptor.colorType)
                    .writeByte(pngDescriptor.compression)
                    .writeByte(pngDescriptor.filter)
                    .writeByte(pngDescriptor.interlace);
            // Palette entries are written inside the 10251 TLV value, after the fixed fields, as
            // decode expects.
            if (pngDescriptor.plte != null) {
              for (DisplayPNGCharacteristicsDescriptor.rgbPalletteEntry color : pngDescriptor.plte) {
                png.writeShort(color.r).writeShort(color.g).writeShort(color.b);
              }
            }
            entry.writeTlv(png);
          }
        }


        // The decoder takes child TLVs of an authenticator block in any order, so the order here
        // differs from decode's case order without affecting parsing.
        entry.writeTlv(new TlvStream((short) 10250)
            .writeString(info.generalInfo.assertionScheme));
        // Only the first attestation type is encoded.
        if (!info.generalInfo.attestationTypes.isEmpty()) {
          entry.writeTlv(new TlvStream((short) 10247)
              .writeShort(info.generalInfo.attestationTypes.get(0)));
        }

        ret.writeTlv(entry);

      }
      return ret.toByteArray();
    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode response params.", ex);
      return null;
    }
  }

  /**
   * This method checks if byte array is null or empty.
   * @return true if byte array is null or empty.
   */
  public static boolean isNullOrEmpty(byte[] arr) {
    return (arr == null || arr.length == 0);
  }

  /**
   * This method converts UafAKResponseParams of REGISTER response command
   * into 0x3602 TLV structure.
   * @return byte array with serialized response.
   */
  public static byte[] encodeRegResponse(AKProcessor.UafAKResponseParams params) {
    // Response tag 13826 is REGISTER (0x3402) plus 0x200. The optional TLVs are written only when
    // their field is non-null.
    TlvStream ret = new TlvStream((short) 13826);

    try {
      ret.writeTlv(new TlvStream((short) 10248).writeShort(params.statusCode));
      if (params.assertion != null) {
        // The assertion is held as a base64 string in params, so it is converted back to raw bytes
        // with the same flags decode used to make it.
        byte[] assertionBytes = Base64.decode(params.assertion, BASE64_ENCODING);
        ret.writeTlv(new TlvStream((short) 10255).writeTlvBytes(assertionBytes));
      }
      // The key handle is base64 in params, so it is converted back to raw bytes before writing.
      if (params.regToBeStored != null && params.regToBeStored.keyHandle != null) {
        ret.writeTlv(new TlvStream((short) 10241)
            .writeTlvBytes(Base64.decode(params.regToBeStored.keyHandle, BASE64_ENCODING)));
      }
      if (params.additionalAKInfoToBeStored != null) {
        ret.writeTlv(new TlvStream((short) 10482)
            .writeTlvBytes(params.additionalAKInfoToBeStored));
      }
    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode response params.", ex);
      return null;
    }
    return ret.toByteArray();

  }

  /**
   * This method converts UafAKResponseParams of SIGN response command
   * into 0x3603 TLV structure.
   *
   * @return byte array with serialized response.
   */
  public static byte[] encodeSignResponse(AKProcessor.UafAKResponseParams params) {
    // Response tag 13827 is SIGN (0x3403) plus 0x200; the same layout the SIGN branch of decode
    // parses.
    TlvStream ret = new TlvStream((short) 13827);

    try {
      ret.writeTlv(new TlvStream((short) 10248).writeShort(params.statusCode));
      if (params.assertion != null) {
        byte[] assertionBytes = Base64.decode(params.assertion, BASE64_ENCODING);
        ret.writeTlv(new TlvStream((short) 10255).writeTlvBytes(assertionBytes));
      }
      if (!params.usernames.isEmpty()) {
        for (AuthenticatorCore.Username u : params.usernames) {
          // Each username gets its own 14338 group holding both the UTF-8 name and the raw key
          // handle. Decode adds a pair only when both values are non-empty.
          TlvStream user = new TlvStream((short) 14338);
          user.writeTlv(new TlvStream((short) 10246).writeTlvBytes(
              u.username.getBytes(StandardCharsets.UTF_8)));
          user.writeTlv(new TlvStream((short) 10241)
              .writeTlvBytes(Base64.decode(u.keyHandle, BASE64_ENCODING)));
          ret.writeTlv(user);

        }
      }
      if (params.additionalAKInfoToBeStored != null) {
        ret.writeTlv(new TlvStream((short) 10482)
            .writeTlvBytes(params.additionalAKInfoToBeStored));
        }
    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode response params.", ex);
      return null;
    }
    return ret.toByteArray();
  }


  /**
   * This method is a helper function that encodes parameters into TLV structure of specific command.
   * @param params - collected parameters
   * @param cmd    - command code (one of 0x34nn)
   * @return byte array with serialized response.
   */
  public static byte[] encodeResponse(AKProcessor.UafAKResponseParams params, short cmd) {
    // Only GET_INFO, REGISTER, SIGN and DEREGISTER responses can be encoded; GET_REGISTRATIONS and
    // ADD_AUTHNR throw here even though decode can parse them.
    switch (cmd) {
      case Commands.GET_INFO:
        return encodeGetInfoResponse(params);
      case Commands.REGISTER:
        return encodeRegResponse(params);
      case Commands.SIGN:
        return encodeSignResponse(params);

      case Commands.DEREGISTER:
        return encodeDeregResponse(params);
      default:
        throw new AsmException(Outcome.FAILURE, "Not supported AK command");
    }

  }

  /**
   * This method builds an error response carrying only the given status code
   * for the command of the given request.
   * @param statusCode - status code to put into the response.
   * @param request - serialized request the response belongs to.
   * @return byte array with serialized response.
   */
  public static byte[] prepareErrorResponse(short statusCode, byte[] request) {
    try {

      ByteBuffer buffer = ByteBuffer.wrap(request);
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      // Only the request's header is read. If it cannot be read, its tag is 0 and the response tag
      // below becomes 0x0200.
      TagLength requestTag = readTagAndLength(buffer);

      // Response tag = request tag + 0x200, so SIGN 0x3403 gets an error response tagged 0x3603
      // that holds just the status TLV.
      TlvStream ret = new TlvStream((short) (requestTag.Tag() + 0x200));
      ret.writeTlv(new TlvStream((short) 10248)
          .writeShort(statusCode));
      return ret.toByteArray();
    } catch (IOException ex) {

      Logger.e(TAG, "Failed to encode error response.", ex);
      return null;
    }
  }

  /**
   * Builds a complete GET_INFO response for a single authenticator from AkUafInfo, using fixed
   * values where the fields are not taken from info: status code 0, API version 1, index 0, max
   * key handle 16, the assertion scheme text, and attestation type 15880. Returns null if writing
   * fails.
   */
  public static byte[] prepareGetInfoResponse(KsUafAuthenticatorKernel.AkUafInfo info) {
    try {

      // Tag 13825 is GET_INFO (0x3401) plus 0x200, so decode accepts it for that command.
      TlvStream general = new TlvStream((short) 13825)
          .writeTlv(new TlvStream((short) 10248).writeShort((short) 0))
          .writeTlv(new TlvStream((short) 10254).writeByte((byte) 1));

      // authenticatorType is written into the 2-byte flags field that decode splits into the
      // status booleans, so its bits take the meaning listed there.
      TlvStream krdInfo = new TlvStream((short) 14353)
          .writeTlv(new TlvStream((short) 10253).writeByte((byte) 0))
          .writeTlv(new TlvStream((short) 11787).writeString(info.aaid))
          .writeTlv(
              new TlvStream((short) 10249).writeShort(info.authenticatorType)
                  .writeByte((byte) 16)
                  .writeInt((int) info.userVerification)
                  .writeShort(info.keyProtection)
                  .writeShort(info.matcherProtection)
                  .writeShort(info.tcDisplay)
                  .writeShort(info.authenticationAlgorithm))
          .writeTlv(new TlvStream((short) 10252).writeString(info.tcDisplayContentType));
      if (info.tcDisplayPNGCharacteristics != null) {
        for (DisplayPNGCharacteristicsDescriptor pngDescriptor : info.tcDisplayPNGCharacteristics) {
          TlvStream png =
              new TlvStream((short) 10251)
                  .writeInt((int) pngDescriptor.width)
                  .writeInt((int) pngDescriptor.height)
                  .writeByte(pngDescriptor.bitDepth)
                  .writeByte(pngDescriptor.colorType)
                  .writeByte(pngDescriptor.compression)
                  .writeByte(pngDescriptor.filter)
                  .writeByte(pngDescriptor.interlace);
          if (pngDescriptor.plte != null) {
            for (DisplayPNGCharacteristicsDescriptor.rgbPalletteEntry color : pngDescriptor.plte) {
              png.writeShort(color.r).writeShort(color.g).writeShort(color.b);
            }
          }
          krdInfo.writeTlv(png);
        }
      }

      // Attestation type 15880 is one of the two values decode accepts.
      krdInfo.writeTlv(new TlvStream((short) 10250).writeString("UAFV1TLV"))
          .writeTlv(new TlvStream((short) 10247).writeShort((short) 15880));

      general.writeTlv(krdInfo);
      return general.toByteArray();
    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode prepare getInfo response.", ex);
      return null;
    }

  }

  /**
   * Tags of the stored AK configuration record; encodeAkConfig writes them and parseAkConfig reads
   * them.
   */
  static class Tags {
    static final short TAG_AK_CONFIG_VERSION = (short)0x6220;
    static final short TAG_AK_SIGN_COUNTER = (short)0x6221;
    static final short TAG_AK_REG_COUNTER = (short)0x6222;
    static final short TAG_AK_FAIL_COUNTER = (short)0x6223;
    static final short TAG_AK_MATCHER_DATA = (short)0x6224;
    static final short TAG_AK_ENROLL_ID = (short)0x6225;
  }



  /**
   * Builds the 15875 structure that createRegAssertion wraps and that decode's REGISTER branch
   * searches for the key ID. The extensions bytes are appended as given, so they must already be
   * complete TLVs, such as the output of createUvmExtensionTlv. Returns null if writing fails.
   */
  public static byte[] createKrd(
      AKProcessor.UafAKRequestParams params, KsUafAuthenticatorKernel.AkUafInfo info, AKProcessor.AkConfig config,
      byte[] keyId, byte[] keyPub,
      byte[] extensions) {
    try {
      TlvStream krd = new TlvStream((short) 15875);

      krd.writeTlv(
          new TlvStream((short) 11787).
              writeTlvBytes(info.aaid.getBytes(StandardCharsets.UTF_8)));

      // Seven bytes: the 2-byte value 0x100, a 1-byte 0x01, the algorithm and the public key
      // encoding, each 2 bytes.
      krd.writeTlv(
          new TlvStream((short) 11790).
              writeShort((short) 0x100).
              writeByte((byte) 0x01).
              writeShort(info.authenticationAlgorithm).
              writeShort(info.pubKeyAlgAndEncoding));

      krd.writeTlv(
          new TlvStream((short) 11786).
              writeTlvBytes(params.finalChallenge)
      );

      krd.writeTlv(
          new TlvStream((short) 11785).writeTlvBytes(
              keyId
          )
      );

      // The sign counter is written before the registration counter.
      krd.writeTlv(new TlvStream((short) 11789)
          .writeInt(config.signCounter)
          .writeInt(config.regCounter)
      );

      krd.writeTlv(
          new TlvStream((short) 11788).writeTlvBytes(
              keyPub
          )
      );

      // The extensions go after the public key here, whereas createAuthSignData places them before
      // its counter.
      krd.writeTlvBytes(extensions);

      return krd.toByteArray();
    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode KRD structure.", ex);
      return null;
    }
  }

  /**
   * This method creates the signed data structure for an authentication assertion.
   *
   * @return signed data bytes
   */
  public static byte[] createAuthSignData(
          AKProcessor.UafAKRequestParams params, KsUafAuthenticatorKernel.AkUafInfo info, AKProcessor.AkConfig config,
          byte[] keyId,
          byte[] finalChallengeHash, byte[] transactionHash,
          byte[] extensions) {
    try {

      // Builds the 15876 signed-data structure for a sign operation; createSignAsertion wraps its
      // output together with the signature. Returns null if writing fails.
      TlvStream authSignData = new TlvStream((short) 15876);

      authSignData.writeTlv(
          new TlvStream((short) 11787).writeTlvBytes(info.aaid.getBytes(StandardCharsets.UTF_8)));

      // Five bytes: 0x100, then 0x01 when no transaction hash is given or 0x02 when one is, then
      // the algorithm; unlike the KRD there is no public key encoding field.
      authSignData.writeTlv(
          new TlvStream((short) 11790)
              .writeShort((short) 0x100)
              .writeByte(transactionHash == null ? (byte) 0x01 : (byte) 0x02)
              .writeShort(info.authenticationAlgorithm)
      );

      authSignData.writeTlv(
          new TlvStream((short) 11791)
              .writeTlvBytes(finalChallengeHash)
      );

      authSignData.writeTlv(
          new TlvStream((short) 11786)
              .writeTlvBytes(params.finalChallenge)
      );

      // With a null transaction hash this TLV is still written, as a 4-byte header with length 0.
      authSignData.writeTlv(
          new TlvStream((short) 11792)
              .writeTlvBytes(transactionHash)
      );

      authSignData.writeTlv(
          new TlvStream((short) 11785)
              .writeTlvBytes(keyId)
      );


      // Extension bytes are appended as given, so they must already be TLV-encoded.
      authSignData.writeTlvBytes(extensions);

      // Only the sign counter goes here, while createKrd writes both the sign and registration
      // counters.
      authSignData.writeTlv(
        new TlvStream((short) 11789)
            .writeInt(config.signCounter)
      );

      return authSignData.toByteArray();
    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode auth Signrd Data structure.", ex);
      return null;
    }
  }

  /**
   * Wraps the createKrd output and a signature into a 15873 assertion and returns it as base64
   * with BASE64_ENCODING. Decode's REGISTER branch relies on the signedData value starting this
   * TLV's value. Returns null if writing fails.
   */
  public static String createRegAssertion(byte[] signedData, byte[] signature) {
    try {
      TlvStream byteStream = new TlvStream((short) 15873);
      byteStream.writeTlvBytes(signedData);
      // The signature sits inside 11782, which in turn sits inside a 15880 container after the
      // signed data.
      byteStream.writeTlv(new TlvStream((short) 15880)
          .writeTlv(new TlvStream((short) 11782).writeTlvBytes(signature)));
      return Base64.encodeToString(byteStream.toByteArray(), BASE64_ENCODING);
    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode reg assertion structure.", ex);
      return null;
    }

  }

  /**
   * Builds a 15874 assertion: the first argument's bytes as given, then the second argument
   * wrapped in an 11782 TLV directly, with no extra container unlike createRegAssertion. Returns
   * base64 with BASE64_ENCODING, or null if writing fails.
   */
  public static String createSignAsertion(byte[] signData, byte[] signedData) {
    try {
      TlvStream byteStream = new TlvStream((short) 15874);
      byteStream.writeTlvBytes(signData);
      byte[] sig = new TlvStream((short) 11782)
          .writeTlvBytes(signedData).toByteArray();
      byteStream.writeTlvBytes(sig);
      byteStream.toByteArray();
      return Base64.encodeToString(byteStream.toByteArray(), BASE64_ENCODING);
    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode auth assertion structure.", ex);
      return null;
    }

  }


  /**
   * This method builds Biometric Class extension structure.
   *
   * @param biometricMatcherId extension data
   * @return Biometric Class extension structure bytes
   */
  public static byte[] createBiometricClassExtensionTlv(String biometricMatcherId) {
    // Builds one non-critical extension TLV in the 15890 layout that decodeRequest parses: a fixed
    // id string in 11795 and the UTF-8 bytes of biometricMatcherId in 11796. Returns null if
    // writing fails.
    try {
      TlvStream biometricClassExtension = new TlvStream((short) 15890);

      biometricClassExtension.writeTlv(
          new TlvStream((short) 11795).writeTlvBytes("dorrotro.uaf.biometric.class".getBytes(StandardCharsets.UTF_8))
      );

      biometricClassExtension.writeTlv(
          new TlvStream((short) 11796).writeString(biometricMatcherId)
      );

      return biometricClassExtension.toByteArray();
    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode Biometric Class extension structure.", ex);
      return null;
    }
  }

  /**
   * Builds a non-critical 15890 extension with a fixed id string in 11795 and an 8-byte 11796
   * value: user verification as a 4-byte int followed by key protection and matcher protection as
   * 2-byte shorts. Returns null if writing fails.
   */
  public static byte[] createUvmExtensionTlv(KsUafAuthenticatorKernel.AkUafInfo info) {
    try {
      TlvStream uvmExtension = new TlvStream((short) 15890);

      uvmExtension.writeTlv(
          new TlvStream((short) 11795).writeTlvBytes("fido.uaf.uvm".getBytes(StandardCharsets.UTF_8))
      );

      uvmExtension.writeTlv(
          new TlvStream((short) 11796)
          .writeInt((int)info.userVerification)
          .writeShort(info.keyProtection)
          .writeShort(info.matcherProtection)
      );

      return uvmExtension.toByteArray();
    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode UVM extension structure.", ex);
      return null;
    }
  }

  /**
   * This method builds Authenticator Config structure to be stored in AK
   *
   * @return Authenticator Config
   */
  public static byte[] encodeAkConfig(AKProcessor.AkConfig config) {
    try {
      // A null type means no outer header, so the result is just the child TLVs back to back,
      // which is the layout parseAkConfig reads.
      TlvStream akStorage = new TlvStream(null);

      // The four counter TLVs are always written, 8 bytes each, so the smallest record is 32
      // bytes.
      akStorage.writeTlv(
          new TlvStream(Tags.TAG_AK_CONFIG_VERSION)
              .writeInt(config.version));

      akStorage.writeTlv(
          new TlvStream(Tags.TAG_AK_SIGN_COUNTER)
              .writeInt(config.signCounter));

      akStorage.writeTlv(
          new TlvStream(Tags.TAG_AK_REG_COUNTER).writeInt(config.regCounter));

      akStorage.writeTlv(
          new TlvStream(Tags.TAG_AK_FAIL_COUNTER).writeInt(config.failCounter));

      // The matcher data and enroll ID TLVs are left out when null, so parseAkConfig then leaves
      // those fields unset.
      if (config.matcherData != null) {
        akStorage.writeTlv(
            new TlvStream(Tags.TAG_AK_MATCHER_DATA).writeTlvBytes(config.matcherData));
      }

      if (config.enrollId != null) {
        akStorage.writeTlv(
            new TlvStream(Tags.TAG_AK_ENROLL_ID).writeTlvBytes(config.enrollId));
      }

      akStorage.toByteArray();
      return akStorage.toByteArray();

    } catch (IOException ex) {
      Logger.e(TAG, "Failed to encode AK config structure.", ex);
      return null;
    }

  }

  /**
   * This method parses raw AK config bytes into AkConfig structure and returns it.
   *
   * @return AkConfig structure with AK parameters and config data
   */

  public static AKProcessor.AkConfig parseAkConfig(byte[] raw) {
    // Rebuilds an AkConfig from the bytes encodeAkConfig produced; fields whose tags are absent
    // keep the values a new AkConfig starts with.
    AKProcessor.AkConfig ret = new AKProcessor.AkConfig();
    ByteBuffer buffer = ByteBuffer.wrap(raw);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    // Reads child TLVs straight from the start of the input, since the stored record has no outer
    // header.
    while (buffer.hasRemaining()) {
      final TagLength tlvTag = readTagAndLength(buffer);
      // A header that cannot be read gives tag 0, which matches no case and so reaches the default
      // branch.
      switch (tlvTag.tag) {
        case Tags.TAG_AK_CONFIG_VERSION:
          // The counters are read as 4-byte ints without checking the TLV's length field; only the
          // two byte-array fields use the length.
          ret.version = buffer.getInt();
          break;
        case Tags.TAG_AK_SIGN_COUNTER:

          ret.signCounter = buffer.getInt();
          break;
        case Tags.TAG_AK_REG_COUNTER:

          ret.regCounter = buffer.getInt();
          break;
        case Tags.TAG_AK_FAIL_COUNTER:

          ret.failCounter = buffer.getInt();
          break;
        case Tags.TAG_AK_MATCHER_DATA:
          ret.matcherData = new byte[tlvTag.length];
          buffer.get(ret.matcherData);
          break;
        case Tags.TAG_AK_ENROLL_ID:
          ret.enrollId = new byte[tlvTag.length];
          buffer.get(ret.enrollId);
          break;

        // Any unexpected tag marks the stored record as damaged, with DATABASE_DAMAGED instead of
        // FAILURE, so the caller can erase it.
        default:
          throw new AsmException(Outcome.DATABASE_DAMAGED,
              "Unknown tag in AK config structure, erase the database");
      }
    }
    return ret;
  }

}
