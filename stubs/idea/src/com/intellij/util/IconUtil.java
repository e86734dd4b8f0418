// Stand-in for the IntelliJ IDEA host (not the real platform): icon helpers.
package com.intellij.util;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public class IconUtil {
    private static final Icon EMPTY = new EmptyIcon(16, 16);
    private static final Icon EMPTY_WITH_VISIBILITY = new EmptyIcon(16 + 4, 16);

    /** A blank icon of a tree node's size (wider when room for a visibility mark is wanted). */
    public static Icon getEmptyIcon(boolean showVisibility) {
        return showVisibility ? EMPTY_WITH_VISIBILITY : EMPTY;
    }
}
