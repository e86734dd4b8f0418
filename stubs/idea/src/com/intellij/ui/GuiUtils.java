// Stand-in for the IntelliJ IDEA host (not the real platform): Swing helpers.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;

import javax.swing.JComponent;

public class GuiUtils {

    /** Enables or disables the component and everything in it, except the excluded components (and their contents). */
    public static void enableChildren(Component component, boolean enabled, JComponent... excluded) {
        if (Arrays.asList(excluded).contains(component)) {
            return;
        }
        component.setEnabled(enabled);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                enableChildren(child, enabled, excluded);
            }
        }
    }
}
