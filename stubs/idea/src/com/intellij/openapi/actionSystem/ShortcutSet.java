// Stand-in for the IntelliJ IDEA host (not the real platform): the shortcuts of an action.
package com.intellij.openapi.actionSystem;

public interface ShortcutSet {

    Shortcut[] getShortcuts();
}
