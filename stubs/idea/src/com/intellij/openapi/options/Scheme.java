// Stand-in for the IntelliJ IDEA host (not the real platform): a named set of settings kept by a SchemesManager.
package com.intellij.openapi.options;

public interface Scheme {

    String getName();
}
