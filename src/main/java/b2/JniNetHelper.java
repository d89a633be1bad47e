package b2;

/** Hex encoding of raw addresses and byte strings. */
public class JniNetHelper {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lower-case hex without separators, e.g. {0x0a, 0xff} -> "0aff". */
    public static String encodeHex(byte[] data) {
        return formatHex(data, "", 1);
    }

    /**
     * Hex with sep after every groupBytes bytes, e.g. a MAC with (":", 1) -> "aa:bb:cc:dd:ee:ff",
     * an IPv6 address with (":", 2) -> "fe80:0000:...".
     */
    public static String formatHex(byte[] data, String sep, int groupBytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; ++i) {
            if (i > 0 && i % groupBytes == 0) {
                sb.append(sep);
            }
            sb.append(HEX[(data[i] >> 4) & 0xf]);
            sb.append(HEX[data[i] & 0xf]);
        }
        return sb.toString();
    }

    /** Reverses encodeHex; a trailing odd digit is dropped. */
    public static byte[] decodeHex(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; ++i) {
            result[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return result;
    }
}
