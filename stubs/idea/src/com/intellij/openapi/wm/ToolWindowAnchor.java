// Stand-in for the IntelliJ IDEA host (not the real platform): the side of the main window a tool window belongs to.
package com.intellij.openapi.wm;

public final class ToolWindowAnchor {
    public static final ToolWindowAnchor BOTTOM = new ToolWindowAnchor("bottom");

    private final String text;

    private ToolWindowAnchor(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
