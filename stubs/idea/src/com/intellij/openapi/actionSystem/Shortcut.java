// Stand-in for the IntelliJ IDEA host (not the real platform): a shortcut of an action.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}
