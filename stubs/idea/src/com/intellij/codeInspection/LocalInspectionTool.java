// Stand-in for the IntelliJ IDEA host (not the real platform): an inspection the editor runs on the file it shows.
package com.intellij.codeInspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/**
 * InspectionManager creates one instance per project, calls projectOpened, and runs checkFile for
 * the editor's files when the tool is enabled.
 */
public abstract class LocalInspectionTool {

    public abstract String getGroupDisplayName();

    public abstract String getDisplayName();

    /** The tool's id; by default the class name without a trailing "Inspection". */
    public String getShortName() {
        String name = getClass().getSimpleName();
        return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
    }

    /** The stand-in runs every tool enabled by default, so this answers true unless a tool says otherwise. */
    public boolean isEnabledByDefault() {
        return true;
    }

    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.WARNING;
    }

    /** Whether the tool checks the whole file at once rather than the changed part. */
    public boolean runForWholeFile() {
        return false;
    }

    /** The problems in the file, or null for none. */
    public ProblemDescriptor[] checkFile(PsiFile file, InspectionManager manager, boolean isOnTheFly) {
        return null;
    }

    /** HTML shown as the tool's description, or null. */
    public String getStaticDescription() {
        return null;
    }

    public void projectOpened(Project project) {
    }
}
