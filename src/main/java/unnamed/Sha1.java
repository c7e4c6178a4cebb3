/*
 * Computes the SHA-1 compression function over one 64-byte block, starting from the standard SHA-1
 * initial chaining values. compress checks for an int[5] state and a byte[64] block, resets the
 * state with initState, then hands both to processBlock. processBlock reads the block as sixteen
 * big-endian words with readBigEndianWords and runs 80 fully unrolled rounds built on rotateLeft.
 * The five-word state array is the only data passed between these steps, and it holds the result
 * afterwards. No padding or length encoding is done here, and the result stays as ints rather than
 * bytes.
 */
package unnamed;

import java.util.Arrays;

public abstract class Sha1 {
    /**
     * Rotates a 32-bit word left, so bits pushed out at the top reappear at the bottom:
     * rotateLeft(0x80000001, 1) gives 0x00000003. The unsigned >>> keeps sign bits from being
     * smeared in, and the rounds call it with shifts 1, 5 and 30.
     */
    public static int rotateLeft(int word, int shift) {
        // Java masks int shift counts to five bits, so a shift of 0 makes the right shift 0 and
        // returns the word unchanged.
        return word << shift | word >>> (32 - shift);
    }
    /**
     * Packs count groups of four bytes, starting at srcPos, into ints at dstPos, with the first
     * byte most significant: bytes 0x01 0x02 0x03 0x04 become 0x01020304. It reads 4 * count bytes
     * and writes count ints. An array that is too short throws ArrayIndexOutOfBoundsException, and
     * a count of zero or less does nothing.
     */
    public static void readBigEndianWords(byte[] src, int srcPos, int[] dst, int dstPos, int count) {
        int v0, v1, v2, v3;
        while (count-- > 0) {
            // The top byte needs no mask: Java sign-extends a byte to int, but shifting left by 24
            // pushes all those extended bits out.
            v0 = src[srcPos] << 24;
            // The lower bytes must be masked, or a byte such as 0x80 would become 0xFFFFFF80 and
            // set every higher bit when ORed in.
            v1 = (src[srcPos + 1] & 0xff) << 16;
            v2 = (src[srcPos + 2] & 0xff) << 8;
            v3 = src[srcPos + 3] & 0xff;
            dst[dstPos++] = v0 | v1 | v2 | v3;
            srcPos += 4;
        }
    }
    /**
     * Overwrites the first five entries of state with the fixed SHA-1 starting values, and any
     * earlier content is lost.
     */
    public static void initState(int[] state) {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;
    }
    /**
     * Runs one block through 80 rounds and adds the result into state, which must already hold
     * five chaining words and is changed in place. data must have at least 64 bytes, and only the
     * first 64 are read. The rounds come in four stages of twenty, each with its own constant from
     * K and its own bitwise function: choose, then parity, then majority, then parity again.
     */
    public static void processBlock(int[] state, byte[] data) {
        int tmp;
        int a, b, c, d, e;
        // Holds message words 0 to 15, read straight from data and used unchanged by the first
        // sixteen rounds.
        int[] block = new int[16];
        // Holds one additive constant per twenty-round stage, indexed 0 to 3 in stage order.
        int[] K = {0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC, 0xCA62C1D6};
        // Rolling buffer for the expanded message: schedule word t, for t from 16 to 79, is stored
        // at W[t % 16], overwriting the word from sixteen rounds earlier, which is no longer
        // needed.
        int[] W = new int[16];
        readBigEndianWords(data, 0, block, 0, 16);
        // The rounds work on copies so the incoming chaining words are still in state for the
        // final addition.
        a = state[0];
        b = state[1];
        c = state[2];
        d = state[3];
        e = state[4];
        // Rounds 0 to 15 use the choose function, which takes each bit from c where b has a 1 and
        // from d where b has a 0. For b = 0xF0F0F0F0, c = 0xFFFF0000 and d = 0x0000FFFF it gives
        // 0xF0F00F0F. Int addition wraps modulo 2^32, which the round sum relies on.
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[0];
        // Shifts the five registers one place per round: the new sum becomes a, old a moves to b,
        // old b enters c rotated left by 30, and c and d move down. The order matters because each
        // assignment reads a value before it is overwritten.
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[1];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[2];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[3];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[4];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[5];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[6];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[7];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[8];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[9];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[10];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[11];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[12];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[13];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[14];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        // Round 15 is the last to read a data word directly, and from here on each round first
        // derives its schedule word.
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + block[15];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        // Schedule word 16 is the XOR of words 13, 8, 2 and 0 (the t-3, t-8, t-14 and t-16
        // inputs), rotated left by one. While t-16 is below 16, those inputs come from block.
        W[0] = block[0] ^ block[2] ^ block[8] ^ block[13];
        W[0] = rotateLeft(W[0], 1);
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + W[0];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[1] = block[1] ^ block[3] ^ block[9] ^ block[14];
        W[1] = rotateLeft(W[1], 1);
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + W[1];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[2] = block[2] ^ block[4] ^ block[10] ^ block[15];
        W[2] = rotateLeft(W[2], 1);
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + W[2];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        // Word 19 needs word 16 as its t-3 input, so the freshly written W[0] is mixed with
        // block[3], block[5] and block[11].
        W[3] = block[3] ^ block[5] ^ block[11] ^ W[0];
        W[3] = rotateLeft(W[3], 1);
        tmp = e + rotateLeft(a, 5) + K[0] + ((b & c) | (d & ~b)) + W[3];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[4] = block[4] ^ block[6] ^ block[12] ^ W[1];
        W[4] = rotateLeft(W[4], 1);
        // Rounds 20 to 39 switch to K[1] and the parity function b ^ c ^ d.
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[4];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[5] = block[5] ^ block[7] ^ block[13] ^ W[2];
        W[5] = rotateLeft(W[5], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[5];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[6] = block[6] ^ block[8] ^ block[14] ^ W[3];
        W[6] = rotateLeft(W[6], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[6];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[7] = block[7] ^ block[9] ^ block[15] ^ W[4];
        W[7] = rotateLeft(W[7], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[7];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        // From word 24 on, the t-8 term is itself an expanded word, so W[0] and W[5] (words 16 and
        // 21) replace two block inputs.
        W[8] = block[8] ^ block[10] ^ W[0] ^ W[5];
        W[8] = rotateLeft(W[8], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[8];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[9] = block[9] ^ block[11] ^ W[1] ^ W[6];
        W[9] = rotateLeft(W[9], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[9];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[10] = block[10] ^ block[12] ^ W[2] ^ W[7];
        W[10] = rotateLeft(W[10], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[10];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[11] = block[11] ^ block[13] ^ W[3] ^ W[8];
        W[11] = rotateLeft(W[11], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[11];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[12] = block[12] ^ block[14] ^ W[4] ^ W[9];
        W[12] = rotateLeft(W[12], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[12];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[13] = block[13] ^ block[15] ^ W[5] ^ W[10];
        W[13] = rotateLeft(W[13], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[13];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[14] = block[14] ^ W[0] ^ W[6] ^ W[11];
        W[14] = rotateLeft(W[14], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[14];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        // Word 31 is the last to read block, and its t-16 input is word 15.
        W[15] = block[15] ^ W[1] ^ W[7] ^ W[12];
        W[15] = rotateLeft(W[15], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[15];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        // Word 32 reuses slot 0. Before the write, W[0], W[2], W[8] and W[13] hold words 16, 18,
        // 24 and 29, which are exactly the t-16, t-14, t-8 and t-3 inputs, so every later word
        // comes from W alone.
        W[0] = W[0] ^ W[2] ^ W[8] ^ W[13];
        W[0] = rotateLeft(W[0], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[0];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[1] = W[1] ^ W[3] ^ W[9] ^ W[14];
        W[1] = rotateLeft(W[1], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[1];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[2] = W[2] ^ W[4] ^ W[10] ^ W[15];
        W[2] = rotateLeft(W[2], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[2];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[3] = W[3] ^ W[5] ^ W[11] ^ W[0];
        W[3] = rotateLeft(W[3], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[3];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[4] = W[4] ^ W[6] ^ W[12] ^ W[1];
        W[4] = rotateLeft(W[4], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[4];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[5] = W[5] ^ W[7] ^ W[13] ^ W[2];
        W[5] = rotateLeft(W[5], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[5];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[6] = W[6] ^ W[8] ^ W[14] ^ W[3];
        W[6] = rotateLeft(W[6], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[6];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[7] = W[7] ^ W[9] ^ W[15] ^ W[4];
        W[7] = rotateLeft(W[7], 1);
        tmp = e + rotateLeft(a, 5) + K[1] + (b ^ c ^ d) + W[7];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[8] = W[8] ^ W[10] ^ W[0] ^ W[5];
        W[8] = rotateLeft(W[8], 1);
        // Rounds 40 to 59 use K[2] and the majority function, which sets a bit when at least two
        // of b, c and d have it set.
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[8];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[9] = W[9] ^ W[11] ^ W[1] ^ W[6];
        W[9] = rotateLeft(W[9], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[9];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[10] = W[10] ^ W[12] ^ W[2] ^ W[7];
        W[10] = rotateLeft(W[10], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[10];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[11] = W[11] ^ W[13] ^ W[3] ^ W[8];
        W[11] = rotateLeft(W[11], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[11];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[12] = W[12] ^ W[14] ^ W[4] ^ W[9];
        W[12] = rotateLeft(W[12], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[12];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[13] = W[13] ^ W[15] ^ W[5] ^ W[10];
        W[13] = rotateLeft(W[13], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[13];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[14] = W[14] ^ W[0] ^ W[6] ^ W[11];
        W[14] = rotateLeft(W[14], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[14];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[15] = W[15] ^ W[1] ^ W[7] ^ W[12];
        W[15] = rotateLeft(W[15], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[15];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[0] = W[0] ^ W[2] ^ W[8] ^ W[13];
        W[0] = rotateLeft(W[0], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[0];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[1] = W[1] ^ W[3] ^ W[9] ^ W[14];
        W[1] = rotateLeft(W[1], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[1];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[2] = W[2] ^ W[4] ^ W[10] ^ W[15];
        W[2] = rotateLeft(W[2], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[2];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[3] = W[3] ^ W[5] ^ W[11] ^ W[0];
        W[3] = rotateLeft(W[3], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[3];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[4] = W[4] ^ W[6] ^ W[12] ^ W[1];
        W[4] = rotateLeft(W[4], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[4];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[5] = W[5] ^ W[7] ^ W[13] ^ W[2];
        W[5] = rotateLeft(W[5], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[5];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[6] = W[6] ^ W[8] ^ W[14] ^ W[3];
        W[6] = rotateLeft(W[6], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[6];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[7] = W[7] ^ W[9] ^ W[15] ^ W[4];
        W[7] = rotateLeft(W[7], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[7];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[8] = W[8] ^ W[10] ^ W[0] ^ W[5];
        W[8] = rotateLeft(W[8], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[8];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[9] = W[9] ^ W[11] ^ W[1] ^ W[6];
        W[9] = rotateLeft(W[9], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[9];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[10] = W[10] ^ W[12] ^ W[2] ^ W[7];
        W[10] = rotateLeft(W[10], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[10];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[11] = W[11] ^ W[13] ^ W[3] ^ W[8];
        W[11] = rotateLeft(W[11], 1);
        tmp = e + rotateLeft(a, 5) + K[2] + ((b & c) | (b & d) | (c & d)) + W[11];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[12] = W[12] ^ W[14] ^ W[4] ^ W[9];
        W[12] = rotateLeft(W[12], 1);
        // Rounds 60 to 79 use K[3] and the parity function again.
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[12];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[13] = W[13] ^ W[15] ^ W[5] ^ W[10];
        W[13] = rotateLeft(W[13], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[13];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[14] = W[14] ^ W[0] ^ W[6] ^ W[11];
        W[14] = rotateLeft(W[14], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[14];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[15] = W[15] ^ W[1] ^ W[7] ^ W[12];
        W[15] = rotateLeft(W[15], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[15];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[0] = W[0] ^ W[2] ^ W[8] ^ W[13];
        W[0] = rotateLeft(W[0], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[0];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[1] = W[1] ^ W[3] ^ W[9] ^ W[14];
        W[1] = rotateLeft(W[1], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[1];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[2] = W[2] ^ W[4] ^ W[10] ^ W[15];
        W[2] = rotateLeft(W[2], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[2];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[3] = W[3] ^ W[5] ^ W[11] ^ W[0];
        W[3] = rotateLeft(W[3], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[3];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[4] = W[4] ^ W[6] ^ W[12] ^ W[1];
        W[4] = rotateLeft(W[4], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[4];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[5] = W[5] ^ W[7] ^ W[13] ^ W[2];
        W[5] = rotateLeft(W[5], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[5];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[6] = W[6] ^ W[8] ^ W[14] ^ W[3];
        W[6] = rotateLeft(W[6], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[6];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[7] = W[7] ^ W[9] ^ W[15] ^ W[4];
        W[7] = rotateLeft(W[7], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[7];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[8] = W[8] ^ W[10] ^ W[0] ^ W[5];
        W[8] = rotateLeft(W[8], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[8];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[9] = W[9] ^ W[11] ^ W[1] ^ W[6];
        W[9] = rotateLeft(W[9], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[9];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[10] = W[10] ^ W[12] ^ W[2] ^ W[7];
        W[10] = rotateLeft(W[10], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[10];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[11] = W[11] ^ W[13] ^ W[3] ^ W[8];
        W[11] = rotateLeft(W[11], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[11];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[12] = W[12] ^ W[14] ^ W[4] ^ W[9];
        W[12] = rotateLeft(W[12], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[12];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[13] = W[13] ^ W[15] ^ W[5] ^ W[10];
        W[13] = rotateLeft(W[13], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[13];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[14] = W[14] ^ W[0] ^ W[6] ^ W[11];
        W[14] = rotateLeft(W[14], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[14];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        W[15] = W[15] ^ W[1] ^ W[7] ^ W[12];
        W[15] = rotateLeft(W[15], 1);
        tmp = e + rotateLeft(a, 5) + K[3] + (b ^ c ^ d) + W[15];
        e = d; d = c; c = rotateLeft(b, 30); b = a; a = tmp;
        // Adds the round output back into the incoming chaining words, modulo 2^32, so state now
        // carries the result for this block.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;
        // Zeroes the local schedule and message-word arrays before the method returns.
        Arrays.fill(W, 0);
        Arrays.fill(block, 0);
    }

    /**
     * Produces the chaining value for a single 64-byte block from the standard starting state and
     * writes it into state. Because initState runs first, the same data always gives the same
     * output whatever state held before the call.
     */
    public static void compress(int[] state, byte[] data) {
		// Both shapes are checked before anything is written, so a bad call throws
		// IllegalArgumentException and leaves state untouched. Null arguments are rejected by the
		// same tests.
		if (state == null || state.length != 5) {
			throw new IllegalArgumentException("state must be int[5] array");
		} else if (data == null || data.length != 64) {
			throw new IllegalArgumentException("data must be byte[64] array");
		}
        initState(state);
        processBlock(state, data);
    }
}
