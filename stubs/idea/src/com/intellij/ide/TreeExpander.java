// Stand-in for the IntelliJ IDEA host (not the real platform): what the expand/collapse all actions work on.
package com.intellij.ide;

public interface TreeExpander {

    void expandAll();

    boolean canExpand();

    void collapseAll();

    boolean canCollapse();
}
