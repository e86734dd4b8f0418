// Stand-in for the IntelliJ IDEA host (not the real platform): how a SchemesManager reads, writes and reports its schemes.
package com.intellij.openapi.options;

import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Document;
import org.jdom.JDOMException;

import java.io.IOException;

public interface SchemeProcessor<T extends ExternalizableScheme> {

    /** A scheme from its file's document, or null to skip the file. */
    T readScheme(Document document) throws InvalidDataException, IOException, JDOMException;

    Document writeScheme(T scheme) throws WriteExternalException;

    boolean shouldBeSaved(T scheme);

    void initScheme(T scheme);

    void onSchemeAdded(T scheme);

    void onSchemeDeleted(T scheme);
}
