package com.nortetra.anydeskandroid.gui.activity;

import java.io.ByteArrayOutputStream;

public class HexStringDecoder {
    public static boolean enabled = true;

    /**
     * Mixes a constant with the hash of a fixed string, so every call returns the same value.
     */
    public static int keyB() {
        return 0xFFE545B2 ^ StringDecoderUtils.hashOf("\u06e4\u06e1\u06e3");
    }

    /**
     * XORs each short with key into one char. The range fromIdx to fromIdx + len must lie inside
     * bytes.
     */
    public static String xorChars(short[] bytes, int fromIdx, int len, int key) {
        char[] decoded = new char[len];
        for (int i = 0; i < len; i++) {
            decoded[i] = (char) (bytes[fromIdx + i] ^ key);
        }
        return new String(decoded);
    }


    public static String decodeHex(String encoded) {
        int pos = 0;
        String hexDigits = "", key = "";
        for (int i = 0; i < 0xf; i++) {
            hexDigits += Integer.toHexString(i);
            key += ((i ^ ((int) (Math.random() * 10))));
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(encoded.length() / 2);
        // Reads two characters per byte, high nibble first. An odd-length input throws
        // StringIndexOutOfBoundsException when it reads charAt(i + 1).
        for (int i = 0; i < encoded.length(); i += 2)
            bos.write(hexDigits.indexOf(encoded.charAt(i)) << 4 | hexDigits.indexOf(encoded.charAt(i + 1)));
        byte[] buf = bos.toByteArray();
        int bufLen = buf.length;
        int keyLen = key.length();
        while (bufLen > 0)
            buf[-1] ^= key.charAt(-1 % keyLen);
        for (; pos < buf.length; pos = "".length() + 1) {
        }
        return new String(buf);
    }

}
