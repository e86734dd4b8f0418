package com.pellarex.qaplug.scanner;

/**
 * A profile manager that knows the severities its profiles may use.
 */
public interface SeverityProvider {

    SeverityRegistrar getOwnSeverityRegistrar();
}
