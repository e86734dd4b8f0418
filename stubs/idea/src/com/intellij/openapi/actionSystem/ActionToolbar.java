// Stand-in for the IntelliJ IDEA host (not the real platform): a toolbar of buttons made from an action group.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {

    /** The toolbar component (a JToolBar). */
    JComponent getComponent();

    /** The component whose data context the actions see; by default the toolbar itself. */
    void setTargetComponent(JComponent component);

    /** Runs update() of every action now and refreshes the buttons. */
    void updateActionsImmediately();
}
