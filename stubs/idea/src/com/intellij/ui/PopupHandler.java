// Stand-in for the IntelliJ IDEA host (not the real platform): a mouse listener that opens a popup menu on the platform's popup trigger.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public abstract class PopupHandler extends MouseAdapter {

    public abstract void invokePopup(Component comp, int x, int y);

    public void mousePressed(MouseEvent e) {
        handle(e);
    }

    public void mouseReleased(MouseEvent e) {
        handle(e);
    }

    private void handle(MouseEvent e) {
        if (e.isPopupTrigger() && !e.isConsumed()) {
            invokePopup(e.getComponent(), e.getX(), e.getY());
            e.consume();
        }
    }

    /** Shows the group's actions as a popup menu over the component. */
    public static PopupHandler installPopupHandler(JComponent component, final ActionGroup group, final String place,
                                                   final ActionManager actionManager) {
        PopupHandler handler = new PopupHandler() {
            public void invokePopup(Component comp, int x, int y) {
                actionManager.createActionPopupMenu(place, group).getComponent().show(comp, x, y);
            }
        };
        component.addMouseListener(handler);
        return handler;
    }
}
