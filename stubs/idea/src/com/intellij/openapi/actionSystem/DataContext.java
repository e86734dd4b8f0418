// Stand-in for the IntelliJ IDEA host (not the real platform): answers data (project, files, selection...) by id.
package com.intellij.openapi.actionSystem;

public interface DataContext {

    /** The value for the id, or null when there is none. */
    Object getData(String dataId);
}
