// Stand-in for the IntelliJ IDEA host (not the real platform): a scheme stored in its own file.
package com.intellij.openapi.options;

public interface ExternalizableScheme extends Scheme {

    ExternalInfo getExternalInfo();
}
