// Stand-in for the IntelliJ IDEA host (not the real platform): the root RefEntity, standing for the project.
package com.intellij.codeInspection.reference;

public interface RefProject extends RefEntity {
}
