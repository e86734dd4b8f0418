// Stand-in for the IntelliJ IDEA host (not the real platform): an action group holding a list of actions.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> children = new ArrayList<AnAction>();

    public DefaultActionGroup() {
    }

    public DefaultActionGroup(String name, boolean popup) {
        super(name, popup);
    }

    /**
     * Appends the action; a null action is ignored. An action already in the group (other than a
     * separator) is not added again.
     */
    public synchronized void add(AnAction action) {
        if (action == null || (!(action instanceof Separator) && children.contains(action))) {
            return;
        }
        children.add(action);
    }

    public synchronized void addSeparator() {
        add(Separator.getInstance());
    }

    public synchronized void removeAll() {
        children.clear();
    }

    public synchronized AnAction[] getChildActionsOrStubs() {
        return children.toArray(new AnAction[children.size()]);
    }

    public synchronized AnAction[] getChildren(AnActionEvent e) {
        return children.toArray(new AnAction[children.size()]);
    }
}
