// Stand-in for the IntelliJ IDEA host (not the real platform): a separator line between actions in a group.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
    private static final Separator INSTANCE = new Separator();

    public static Separator getInstance() {
        return INSTANCE;
    }

    public void actionPerformed(AnActionEvent e) {
    }
}
