// Stand-in for the IntelliJ IDEA host (not the real platform): an action holding other actions (a menu or toolbar section).
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
    private boolean popup;

    public ActionGroup() {
    }

    public ActionGroup(String name, boolean popup) {
        super(name);
        this.popup = popup;
    }

    /** The actions in this group; e may be null. */
    public abstract AnAction[] getChildren(AnActionEvent e);

    /** True when the group is shown as a submenu, false when its children are shown inline. */
    public boolean isPopup() {
        return popup;
    }

    public void actionPerformed(AnActionEvent e) {
    }
}
