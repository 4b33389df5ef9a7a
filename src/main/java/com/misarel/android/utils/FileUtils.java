/*
 * Reads whole files or streams into memory. readStream copies a stream to its end in 8 KB chunks,
 * readFileToBytes wraps it with a file stream that it closes itself, and readFileToString decodes
 * those bytes as UTF-8.
 */
package com.misarel.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static String readFileToString(File file) throws IOException {
        return new String(readFileToBytes(file), "UTF-8");
    }

    public static byte[] readFileToBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream, and n can be smaller than the buffer, so
        // only n bytes are written each time; an empty stream gives an empty array.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
