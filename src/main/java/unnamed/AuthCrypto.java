/*
 * Derives authentication keys and computes or checks message MACs over raw byte arrays, all
 * through static methods that keep no state between calls. deriveKeyMaterial hashes identity,
 * nonce and key input with SHA-1, then splitKeyMaterial expands that digest through pseudoRandom
 * into 160 bytes and cuts it into four keys. computeMac and verifyMac both pass the packet through
 * zeroMacField, which blanks the 16 MAC value bytes in a copy, before running the truncated
 * HMAC-SHA1 over it.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class AuthCrypto {

	/**
	 * Returns null when key or message is null; otherwise the 20-byte HMAC-SHA1 result is cut to
	 * its first 16 bytes.
	 */
	public static byte[] hmacSha1(final byte[] k, final byte[] m) throws InvalidKeyException {

		if (k==null || m==null) {
			return null;
		}
		try {
			Mac mm = Mac.getInstance("HmacSHA1");
			mm.init(new SecretKeySpec(k, "HmacSHA1"));
			byte[] mdData = mm.doFinal(m);
			// truncate to 16 octets
			mdData = Arrays.copyOfRange(mdData, 0, 16);
			return mdData;
		} catch (NoSuchAlgorithmException e1) {
			throw new IllegalStateException("missing required algorithm 'HmacSHA1'", e1);
		}
	}


	/**
	 * Returns null if any input is null; note the hashing order below differs from the parameter
	 * order.
	 */
	public static byte[] sha1Digest(final byte[] identity, final byte[] keymat_k_aut, final byte[] nonceS) {
		if (identity==null || keymat_k_aut==null || nonceS==null) {
			return null;
		}

		// digest input is identity || nonceS || keymat_k_aut
		byte[] input = concat(concat(identity, nonceS), keymat_k_aut);

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.reset();
			md.update(input);
			byte[] digestmk = md.digest();
			return digestmk;

		} catch (NoSuchAlgorithmException e) {
			// Unknown digest algorithm
			throw new IllegalStateException(
					"no algorithm 'SHA-1'. unexpected", e);
		}

	}

	/**
	 * Needs at least 20 bytes, else IllegalArgumentException; the 160 expanded bytes become keys
	 * of 16, 16, 64 and 64 bytes at offsets 0, 16, 32 and 96.
	 */
	public static KeyMaterial splitKeyMaterial(byte[] sha1) {
		if (sha1.length < 20) {
			throw new IllegalArgumentException("mk has the wrong length");
		}
		// expand the digest into 160 bytes of key material
		byte[] mk = pseudoRandom(sha1, 160);

		// Extract the relevant sections into arrays
		byte[] key1 = Arrays.copyOfRange(mk, 0, 16);
		byte[] key2 = Arrays.copyOfRange(mk, 16, 32);
		byte[] key3 = Arrays.copyOfRange(mk, 32, 96);
		byte[] key4 = Arrays.copyOfRange(mk, 96, 160);

		return new KeyMaterial(key1, key2, key3, key4);
	}

	public static byte[] concat(byte[] array1, byte[] array2) {
		byte[] result = Arrays.copyOf(array1, array1.length + array2.length);
		System.arraycopy(array2, 0, result, array1.length, array2.length);
		return result;
	}

	/**
	 * Any null input gives null, because sha1Digest returns null; a real SHA-1 digest is always 20
	 * bytes, so the length check then passes.
	 */
	public static KeyMaterial deriveKeyMaterial(byte[] identity, byte[] keymat_k_aut, byte[] nonce) {
		byte[] digest = sha1Digest(identity, keymat_k_aut, nonce);
		if (digest==null || digest.length < 20) {
			return null;
		}

		return splitKeyMaterial(digest);
	}

	/**
	 * The constructor stores the given arrays by reference, so callers share them with this
	 * object.
	 */
	public static final class KeyMaterial {

		public final byte[] key2;
		public final byte[] key1;
		public final byte[] key4;
		public final byte[] key3;

		public KeyMaterial(byte[] key1, byte[] key2, byte[] key3, byte[] key4) {
			this.key1 = key1;
			this.key2 = key2;
			this.key3 = key3;
			this.key4 = key4;
		}


		public byte[] getKey2() {
			return key2;
		}
	}

	/**
	 * Emits size / 20 blocks of 20 bytes, so 160 gives 8 blocks and a size not divisible by 20
	 * leaves trailing zero bytes; only the first 64 input bytes are used.
	 */
	public static byte[] pseudoRandom(byte[] sha1, int size) {
		byte[] mk = new byte[64];
		byte[] mk2 = new byte[size];
		int[] mkw = new int[5];
		int index = 0;
		// key state: the input, zero-padded to 64 bytes
		for (int i = 0; i < sha1.length && i < 64; i++)
		{
			mk[i] = sha1[i];
		}

		for (int i = sha1.length; i < 64; i++)
		{
			mk[i] = 0;
		}

		for (int i = 0; i < ((size / 20)); i++)
		{
			// The five int words in mkw after this call are written out big-endian as the next 20
			// output bytes.
			Sha1.compress(mkw, mk);

			for (int w = 0; w < 5; w++)
			{
				mk2[index++] = (byte) (mkw[w] >>> 24);
				mk2[index++] = (byte) (mkw[w] >>> 16);
				mk2[index++] = (byte) (mkw[w] >>> 8);
				mk2[index++] = (byte) (mkw[w]);
			}

			// add one plus the new output block to the first 20 bytes of the key state
			int n = 1;
			// Walks bytes 19 down to 0 so the carry moves toward byte 0, treating the 20 bytes as
			// one big-endian number; the carry out of byte 0 is dropped. Example: state byte 0xFF
			// plus block byte 0x00 plus 1 gives 0x00 and carries 1.
			for (int k = 19; k >= 0; k--)
			{
				n += (mk[k] & 0xFF) + (mk2[k + 20 * i] & 0xFF);
				mk[k] = (byte) (n & 0xFF);
				n >>= 8;
			}
		}
		// clear intermediate key state
		Arrays.fill(mk, (byte) 0);
		Arrays.fill(mkw, 0);

		return mk2;
	}

	/**
	 * Has no null checks: a null packet makes zeroMacField throw IllegalArgumentException, and a
	 * null key yields null.
	 */
	public static byte[] computeMac(byte[] dataReceived, final byte[] key, int mac_a) throws EapAkaException {
		byte[] clone = zeroMacField(dataReceived, mac_a);
		try {
			return hmacSha1(key, clone);
		} catch (InvalidKeyException ex) {
			throw new EapAkaException("unable to calculate mac", ex);
		}
	}

	/**
	 * Writes length ints from mkw[source] onward into mk2 at dest, four big-endian bytes each.
	 */
	public static void writeInts(int[] mkw, int source, byte[] mk2, int dest, int length) {
		int srcOffset = source;
		int dstOffset = dest;
		int end = srcOffset + length;
		while (srcOffset < end)
		{
			int i = mkw[srcOffset];
			mk2[dstOffset++] = (byte) (i >>> 24);
			mk2[dstOffset++] = (byte) (i >>> 16);
			mk2[dstOffset++] = (byte) (i >>> 8);
			mk2[dstOffset++] = (byte) (i);
			srcOffset++;
		}
	}

	/**
	 * Null arguments give false; an IllegalArgumentException from zeroMacField is raised before
	 * the try and reaches the caller unwrapped.
	 */
	public static boolean verifyMac(byte[] dataReceived, byte[] mac, final byte[] key, int mac_a) throws EapAkaException {
		boolean validMac = false;
		if (mac == null || dataReceived==null || key==null) {
			return false;
		}

		byte[] clone = zeroMacField(dataReceived, mac_a);
		try {

			byte[] calculatedMac = hmacSha1(key, clone);
			if (calculatedMac == null) {
				throw new EapAkaException("error calculating MAC - null", null);
			}
			// The computed MAC is 16 bytes, so a supplied mac of another length never matches.
			validMac = Arrays.equals(calculatedMac, mac);
		} catch (IllegalArgumentException ex) {
			throw new EapAkaException("exception calculcing mac", ex);
		} catch (InvalidKeyException ex) {
			throw new EapAkaException("exception calculing mac", ex);
		}
		return validMac;
	}

	/**
	 * The attribute must fit in the array and begin with bytes 0x0B then 0x05, else
	 * IllegalArgumentException; the caller's array stays unchanged. Example: macLocation 8 zeroes
	 * bytes 12 through 27.
	 */
	public static byte[] zeroMacField(byte[] authChallenge, int macLocation) {
		if (authChallenge==null || authChallenge.length < macLocation + 20) {
			throw new IllegalArgumentException("packet data invalid: " + (authChallenge==null?"NULL":("length:" + authChallenge.length)));
		}
		byte[] clone = null;
		// mac data starts 4 bytes into mac attribute
		int start = macLocation + 4;
		int end = macLocation + 20;

		if (authChallenge[macLocation] != (byte) 0x0B || authChallenge[macLocation+1] !=(byte) 0x05) {
			throw new IllegalArgumentException("supplied index not attribute MAC");
		}

		clone = Arrays.copyOf(authChallenge, authChallenge.length);
		Arrays.fill(clone, start, end, (byte) 0);
		return clone;
	}
}
