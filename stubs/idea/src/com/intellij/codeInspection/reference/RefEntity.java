// Stand-in for the IntelliJ IDEA host (not the real platform): a node of the results' reference graph (project, file, element).
package com.intellij.codeInspection.reference;

public interface RefEntity {

    String getName();

    /** The entity this one belongs to; the chain ends at the RefProject. */
    RefEntity getOwner();

    boolean isValid();

    RefManager getRefManager();

    void accept(RefVisitor visitor);
}
