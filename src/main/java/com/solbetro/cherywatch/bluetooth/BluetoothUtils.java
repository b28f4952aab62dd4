package com.solbetro.cherywatch.bluetooth;

/**
 * Hex helpers for the frames BluetoothManager builds as hex text.
 */
public class BluetoothUtils {

    /**
     * "feea1005" gives {0xfe, 0xea, 0x10, 0x05}; either letter case is accepted.
     */
    public static byte[] getHexBytes(String hex) {
        return BluetoothManager.hexTobytes(hex);
    }

    /**
     * Each UTF-16 unit as four hex digits, low byte first (the frames mark this with the "FFFE"
     * byte order mark), e.g. "A" gives "4100".
     */
    public static String str2Unicode(String s) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // c >> 8 is the high byte. A character outside the BMP is two units, so it gives eight
            // digits.
            builder.append(String.format("%02x%02x", c & 0xFF, c >> 8));
        }
        return builder.toString();
    }

    /**
     * "5a" gives 90.
     */
    public static int hexToInt(String hex) {
        // Throws NumberFormatException on empty or non-hex text.
        return Integer.parseInt(hex, 16);
    }
}
