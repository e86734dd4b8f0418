// Stand-in for the IntelliJ IDEA host (not the real platform): told about contents added, removed or selected.
package com.intellij.ui.content;

import java.util.EventListener;

public interface ContentManagerListener extends EventListener {

    void contentAdded(ContentManagerEvent event);

    void contentRemoved(ContentManagerEvent event);

    void selectionChanged(ContentManagerEvent event);
}
