/*
 * Implements XXTEA over 32-bit little-endian words, with Base64 string wrappers; SUtils also uses
 * GetHexString for its digests. Encryption stores the data length as word 0 and pads the data to
 * whole words, with at least two words in total, since the rounds need n to be at least 1.
 * Decryption runs the rounds in reverse, then checks the stored length against the block size
 * before copying out the payload.
 */
package com.solsatra.android2d.iap.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The XXTEA block cipher (corrected block TEA). The key is the first 16 bytes of the UTF-8 key,
 * zero-padded. The first 32-bit word of a block holds the data length, so decryption gives back
 * the exact bytes.
 */
public class XXTEA {
    private static final int DELTA = 0x9E3779B9;

    public static byte[] XXTEA_Encrypt(byte[] data, String key) {
        // For example, 5 bytes need 1 + (5+3)/4 = 3 words: the length word plus two data words,
        // whose last three bytes stay zero.
        int[] v = new int[Math.max(2, 1 + (data.length + 3) / 4)];
        v[0] = data.length;
        for (int i = 0; i < data.length; i++) {
            v[1 + i / 4] |= (data[i] & 0xff) << ((i % 4) * 8);
        }
        int[] k = toKey(key);
        int n = v.length - 1;
        int p;
        // The round count depends on the block size: with 3 words, n is 2 and q = 6 + 52/3 = 23
        // rounds.
        int q = 6 + 52 / (n + 1);
        int sum = 0;
        int y;
        int z = v[n];
        while (q-- > 0) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return toBytes(v);
    }

    private static byte[] decrypt(byte[] data, String key) {
        if (data.length < 8 || data.length % 4 != 0) {
            return null;
        }
        int[] v = new int[data.length / 4];
        for (int i = 0; i < data.length; i++) {
            v[i / 4] |= (data[i] & 0xff) << ((i % 4) * 8);
        }
        int[] k = toKey(key);
        int n = v.length - 1;
        int p;
        int q = 6 + 52 / (n + 1);
        // Starts at the sum the last encryption round reached, q times DELTA with int wraparound,
        // and counts down to 0.
        int sum = q * DELTA;
        int y = v[0];
        int z;
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        int length = v[0];
        // A wrong key or altered data gives a meaningless length word; any value outside 0 to n*4
        // returns null, which DecryptString turns into "".
        if (length < 0 || length > n * 4) {
            return null;
        }
        byte[] out = new byte[length];
        System.arraycopy(toBytes(v), 4, out, 0, length);
        return out;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] toKey(String key) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        int[] k = new int[4];
        for (int i = 0; i < 16 && i < bytes.length; i++) {
            k[i / 4] |= (bytes[i] & 0xff) << ((i % 4) * 8);
        }
        return k;
    }

    private static byte[] toBytes(int[] v) {
        byte[] out = new byte[v.length * 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (v[i / 4] >>> ((i % 4) * 8));
        }
        return out;
    }

    public static String GetHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Writes two lower-case hex digits per byte, high nibble first, so the byte 0x3A gives
            // "3a".
            sb.append(Character.forDigit((data[i] >> 4) & 0xf, 16)).append(Character.forDigit(data[i] & 0xf, 16));
        }
        return sb.toString();
    }

    public static String EncryptString(String data, String key) {
        return Base64.encodeToString(XXTEA_Encrypt(data.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    public static String DecryptString(String data, String key) {
        try {
            // Input that is not valid Base64 throws and gives "", as does data whose size fails
            // decrypt's checks.
            byte[] decrypted = decrypt(Base64.decode(data, Base64.DEFAULT), key);
            return decrypted == null ? "" : new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
