package unnamed;

import android.telephony.TelephonyManager;
import android.util.Base64;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Utility class for building and parsing Base64-encoded EAP-AKA
 * challenge/response packets.
 */
public abstract class EapAkaUtil {

    /**
     * Build an EAP challenge response (subtype 1) encoded in a Base64 string.
     *
     * @param request   the AKA message from the server
     * @param identity  the identity used for key derivation
     * @param challenge challenge
     * @return null if validation failure, otherwise Base64 encoded response String.
     * @throws EapAkaException if there's a failure in computing the response.
     */
    public static String buildChallengeResponse(AkaMessage request, String identity, AkaChallenge challenge) throws EapAkaException {
        final byte[] resStar = challenge.getRes();
        final AuthCrypto.KeyMaterial keyMaterial;
        try {
            // IllegalArgumentException from key derivation is treated as invalid input and yields
            // null, while a null result throws EapAkaException.
            keyMaterial = AuthCrypto.deriveKeyMaterial(identity.getBytes(ByteUtils.utf8Charset()),
                    challenge.getIk(), challenge.getCk());

            if (keyMaterial == null) {
                throw new EapAkaException("error deriving eap keys", null);
            }
        } catch (IllegalArgumentException iae) {
            // invalid input data.  don't throw.
            return null;
        }

        final boolean macValid;
        try {
            macValid = AuthCrypto.verifyMac(request.packet, request.mac, keyMaterial.getKey2(), request.macOffset);
        } catch (IllegalArgumentException e) {
            throw new EapAkaException("error attempting to authenticate MAC", e);
        }

        // A request whose MAC fails verification gets no response.
        if (!macValid) {
            return null;
        }

        // RES attribute length in words includes its 4-byte header; for an 8-byte RES, ceil((8 +
        // 4) / 4) = 3. The MAC attribute is 16 data bytes plus 4 header bytes = 5 words.
        final byte resValueLen16bitsWords = paddedLengthWords(resStar.length, 4);
        final byte macAttrLenWords = paddedLengthWords(16, 4);
        // The RES length field is in bits, so an 8-byte RES writes 64.
        final byte[] resValueLength = toTwoBytes(resStar.length * 8);
        final byte[] paddedResStar = padTo4Bytes(resStar);
        // Total length is (3 + 5 + 2) * 4 = 40 bytes for an 8-byte RES, counting the 8-byte
        // header.
        final byte[] eapMessageOut = buildEapPacket(request.identifier, resValueLen16bitsWords +
                macAttrLenWords, (byte) 1);

        // attribute 3: RES
        int pos = writeMessage((byte) 3, resValueLen16bitsWords, resValueLength[0],
                resValueLength[1], paddedResStar, eapMessageOut, 8);

        // MAC placeholder (attribute 11); pos keeps pointing at its start
        writeZeroedAttribute((byte) 11, macAttrLenWords, (byte) 0, (byte) 0, eapMessageOut, pos);

        final byte[] mac;
        try {
            // The MAC is computed over the whole packet with the MAC field still zeroed, then
            // written back at the same offset.
            mac = AuthCrypto.computeMac(eapMessageOut, keyMaterial.getKey2(), pos);
            if (mac == null || mac.length == 0)
                throw new EapAkaException("error calculating mac on response - null", null);
        } catch (IllegalArgumentException e) {
            throw new EapAkaException("error calculating mac on response", e);
        }

        writeMessage((byte) 11, macAttrLenWords, (byte) 0, (byte) 0,
                mac, eapMessageOut, pos);

        return Base64.encodeToString(eapMessageOut, Base64.NO_WRAP);
    }

