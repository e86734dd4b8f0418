// Stand-in for the IntelliJ IDEA host (not the real platform): an uncommitted change of one file.
package com.intellij.openapi.vcs.changes;

/**
 * A deleted file has no after revision.
 */
public class Change {

    private final ContentRevision afterRevision;

    public Change(ContentRevision afterRevision) {
        this.afterRevision = afterRevision;
    }

    public ContentRevision getAfterRevision() {
        return afterRevision;
    }
}
