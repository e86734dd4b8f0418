// Stand-in for the IntelliJ IDEA host (not the real platform): an action shown in menus and toolbars and bound to shortcuts.
package com.intellij.openapi.actionSystem;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class AnAction {
    private static final ShortcutSet NO_SHORTCUTS = new CustomShortcutSet();

    private final Presentation templatePresentation = new Presentation();
    private ShortcutSet shortcutSet = NO_SHORTCUTS;

    public AnAction() {
    }

    public AnAction(String text) {
        this(text, null, null);
    }

    public AnAction(String text, String description, Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setDescription(description);
        templatePresentation.setIcon(icon);
    }

    /** The presentation every menu item and toolbar button starts from. */
    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    /** Updates the event's presentation (enabled, visible, text) for the current context. */
    public void update(AnActionEvent e) {
    }

    public abstract void actionPerformed(AnActionEvent e);

    public final ShortcutSet getShortcutSet() {
        return shortcutSet;
    }

    public final void setShortcutSet(ShortcutSet shortcutSet) {
        this.shortcutSet = shortcutSet == null ? NO_SHORTCUTS : shortcutSet;
    }

    /**
     * Sets the shortcuts and binds their keystrokes on the component: pressing one while focus is in
     * the component (or below it) updates the action and performs it when enabled.
     */
    public final void registerCustomShortcutSet(ShortcutSet shortcutSet, final JComponent component) {
        setShortcutSet(shortcutSet);
        if (component == null) {
            return;
        }
        String key = actionMapKey();
        component.getActionMap().put(key, new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                ActionManager.getInstance().tryToExecute(AnAction.this, null, component, "keyboard shortcut");
            }
        });
        InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        for (KeyStroke keyStroke : keyStrokes(this.shortcutSet)) {
            inputMap.put(keyStroke, key);
        }
    }

    static List<KeyStroke> keyStrokes(ShortcutSet set) {
        List<KeyStroke> result = new ArrayList<KeyStroke>();
        for (Shortcut shortcut : set.getShortcuts()) {
            if (shortcut instanceof KeyboardShortcut) {
                result.add(((KeyboardShortcut) shortcut).getFirstKeyStroke());
            }
        }
        return result;
    }

    private String actionMapKey() {
        return "AnAction@" + System.identityHashCode(this);
    }

    public String toString() {
        return String.valueOf(templatePresentation.getText());
    }
}
