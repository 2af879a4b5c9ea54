package com.lannerix.core;

/**
 * XXTEA (corrected block TEA) over 32-bit little-endian words, as hex text. The data is padded
 * with zeros to whole words and followed by one word holding its length, so decrypt gives back
 * exactly the bytes that were encrypted. The 128-bit key is the single key byte in all 16 bytes.
 */
public class XXTEATools {
    private static final int DELTA = 0x9E3779B9;

    public static String encrypt(byte[] data, byte key) {
        if (data == null) {
            return "";
        }
        int n = Math.max(2, (data.length + 3) / 4 + 1);
        int[] v = toWords(data, n);
        v[n - 1] = data.length;
        code(v, key(key), true);
        return ByteTool.bytesArray2HexStr(toBytes(v, n * 4));
    }

    /** The plain bytes as hex, or "" when the data is not something encrypt made with this key. */
    public static String decrypt(byte[] data, byte key) {
        if (data == null || data.length < 8 || data.length % 4 != 0) {
            return "";
        }
        int n = data.length / 4;
        int[] v = toWords(data, n);
        code(v, key(key), false);
        int length = v[n - 1];
        if (length < 0 || length > (n - 1) * 4 || (n > 2 && length <= (n - 2) * 4)) {
            return "";
        }
        return ByteTool.bytesArray2HexStr(toBytes(v, length));
    }

    private static int[] key(byte b) {
        int word = (b & 0xFF) * 0x01010101;
        return new int[]{word, word, word, word};
    }

    private static int[] toWords(byte[] data, int n) {
        int[] v = new int[n];
        for (int i = 0; i < data.length; i++) {
            v[i >> 2] |= (data[i] & 0xFF) << ((i & 3) << 3);
        }
        return v;
    }

    private static byte[] toBytes(int[] v, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (v[i >> 2] >>> ((i & 3) << 3));
        }
        return out;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static void code(int[] v, int[] k, boolean encrypt) {
        int n = v.length, rounds = 6 + 52 / n;
        if (encrypt) {
            int sum = 0, z = v[n - 1];
            while (rounds-- > 0) {
                sum += DELTA;
                int e = (sum >>> 2) & 3;
                for (int p = 0; p < n; p++) {
                    int y = v[(p + 1) % n];
                    z = v[p] += mx(sum, y, z, p, e, k);
                }
            }
        } else {
            int sum = rounds * DELTA, y = v[0];
            while (rounds-- > 0) {
                int e = (sum >>> 2) & 3;
                for (int p = n - 1; p >= 0; p--) {
                    int z = v[(p + n - 1) % n];
                    y = v[p] -= mx(sum, y, z, p, e, k);
                }
                sum -= DELTA;
            }
        }
    }
}
