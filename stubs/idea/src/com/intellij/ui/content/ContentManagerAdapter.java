// Stand-in for the IntelliJ IDEA host (not the real platform): a ContentManagerListener doing nothing by default.
package com.intellij.ui.content;

public class ContentManagerAdapter implements ContentManagerListener {

    public void contentAdded(ContentManagerEvent event) {
    }

    public void contentRemoved(ContentManagerEvent event) {
    }

    public void selectionChanged(ContentManagerEvent event) {
    }
}
