package com.pellarex.qaplug.scanner;

/**
 * A profile or rules file could not be imported; the message says why.
 */
public class ImportException extends Exception {

    public ImportException(String message) {
        super(message);
    }
}
