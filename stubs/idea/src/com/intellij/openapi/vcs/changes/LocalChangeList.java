// Stand-in for the IntelliJ IDEA host (not the real platform): a named list of uncommitted changes.
package com.intellij.openapi.vcs.changes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class LocalChangeList {

    private final String name;
    private final Collection<Change> changes;

    public LocalChangeList(String name, Collection<Change> changes) {
        this.name = name;
        this.changes = Collections.unmodifiableCollection(new ArrayList<Change>(changes));
    }

    public String getName() {
        return name;
    }

    public Collection<Change> getChanges() {
        return changes;
    }

    @Override
    public String toString() {
        return name;
    }
}
