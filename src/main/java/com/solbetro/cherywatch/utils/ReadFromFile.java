/*
 * Loads a whole file into a byte array, and returns null after printing the stack trace if opening
 * or reading fails.
 */
package com.solbetro.cherywatch.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads a whole file into memory.
 */
public class ReadFromFile {

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readFileByBytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file's length is only a starting capacity, so a file that is longer when read
            // still fits because the stream grows.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at end of file, and each pass copies just the len bytes it got,
            // which can be fewer than 8192.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // in stays null when opening failed, so there is nothing to close; a failing close is
            // ignored and cannot replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
