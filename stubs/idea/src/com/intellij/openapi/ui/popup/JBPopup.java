// Stand-in for the IntelliJ IDEA host (not the real platform): a popup window with some content.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;

import java.awt.Component;

public interface JBPopup {

    /** Shows the popup just below the component. */
    void showUnderneathOf(Component component);

    /** Shows the popup near the context's component (or the focused window). */
    void showInBestPositionFor(DataContext dataContext);
}
