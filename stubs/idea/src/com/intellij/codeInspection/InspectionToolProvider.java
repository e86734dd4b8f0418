// Stand-in for the IntelliJ IDEA host (not the real platform): a plug-in's list of inspection classes (plugin.xml <inspectionToolProvider>).
package com.intellij.codeInspection;

public interface InspectionToolProvider {

    /** LocalInspectionTool subclasses with a no-argument constructor. */
    Class[] getInspectionClasses();
}
