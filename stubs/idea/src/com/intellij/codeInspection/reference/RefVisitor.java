// Stand-in for the IntelliJ IDEA host (not the real platform): visits RefEntities by kind.
package com.intellij.codeInspection.reference;

public class RefVisitor {

    public void visitElement(RefEntity entity) {
    }

    public void visitFile(RefFile file) {
        visitElement(file);
    }
}
