// Stand-in for the IntelliJ IDEA host (not the real platform): stream helpers.
package com.intellij.openapi.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

    private StreamUtil() {
    }

    /** Copies everything from in to out (neither is closed); returns the byte count. */
    public static int copyStreamContent(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int total = 0;
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }
}
