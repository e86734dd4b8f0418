// Stand-in for the IntelliJ IDEA host (not the real platform): a popup menu made from an action group.
package com.intellij.openapi.actionSystem;

import javax.swing.JPopupMenu;

public interface ActionPopupMenu {

    JPopupMenu getComponent();
}
