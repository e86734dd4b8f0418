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

    /** Appends the action; a null action is ignored. */
    public synchronized void add(AnAction action) {
        add(action, Constraints.LAST);
    }

    /**
     * Adds the action at the constraint's place. BEFORE/AFTER an id that is not in the group appends
     * the action at the end. An action already in the group (other than a separator) is not added again.
     */
    public synchronized void add(AnAction action, Constraints constraints) {
        if (action == null || (!(action instanceof Separator) && children.contains(action))) {
            return;
        }
        int index = children.size();
        if (constraints.myAnchor == Anchor.FIRST) {
            index = 0;
        } else if (constraints.myAnchor == Anchor.BEFORE || constraints.myAnchor == Anchor.AFTER) {
            ActionManager manager = ActionManager.getInstance();
            for (int i = 0; i < children.size(); i++) {
                if (constraints.myRelativeToActionId != null
                        && constraints.myRelativeToActionId.equals(manager.getId(children.get(i)))) {
                    index = constraints.myAnchor == Anchor.BEFORE ? i : i + 1;
                    break;
                }
            }
        }
        children.add(index, action);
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