    /**
     * Build an ACK-style response (subtype 14 with attribute 22 set to 0)
     *
     * @param request the server request
     * @return a Base64 encoded ACK
     */
    public static String buildAckResponse(EapMessage request) {
        // A zero-length value with a 4-byte header gives 1 word, so the ACK packet is (1 + 2) * 4
        // = 12 bytes.
        final byte macAttrLenWords = paddedLengthWords(0, 4);
        final byte[] eapMessageOut = buildEapPacket(request.identifier, macAttrLenWords, (byte) 14);
        writeShortAttribute((byte) 22, macAttrLenWords, toTwoBytes(0), eapMessageOut, 8);
        return Base64.encodeToString(eapMessageOut, Base64.NO_WRAP);
    }

    /**
     * Build a NAI-format realm given an imsi.
     *
     * @param imsi the imsi (at least 7 digits)
     * @return a properly formatted realm
     */
    public static String buildNaiRealm(String imsi) {
        if (imsi == null || imsi.length() < 7) {
            throw new IllegalArgumentException("invalid imsi");
        }

        return String.format("0%1$s%2$s%3$s@nai.epc.mnc%2$s.mcc%1$s.3gppnetwork.org", imsi.substring(0, 3),
                imsi.substring(3, 6), imsi.substring(6));
    }

    /**
     * Build an empty response of subtype 12 for the given message.
     *
     * @param m parsed request message
     * @return Base64-encoded response string
     */
    public static String buildPermanentIdResponse(SimIdentityMessage m) {
        final byte[] eapMessageOut = buildEapPacket(m.identifier, 0, (byte) 12);
        return Base64.encodeToString(eapMessageOut, Base64.NO_WRAP);
    }

    /**
     * Build a synchronization-failure reply (subtype 4) carrying the AUTS
     *
     * @param request         the server request
     * @param eapAkaChallenge the locally computed challenge result
     * @return a Base64 encoded response
     * @throws EapAkaException if the AUTS is missing or invalid
     */
    public static String buildSyncFailureResponse(AkaMessage request, AkaChallenge eapAkaChallenge) throws EapAkaException {
        final byte[] autsArray = eapAkaChallenge.getAuts();
        // AUTS must be exactly 14 bytes; with its 2-byte header that fills 16 bytes, 4 words.
        if (autsArray != null && autsArray.length == 14) {

            final byte macAttrLenWords = paddedLengthWords(14, 2);
            final byte[] eapMessageOut = buildEapPacket(request.identifier, macAttrLenWords, (byte) 4);
            // attribute 4: AUTS
            writeShortAttribute((byte) 4, macAttrLenWords, autsArray, eapMessageOut, 8);
            return Base64.encodeToString(eapMessageOut, Base64.NO_WRAP);
        } else {
            throw new EapAkaException("missing/invalid AUTS", null);
        }
    }

    /**
     * synonym for {@link #unsignedByte}(a) * 256 + {@link #unsignedByte}(b)
     *
     * @param a most significant byte
     * @param b least significant byte
     * @return unsigned int
     */
    public static int toUnsignedShort(byte a, byte b) {
        return unsignedByte((a)) * 256 + unsignedByte(b);
    }

    public static int unsignedByte(byte b) {
        return b & 0xff;
    }

    /**
     * Assumes the header will always have the following
     * <pre>
     *  0               1               2               3
     *  0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * |     Code      |  Identifier   |            Length             |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ </pre>
     *
     * {@link #toTwoBytes} for proper over/underflow validation
     **/
    public static byte[] buildEapPacket(byte identifier, int attrLength, byte eapAkaType) {
        // attrLength is in 4-byte words; the 8-byte header is added, and toTwoBytes throws if the
        // total exceeds 65535.
        final int eapLength = computeAttributeLength(attrLength);
        final byte[] eapLen = toTwoBytes(eapLength);
        final byte[] packetOut = new byte[eapLength];

        // code 2: response
        packetOut[0] = 2;
        packetOut[1] = identifier;
        packetOut[2] = eapLen[0];
        packetOut[3] = eapLen[1];

        // type 23: EAP-AKA
        packetOut[4] = 23;
        packetOut[5] = eapAkaType;
        packetOut[6] = 0;
        packetOut[7] = 0;
        return packetOut;
    }

