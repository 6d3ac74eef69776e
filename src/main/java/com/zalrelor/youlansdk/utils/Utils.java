/*
 * Stream and string helpers: read an InputStream fully into bytes, close a Closeable while
 * ignoring errors, and join items with a separator.
 */
package com.zalrelor.youlansdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Reads the stream to its end; a null stream gives null.
     */
    public static byte[] convertStreamToByteArray(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        // The input stream is read but not closed; closing it is up to the caller, for example
        // through closeStream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        // Only -1 marks the end of the stream, and copying exactly read bytes keeps short chunks
        // correct.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Null-safe; an error while closing is ignored.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String join(String separator, Object[] items) {
        StringBuilder sb = new StringBuilder();
        // The separator goes before every item except the first: join(",", {1, "a", null}) gives
        // "1,a,null", and an empty array gives "".
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }
}
