// Stand-in for the IntelliJ IDEA host (not the real platform): an action with an on/off state (a toggle button or check menu item).
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class ToggleAction extends AnAction {

    public ToggleAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    public abstract boolean isSelected(AnActionEvent e);

    public abstract void setSelected(AnActionEvent e, boolean state);

    public void actionPerformed(AnActionEvent e) {
        setSelected(e, !isSelected(e));
    }
}