    /**
     * @param value       source value
     * @param headerBytes header size in bytes
     * @return ceil((value + headerBytes) / 4)
     */
    public static byte paddedLengthWords(int value, int headerBytes) {
        // Example: value 14, header 2 gives 16 / 4 = 4 words; value 8, header 4 gives 3. The cast
        // to byte wraps for results above 127.
        final int mod = (value + headerBytes) % 4;
        byte result = (byte) ((headerBytes + value) / 4);
        if (mod != 0) {
            result += 1;
        }

        return result;
    }

    /**
     * Zero-pad the given bytes to a multiple of 4 bytes.
     *
     * @param srcBytes source bytes
     * @return the source array if already aligned, otherwise a new padded array
     */
    public static byte[] padTo4Bytes(byte[] srcBytes) {

        final int newLength;
        if (srcBytes.length % 4 == 0) {
            newLength = srcBytes.length;
        } else {
            // Example: length 6 becomes 6 / 4 + 1 = 2 words, 8 bytes.
            int mod = srcBytes.length / 4 + 1;
            newLength = 4 * mod;
        }

        if (newLength == srcBytes.length) {
            return srcBytes;
        }
        final byte[] result = new byte[newLength];
        System.arraycopy(srcBytes, 0, result, 0, srcBytes.length);
        int i = srcBytes.length;
        while (i < result.length) {
            result[i++] = 0;
        }
        return result;
    }

    /**
     * Writes a 4-byte header then the data; returns the position after the data, or after the
     * header when data is null.
     */
    public static int writeMessage(byte at, byte len, byte b5, byte b6, byte[] packetData, byte[] packetOut,
                                    int pos) {

        packetOut[pos++] = at;
        packetOut[pos++] = len;
        packetOut[pos++] = b5;
        packetOut[pos++] = b6;

        if (packetData != null) {
            System.arraycopy(packetData, 0, packetOut, pos, packetData.length);

            pos = pos + packetData.length;
        }
        return pos;
    }

    /**
     * writes out a 2-byte header, and then the actual data
     *
     * @param type       attr type
     * @param lenWords4z attribute length in 4-byte words
     * @param attrData   data
     * @param msgOut     out
     * @param pos        from pos
     * @return new pos
     */
    public static int writeShortAttribute(byte type, byte lenWords4z, byte[] attrData, byte[] msgOut, int pos) {
        msgOut[pos++] = type;
        msgOut[pos++] = lenWords4z;
        if (attrData != null) {
            System.arraycopy(attrData, 0, msgOut, pos, attrData.length);
            pos += attrData.length;
        }
        return pos;
    }

    /**
     * write an attr header and then zeroed data
     *
     * @return new pos
     */
    public static int writeZeroedAttribute(byte type, byte attrLength, byte b2, byte b3, byte[] messageOut, int pos) {
        messageOut[pos++] = type;
        messageOut[pos++] = attrLength;
        messageOut[pos++] = b2;
        messageOut[pos++] = b3;

        // attrLength counts the 4-byte header, so length 5 writes 16 zero bytes.
        int dataLen = attrLength * 4 - 4;
        for (int i = 0; i < dataLen; ++i) {
            messageOut[pos++] = 0;
        }
        return pos;
    }

    /**
     * Attributes other than 1, 2 and 11 have a 2-byte header.
     */
    public static boolean isSimpleAttribute(byte b1) {
        // Attributes 1, 2 and 11 carry a 4-byte header; all others are parsed with a 2-byte
        // header.
        return b1 != 1
                && b1 != 2
                && b1 != 11;
    }

    /**
     * @param i attribute length in 4-byte words
     * @return packet length in bytes, including the 8-byte header
     */
    public static int computeAttributeLength(int i) {
        return (i + 2) * 4;
    }

