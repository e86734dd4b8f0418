// Stand-in for the IntelliJ IDEA host (not the real platform): stored settings could not be read.
package com.intellij.openapi.util;

public class InvalidDataException extends Exception {

    public InvalidDataException(String message) {
        super(message);
    }

    public InvalidDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
