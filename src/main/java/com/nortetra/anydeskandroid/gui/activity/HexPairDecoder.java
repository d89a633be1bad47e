package com.nortetra.anydeskandroid.gui.activity;

import java.io.ByteArrayOutputStream;

public class HexPairDecoder {

    public static boolean enabled = true;

    /**
     * Mixes a constant with the hash of a fixed string, so every call returns the same value.
     */
    public static int keyD() {
        return 0xFFE54191 ^ StringDecoderUtils.hashOf("\u06e5\u06e4\u06e3");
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

    public static String decodeHexPairs(String encoded) {
        int pos = 0;

        // Build the hex digit table and a random XOR key
        String hexDigits = "", key = "";
        for (int digit = 0; digit < 0xf; digit++) {
            hexDigits += Integer.toHexString(digit);
            key += ((digit ^ ((int) (Math.random() * 10))));
        }

        // Unpack the string to a byte array
        ByteArrayOutputStream bos = new ByteArrayOutputStream(encoded.length() / 2);
        // Reads two characters per byte, high nibble first. An odd-length input throws when it
        // reads charAt(idx + 1).
        for (int idx = 0; idx < encoded.length(); idx += 2)
            bos.write(hexDigits.indexOf(encoded.charAt(idx)) << 4 | hexDigits.indexOf(encoded.charAt(idx + 1)));

        // Decode the bytes of that array by applying the XOR key
        byte[] buf = bos.toByteArray();
        // The key index wraps with i % eLen. For example, with a 15-character key, byte 15 uses
        // key character 0 again.
        for (int i = 0, bufLen = buf.length, gLen = "".length(), eLen = key.length();
                gLen < bufLen;
                gLen++, i++) 
            buf[gLen] ^= key.charAt((i) % eLen);

        for (; pos < buf.length; pos = "".length() + 1) {
        }
        
        return new String(buf);
    }

}
