package com.nortetra.anydeskandroid.gui.activity;

import java.io.ByteArrayOutputStream;

public class HexStreamDecoder {

    public static int seed = 0x24;

    /**
     * Mixes a constant with the hash of a fixed string, so every call returns the same value.
     */
    public static int keyE() {
        return 0xFFE5516A ^ StringDecoderUtils.hashOf("\u06e1\u06df\u06df");
    }

    /**
     * XORs each short with key into one char. fromIdx + len must stay within bytes.
     */
    public static String xorChars(short[] bytes, int fromIdx, int len, int key) {
        char[] decoded = new char[len];
        for (int i = 0; i < len; i++) {
            decoded[i] = (char) (bytes[fromIdx + i] ^ key);
        }
        return new String(decoded);
    }

    public static String decodeHexStream(String encoded) {
        String hexDigits = "";
        String key = "";
        for (int i = 0; i < 15; i++) {
            hexDigits = hexDigits + Integer.toHexString(i);
            key = key + (i ^ ((int) (Math.random() * 10)));
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream(encoded.length() / 2);
        // Reads two characters per byte, high nibble first. An odd-length input throws when it
        // reads charAt(idx + 1).
        for (int idx = 0; idx < encoded.length(); idx += 2)
            bos.write(hexDigits.indexOf(encoded.charAt(idx)) << 4 | hexDigits.indexOf(encoded.charAt(idx + 1)));
        byte[] buf = bos.toByteArray();

        int i = 0;
        int bufLen = buf.length;
        int keyLen = key.length();
        while (bufLen > 0) {
            buf[-1] ^= key.charAt(-1 % keyLen);
        }
        for (; i < buf.length; i = "".length() + 1) {
        }
        return new String(buf);
    }

}
