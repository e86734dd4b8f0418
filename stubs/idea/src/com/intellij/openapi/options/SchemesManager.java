// Stand-in for the IntelliJ IDEA host (not the real platform): the schemes of one kind, each kept as <name>.xml in one folder.
package com.intellij.openapi.options;

import java.util.Collection;
import java.util.List;

public interface SchemesManager<T extends Scheme, E extends ExternalizableScheme> {

    /** Reads every scheme file in the folder (once); returns the schemes read. */
    Collection<E> loadSchemes();

    /** Adds the scheme; with replaceExisting a scheme of the same name is replaced in place. */
    void addNewScheme(T scheme, boolean replaceExisting);

    /** A copy of the schemes, in the order they were added. */
    List<T> getAllSchemes();

    Collection<String> getAllSchemeNames();

    T findSchemeByName(String name);

    void removeScheme(T scheme);

    void setCurrentSchemeName(String name);

    T getCurrentScheme();

    /** Writes every scheme the processor wants saved and deletes the files of removed schemes. */
    void save() throws java.io.IOException;
}
