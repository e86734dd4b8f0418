// Stand-in for the IntelliJ IDEA host (not the real platform): something the IDE can open in an editor.
package com.intellij.pom;

public interface Navigatable {

    void navigate(boolean requestFocus);

    boolean canNavigate();

    boolean canNavigateToSource();
}
