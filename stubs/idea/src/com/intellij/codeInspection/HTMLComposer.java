// Stand-in for the IntelliJ IDEA host (not the real platform): base of the HTML pages describing inspection results.
package com.intellij.codeInspection;

import com.intellij.codeInspection.reference.RefEntity;

public abstract class HTMLComposer {

    /** The page for an entity with all its problems. */
    public abstract void compose(StringBuffer buf, RefEntity refEntity);

    /** The page for one problem of an entity. */
    public abstract void compose(StringBuffer buf, RefEntity refEntity, CommonProblemDescriptor descriptor);

    public static void appendHeading(StringBuffer buf, String name) {
        buf.append("<font style=\"font-family:verdana; font-weight:bold; color:#005555\"; size = \"3\">");
        buf.append(name).append(":");
        buf.append("</font>");
    }

    /** Indents what follows a heading. */
    protected static void appendAfterHeaderIndention(StringBuffer buf) {
        buf.append("&nbsp;&nbsp;&nbsp;&nbsp;");
    }
}