    /**
     * Responsible for parsing a Base64-encoded EAP packet
     * and returning a typed message containing the EAP content.
     *
     * @param packetData Base64-encoded data, or null.
     * @return a parsed message object, or null on parsing failure.
     * <p>
     * if the message was not parsable/supported, but was correctly encoded
     * and is able to do an ack-style response, an instance of {@link RawEapMessage}
     * will be returned for further processing by the caller
     */
    public static EapMessage parseEapMessage(String packetData) {
        if (packetData == null) {
            return null;
        }

        final byte[] data;
        try {
            data = Base64.decode(packetData, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Only a request (code 1) of type 23 is accepted; anything else, undecodable Base64 or
        // fewer than 6 bytes yields null.
        if (data != null && data.length >= 6) {

            // code 1: request, type 23: EAP-AKA
            if (data[0] == 1 &&
                    data[4] == 23) {

                final EapMessage result;
                if (data[5] == 1) {
                    result = parseAkaPacket(data);
                } else if (data[5] == 12) {
                    result = parseSimPacket(data);
                } else {
                    result = null;
                }

                // A well-formed request of an unsupported subtype, or one whose attributes fail to
                // parse, comes back as a RawEapMessage so it can still be ACKed.
                return result != null
                        ? result
                        : new RawEapMessage(data, data[1], data[5]);

            }
        }

        return null;
    }

    /**
     * Given the base64 data for a request, attempt to build an answer
     *
     * @param tm                required for an EAP-AKA challenge/response
     * @param identity          the Base64 packet data of the request, or a 'PRETEND' identity
     * @param permanentIdentity the identity used for key derivation
     * @return null if the packet was considered invalid, otherwise a response
     */
    public static String getResponseIdentity(final TelephonyManager tm, final String identity,
                                             final String permanentIdentity) {

        // A PRETEND identity is echoed back unchanged without parsing.
        if (isPretendIdentity(identity)) {
            return identity; // return same pretend
        }

        final EapMessage eapMessageIn = parseEapMessage(identity);

        if (eapMessageIn == null) {
            return null;
        }

        String responseData = null;
        if (eapMessageIn instanceof RawEapMessage) {
            // parsable, but not a supported subtype: send an ACK back based on the constant fields.
            responseData = buildAckResponse(eapMessageIn);
        } else if (eapMessageIn instanceof AkaMessage) {
            final AkaMessage akaMessage = (AkaMessage) eapMessageIn;
            responseData = buildAkaChallengeReply(tm, permanentIdentity, akaMessage);
        } else if (eapMessageIn instanceof SimIdentityMessage) {
            final SimIdentityMessage simMessage = (SimIdentityMessage) eapMessageIn;
            if (simMessage.start) {
                responseData = buildAckResponse(eapMessageIn);
            } else {
                responseData = buildPermanentIdResponse(simMessage);
            }
        } else {
            responseData = buildAckResponse(eapMessageIn);
        }

        // An empty or null reply, such as one from a failed MAC check, is replaced by an ACK, so a
        // parsed request never gets null back.
        if (ByteUtils.isNullOrEmpty(responseData)) {
            // never return null-ish as an answer: degrade to an ACK
            return buildAckResponse(eapMessageIn);
        }
        return responseData;
    }


    // ------------------------------------------------------------------------

    /**
     * Resolve the challenge locally and build the matching reply.
     *
     * @param tm      telephony manager for local engine calls
     * @param imsi    identity used for key derivation
     * @param message the parsed request
     * @return a Base64 encoded challenge or sync-failure response, or an ACK;
     * null if the challenge response failed validation
     */
    public static String buildAkaChallengeReply(TelephonyManager tm, String imsi, AkaMessage message) {

        final AkaChallenge eapAkaChallenge;
        try {
            // Invalid or unsuccessful challenges, and EapAkaException from either builder, all
            // fall back to an ACK.
            eapAkaChallenge = ChallengeResolver.getChallenge(tm, message.rand, message.autn);
            if (eapAkaChallenge != null && eapAkaChallenge.isValid()) {
                if (eapAkaChallenge.isSuccess()) {
                    return buildChallengeResponse(message, imsi, eapAkaChallenge);
                }
                if (eapAkaChallenge.isSyncFailure()) {
                    return buildSyncFailureResponse(message, eapAkaChallenge);
                }
            }
        } catch (EapAkaException e) {
            // fall through to an ACK
        }
        return buildAckResponse(message);
    }

    public static boolean isPretendIdentity(String identity) {
        return identity != null && identity.startsWith("PRETEND");
    }

    /**
     * Encode the given identity as a Base64 EAP response packet of type 1.
     *
     * @param identity the identity, or null.
     * @return Base64-encoded packet, or null if identity is null.
     */
    public static String encodeIdentityMessage(String identity) {
        if (identity == null) {
            return null;
        }

        final byte[] bytes = identity.getBytes(ByteUtils.utf8Charset());
        // Header is code, identifier 0, 2-byte length and type 1; the length includes these 5
        // bytes, so "abc" gives 8.
        final int packetLength = 5 + bytes.length;
        final byte[] packetOutData = new byte[packetLength];
        packetOutData[0] = 2;
        packetOutData[1] = 0;
        // byte packet[2] = (identity length + 5 bytes header) in big endian form
        packetOutData[2] = (byte) ((packetLength & 0xff00) >> 8);
        packetOutData[3] = (byte) ((packetLength & 0xff));
        packetOutData[4] = 1;
        System.arraycopy(bytes, 0, packetOutData, 5, bytes.length);

        return Base64.encodeToString(packetOutData, Base64.NO_WRAP);
    }

    /**
     * Big-endian; for example 300 gives {0x01, 0x2C}. Values outside 0..65535 throw.
     */
    public static byte[] toTwoBytes(int i) {
        if (i < 0) {
            throw new IllegalArgumentException("i cannot be negative");
        }
        // only 2 bytes are supported for size
        if (i > 0xffff) { // basically, 65535
            throw new IllegalArgumentException("'" + i + "' too large for 2-bytes");
        }

        return new byte[]{
                (byte) (i >> 8),
                (byte) (i & 0xff),
        };
    }

    /**
     * Read the EAP length field (bytes 2 and 3) of the packet.
     *
     * @param eapPacketData the packet
     * @return the advertised packet length
     */
    public static int getEapLength(byte[] eapPacketData) {
        if (eapPacketData == null) {
            throw new IllegalArgumentException("eapPacketData null");
        }
        if (eapPacketData.length <= 3) {
            throw new IllegalArgumentException("eapPacketData shorter than EAP header");
        }
        return toUnsignedShort(eapPacketData[2], eapPacketData[3]);
    }

    /**
     * get a hashed map of all parsed attributes, keyed by attribute type.
     * <p>
     * NOTE:
     * Checks are performed such that a problem with any advertised attribute length
     * will result in null so an incomplete map cannot be returned
     *
     * @param packetIn entire packet to parse
     * @return entire hashed map of attributes, or null if a formatting problem detected
     */
    public static HashMap<Byte, AttributeValue> parseAttributes(byte[] packetIn) {
        // The advertised length bounds parsing, so trailing bytes past it are ignored; a length
        // above the buffer size rejects the packet.
        int entirePacketLen = getEapLength(packetIn);
        if (entirePacketLen > packetIn.length) {
            // poorly formatted packet.
            return null;
        }
        final HashMap<Byte, AttributeValue> result = new HashMap<>();
        // use byte codes as the hash map keys, since that's what they are by design.

        // attributes start after the 8-byte EAP-AKA header
        int pos = 8;

        // At least type and length bytes must fit before the advertised end.
        while (pos + 1 < entirePacketLen) {

            byte at = packetIn[pos];
            byte attrLength = packetIn[pos + 1];
            int attrLengthInBytes;
            // A zero length byte would never advance pos, so it is rejected below.
            attrLengthInBytes = (unsignedByte(attrLength)) * 4;

            if (attrLengthInBytes < 4) {
                // illegal packet
                return null;
            }

            int attrDataStart = pos + attrLengthInBytes;
            if (attrDataStart > entirePacketLen) {
                // attribute runs past the packet end
                return null;
            }

            // a later attribute of the same type replaces an earlier one
            result.containsKey(at);
            int headerSize = isSimpleAttribute(at) ? 2 : 4;
            // An attribute with no data beyond its header is stored with null data.
            if (headerSize == attrLengthInBytes) {
                // simple attr
                result.put(at, new AttributeValue(at, attrLength, pos, null));
            } else {
                // extract the data portion
                byte[] attrData = Arrays.copyOfRange(packetIn, pos + headerSize, attrDataStart);

                // allocate new attr with data.
                result.put(at, new AttributeValue(at, attrLength, pos, attrData));

            }

            // adv
            pos = pos + attrLengthInBytes;
        }

        return result;
    }

    /**
     * attempt to parse the given byte data into an {@link AkaMessage};
     * attributes 1, 2 and 11 are required.
     *
     * @param packetIn the packet
     * @return null on parse fail, otherwise new {@link AkaMessage} instance
     */
    public static AkaMessage parseAkaPacket(byte[] packetIn) {

        final HashMap<Byte, AttributeValue> attrMap = EapAkaUtil.parseAttributes(packetIn);
        if (attrMap == null) {
            return null;
        }

        if (!(attrMap.containsKey((byte) 1) && attrMap.get((byte) 1) != null)) {
            return null;
        }

        if (!(attrMap.containsKey((byte) 2) && attrMap.get((byte) 2) != null)) {
            return null;
        }

        if (!(attrMap.containsKey((byte) 11) && attrMap.get((byte) 11) != null)) {
            return null;
        }

        // parseAttributes stores no data for a header-only attribute, so these arrays can be null.
        final byte[] rand = attrMap.get((byte) 1).data;
        final byte[] autn = attrMap.get((byte) 2).data;
        final byte[] mac = attrMap.get((byte) 11).data;
        // The offset is the attribute start, used to locate the MAC for verification.
        final int macOffset = attrMap.get((byte) 11).offset;

        return new AkaMessage(packetIn, packetIn[1], rand, autn, mac, macOffset);
    }

    /**
     * attempt to parse the given byte data into a {@link SimIdentityMessage}
     * from its 2-byte attribute 12.
     *
     * @param packetIn the packet
     * @return null on parse fail, otherwise new {@link SimIdentityMessage} instance
     */
    public static EapMessage parseSimPacket(byte[] packetIn) {

        final HashMap<Byte, AttributeValue> attrMap = EapAkaUtil.parseAttributes(packetIn);
        if (attrMap == null) {
            return null;
        }

        if (!(attrMap.containsKey((byte) 12) && attrMap.get((byte) 12) != null)) {
            return null;
        }

        final byte[] capabilityContent = attrMap.get((byte) 12).data;
        if (capabilityContent == null || capabilityContent.length != 2) {
            return null;
        }

        // Bit 15 is the start flag, bit 14 the permanent-id request and the low 14 bits the
        // capability value.
        final int uShortCapabilityContent = toUnsignedShort(capabilityContent[0], capabilityContent[1]);

        final boolean start = (uShortCapabilityContent &
                0x8000) != 0;

        final boolean permanentIdReq = (uShortCapabilityContent &
                0x4000) != 0;

        final int capabilityValue = uShortCapabilityContent & 0x3fff;

        return new SimIdentityMessage(packetIn, packetIn[1], start, permanentIdReq, capabilityValue);
    }
}
