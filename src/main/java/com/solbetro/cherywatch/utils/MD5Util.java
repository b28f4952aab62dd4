package com.solbetro.cherywatch.utils;

import java.io.File;
import java.security.MessageDigest;

/**
 * MD5 of a file as 32 lower-case hex characters.
 */
public class MD5Util {

    /** Returns null when the file cannot be read. */
    public static String getMD5(File file) {
        // The whole file is read into memory before hashing.
        byte[] bytes = ReadFromFile.readFileByBytes(file);
        if (bytes == null) {
            return null;
        }
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // %02x keeps the leading zero, e.g. 0x0A gives "0a".
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
