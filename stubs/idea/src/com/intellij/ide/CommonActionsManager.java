// Stand-in for the IntelliJ IDEA host (not the real platform): makes the common expand/collapse, next/previous and help actions.
package com.intellij.ide;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.pom.Navigatable;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class CommonActionsManager {
    private static final CommonActionsManager INSTANCE = new CommonActionsManager();

    public static CommonActionsManager getInstance() {
        return INSTANCE;
    }

    /** "Expand All" (Ctrl+Plus on the component). */
    public AnAction createExpandAllAction(final TreeExpander expander, JComponent component) {
        AnAction action = new AnAction("Expand All", "Expand all nodes", AllIcons.Actions.Expandall) {
            public void update(AnActionEvent e) {
                e.getPresentation().setEnabled(expander.canExpand());
            }

            public void actionPerformed(AnActionEvent e) {
                expander.expandAll();
            }
        };
        // The shortcut is fixed here to Ctrl with the numeric keypad's plus key (KeyEvent.VK_ADD)
        // and registered on the given component only, whereas the platform takes the Expand All
        // shortcut from the keymap.
        action.registerCustomShortcutSet(new CustomShortcutSet(
                KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK)), component);
        return action;
    }

    /** "Collapse All" (Ctrl+Minus on the component). */
    public AnAction createCollapseAllAction(final TreeExpander expander, JComponent component) {
        AnAction action = new AnAction("Collapse All", "Collapse all nodes", AllIcons.Actions.Collapseall) {
            public void update(AnActionEvent e) {
                e.getPresentation().setEnabled(expander.canCollapse());
            }

            public void actionPerformed(AnActionEvent e) {
                expander.collapseAll();
            }
        };
        // This is likewise fixed to Ctrl with the keypad's minus key (KeyEvent.VK_SUBTRACT), not
        // the keymap's Collapse All shortcut.
        action.registerCustomShortcutSet(new CustomShortcutSet(
                KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_DOWN_MASK)), component);
        return action;
    }

    /** Goes to the next occurrence and opens it (without taking the focus). */
    public AnAction createNextOccurenceAction(final OccurenceNavigator navigator) {
        return new AnAction("Next Occurrence", "Go to the next occurrence", AllIcons.Actions.NextOccurence) {
            public void update(AnActionEvent e) {
                e.getPresentation().setText(navigator.getNextOccurenceActionName());
                e.getPresentation().setEnabled(navigator.hasNextOccurence());
            }

            public void actionPerformed(AnActionEvent e) {
                open(navigator.goNextOccurence());
            }
        };
    }

    /** Goes to the previous occurrence and opens it (without taking the focus). */
    public AnAction createPrevOccurenceAction(final OccurenceNavigator navigator) {
        return new AnAction("Previous Occurrence", "Go to the previous occurrence", AllIcons.Actions.PreviousOccurence) {
            public void update(AnActionEvent e) {
                e.getPresentation().setText(navigator.getPreviousOccurenceActionName());
                e.getPresentation().setEnabled(navigator.hasPreviousOccurence());
            }

            public void actionPerformed(AnActionEvent e) {
                open(navigator.goPreviousOccurence());
            }
        };
    }

    private static void open(OccurenceNavigator.OccurenceInfo info) {
        if (info == null) {
            return;
        }
        Navigatable navigatable = info.getNavigateable();
        if (navigatable != null && navigatable.canNavigate()) {
            navigatable.navigate(false);
        }
    }
}
