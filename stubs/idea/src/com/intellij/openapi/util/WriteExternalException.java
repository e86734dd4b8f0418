// Stand-in for the IntelliJ IDEA host (not the real platform): settings could not be written (unchecked, as in the host).
package com.intellij.openapi.util;

public class WriteExternalException extends RuntimeException {

    public WriteExternalException(String message, Throwable cause) {
        super(message, cause);
    }
}
