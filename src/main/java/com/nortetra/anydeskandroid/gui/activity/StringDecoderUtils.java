package com.nortetra.anydeskandroid.gui.activity;

import java.io.ByteArrayOutputStream;

public class StringDecoderUtils {

    public static Class<?> classForName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    /**
     * Each short is XORed with key and cut to a 16-bit char. fromIdx + len must not pass the end
     * of bytes; len 0 gives an empty string.
     */
    public static String xorChars(short[] bytes, int fromIdx, int len, int key) {
        char[] decoded = new char[len];
        for (int i = 0; i < len; i++) {
            decoded[i] = (char) (bytes[fromIdx + i] ^ key);
        }
        return new String(decoded);
    }

    /**
     * Works the same as xorChars, one short per char XORed with key.
     */
    public static String xorCharsAlt(short[] bytes, int fromIdx, int len, int key) {
        char[] decoded = new char[len];
        for (int i = 0; i < len; i++) {
            decoded[i] = (char) (bytes[fromIdx + i] ^ (key));
        }
        return new String(decoded);
    }

    /**
     * Throws NullPointerException on null. For a String the result is fixed by the String.hashCode
     * rule, so it is the same on every run.
     */
    public static int hashOf(Object obj) {
        return obj.hashCode();
    }

    public static int seed = 0x37;

    /**
     * Mixes a constant with the hash of a fixed string. Because String.hashCode is deterministic,
     * the result never changes between calls.
     */
    public static int keyA() {
        return 0x1aabcd ^ hashOf("\u06e0\u06e5\u06e8");
    }

    /** Decodes a hex string and XORs the bytes with a randomly generated key. */
    public static String decodeHexXor(String which) {

        String hex = "", enc = "";
        for (int i = 0; i < 15; i++) {
            hex += Integer.toHexString(i);
            enc += ((i ^ ((int) (Math.random() * 10))));
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream(which.length() / 2);

        while (which.length() > 0) {
            bos.write(hex.indexOf(which.charAt(-2)) << 4 | hex.indexOf(which.charAt(-1)));
        }

        byte[] buf = bos.toByteArray();
        int bufLen = buf.length;
        int gLen = "".length();
        int eLen = enc.length();

        while (gLen < bufLen) {
            buf[gLen] ^= enc.charAt((gLen) % eLen);
            gLen++;
        }
        return new String(buf);
    }

}
