/*
 * Sends an APDU to the SIM over a temporary logical channel. The channel is opened first, then a
 * SELECT (0xA4) is sent, then the caller's bytes are sent with instruction 0x88, and the channel
 * is closed in a finally block. A status byte of 0x61 is followed by GET RESPONSE (0xC0) calls
 * whose data are joined into one array.
 */
package unnamed;

import android.telephony.IccOpenLogicalChannelResponse;
import android.telephony.TelephonyManager;

import java.util.Arrays;

public class ApduSimCommands extends SimApduHandler {

	public static final byte[] SELECT_AID_BYTES = ByteUtils.hexToBytes("7FFF");

	/**
	 * Appends resp to data, dropping resp's two status bytes unless last is true. For example, 3
	 * data bytes plus 10 response bytes with last false gives 11 bytes.
	 */
	public static byte[] concatResponse(byte[] data, byte[] resp, boolean last) {
		if (resp == null || resp.length == 0) return data;
		if (last == false && resp.length < 2) return data;

		int len = (last == false) ? resp.length - 2 : resp.length;
		byte[] result = new byte[data.length + len];

		System.arraycopy(data, 0, result, 0, data.length);
		System.arraycopy(resp, 0, result, data.length, len);
		return result;
	}

	public static byte[] transmitWithResponseChaining(TelephonyManager tm, int channel, int cla, int instruction, int p1, int p2, int p3, String data) {
		String respHex = tm.iccTransmitApduLogicalChannel(channel, cla, instruction, p1, p2, p3, data);
		byte[] resp = ByteUtils.hexToBytes(respHex);
		if (resp == null || resp.length < 2) return resp;

		// Without a 0x61 status byte, the response is returned whole, status word included.
		if (resp[resp.length-2] != 0x61) return resp;

		byte[] result = (respHex.length() > 2) ? Arrays.copyOfRange(resp, 0, resp.length-2) : new byte[0];

		boolean more;
		do {
			String contHex = tm.iccTransmitApduLogicalChannel(channel, 0, 0xC0, 0, 0, 0, null);
			byte[] content = ByteUtils.hexToBytes(contHex);
			// An unreadable or too-short continuation ends the loop with the data gathered so far.
			if (content == null || content.length < 2) return result;

			more = (content[content.length-2] == 0x61);
			// Only the final piece keeps its status word, so a complete result ends with the
			// card's status bytes.
			result = concatResponse(result, content, !more);
		} while(more == true);

		return result;
	}

	@Override
	public AkaChallenge newResponse(byte[] response) {
		return new AkaChallenge(response, true);
	}

	@Override
	public byte[] sendApdu(TelephonyManager tm, byte[] apduBytes) throws EapAkaException {
		String apduHex = ByteUtils.bytesToHex(apduBytes);
		byte[] aid = SELECT_AID_BYTES;
		String aidHex = ByteUtils.bytesToHex(aid);

		IccOpenLogicalChannelResponse resp = tm.iccOpenLogicalChannel("A0000000871002F310FFFF89080000FF");
		if (resp.getStatus() != IccOpenLogicalChannelResponse.STATUS_NO_ERROR) {
			throw new EapAkaException("error opeing SIM channel. status: "+resp.getStatus(), null);
		}

		try {
			byte[] apduResp = transmitWithResponseChaining(tm, resp.getChannel(), 0x0, 0xA4, 0x08, 4, aid.length, aidHex);
			// A null or empty SELECT reply returns null, and the finally block still closes the
			// channel.
			if (apduResp == null || apduResp.length == 0) {
				Log2.log("", "APDU SELECT command returned null or empty");
				return null;
			}

			// P3 is the byte count of the APDU: 34 hex characters give 17.
			apduResp = transmitWithResponseChaining(tm, resp.getChannel(), 0x0, 0x88, 0x00, 0x81, (apduHex.length()/2), apduHex);

			return apduResp;
		} finally {
			tm.iccCloseLogicalChannel(resp.getChannel());
		}
	}
}
