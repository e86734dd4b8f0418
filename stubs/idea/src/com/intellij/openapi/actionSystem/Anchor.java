// Stand-in for the IntelliJ IDEA host (not the real platform): where an action goes in a group.
package com.intellij.openapi.actionSystem;

public enum Anchor {
    FIRST, LAST, BEFORE, AFTER
}
