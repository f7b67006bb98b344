/*
 * Reads an input stream fully into a String through read, which its two aliases call directly.
 */
package com.bravitor.c01.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Copies in 1024-byte chunks until read returns -1. On IOException it returns whatever bytes
     * arrived before the failure, and the stream is closed only on the normal path.
     */
    public static String read(InputStream is){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Decodes with the platform default charset, so bytes in another encoding may come out
        // garbled.
        return new String(baos.toByteArray());
    }

    public static String readStream(InputStream is) {
        return read(is);
    }

    public static String readToString(InputStream is) {
        return read(is);
    }
}
