// Stand-in for the IntelliJ IDEA host (not the real platform): the language-specific parts of an HTMLComposer page.
package com.intellij.codeInspection.lang;

import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.lang.Language;
import com.intellij.openapi.util.Key;

public interface HTMLComposerExtension {

    /** The key the composer finds this extension by. */
    Key getID();

    /** The language of the elements this extension describes. */
    Language getLanguage();

    void appendShortName(RefEntity entity, StringBuffer buf);

    void appendLocation(RefEntity entity, StringBuffer buf);

    /** The entity's qualified name, or null to keep its plain name. */
    String getQualifiedName(RefEntity entity);

    void appendReferencePresentation(RefEntity entity, StringBuffer buf, boolean isPackageIncluded);
}
