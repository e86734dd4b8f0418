/*
 * Runs the registered scanner engines as an IDE inspection over a whole file and returns the
 * problems they report. checkFile returns an empty array early when no rule providers are
 * registered or when the file has no document or virtual file. For a file with unsaved edits, it
 * writes the editor text to a temporary file so the scanners read the current content. The scan
 * uses a profile built by computeProfile from either the project-level profile or the application
 * root profile. getStaticDescription also calls computeProfile to show the profile name once
 * projectOpened has stored the project.
 */
package com.pellarex.qaplug.inspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.ApplicationProfileManager;
import com.intellij.profile.Profile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.pellarex.qaplug.CompatibilityFacade;
import com.pellarex.qaplug.scanner.AnalysisProfile;
import com.pellarex.qaplug.scanner.AnalysisProjectProfileManager;
import com.pellarex.qaplug.scanner.CodingRulesProvider;
import com.pellarex.qaplug.scanner.HighlightInfoType;
import com.pellarex.qaplug.scanner.ScannerEngine;
import com.pellarex.qaplug.scanner.ScannerManager;
import com.pellarex.qaplug.scanner.ScannerManagerImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * The real-time analysis inspection, this is inspection that reports errors in real-time when file
 * code is changed.
 * The error reporting is controlled by profile manager (built-in and project profiles)
 */
public class QAPlugInspection extends LocalInspectionTool {

    /**
     * Each early return hands out a new zero-length array from Arrays.copyOf rather than this
     * shared one.
     */
    public static final ProblemDescriptor[] EMPTY_PROBLEM_DESCRIPTOR = new ProblemDescriptor[0];

    /**
     * Set only by projectOpened and stays null until that call.
     */
    private Project project;

    @Override
    public void projectOpened(Project project) {
        this.project = project;
    }

    @Override
    @Nls
    @NotNull
    public String getGroupDisplayName() {
        return "QAPlug";
    }

    @Override
    @Nls
    @NotNull
    public String getDisplayName() {
        return "QAPlug Real-Time Analysis";
    }

    @Override
    @NotNull
    public String getShortName() {
        return "QAPlugRTAnalysis";
    }

    @Override
    public boolean runForWholeFile() {
        // Tells the IDE to run this inspection over the whole file, so checkFile receives the
        // complete file.
        return true;
    }

    @Override
    public ProblemDescriptor[] checkFile(@NotNull PsiFile psiFile, @NotNull InspectionManager manager, boolean isOnTheFly) {
        CodingRulesProvider[] providers = Extensions.getExtensions(CodingRulesProvider.EP_NAME);

        // With no rule providers there are no rules to apply, so no scan is started.
        if (providers.length == 0) {
            return Arrays.copyOf(EMPTY_PROBLEM_DESCRIPTOR, EMPTY_PROBLEM_DESCRIPTOR.length);
        }

        // Taken from the file, so checkFile does not depend on the field set by projectOpened.
        Project project = psiFile.getProject();

        Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
        if (document == null) {
            return Arrays.copyOf(EMPTY_PROBLEM_DESCRIPTOR, EMPTY_PROBLEM_DESCRIPTOR.length);
        }

        ProblemDescriptor[] descriptors;

        FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        VirtualFile virtualFile = psiFile.getVirtualFile();
        // Without a virtual file there is no path to hand to the scanners.
        if (virtualFile == null) {
            return Arrays.copyOf(EMPTY_PROBLEM_DESCRIPTOR, EMPTY_PROBLEM_DESCRIPTOR.length);
        }

        // get full path 
        String sourceFileFullPath = virtualFile.getPath();

        File tempFile = null;

        // The scanners read from a path, so scanning the on-disk file would miss unsaved edits;
        // the editor text is written to a temp file instead.
        if (fileDocumentManager.isFileModified(virtualFile)) {
            // write the unsaved text from document into a temp file
            CodeStyleSettings codeStyleSettings = CodeStyleSettingsManager.getSettings(psiFile.getProject());
            char[] sourceFileContent;

            BufferedWriter writer = null;

            try {
                // The suffix is always .java, whatever the type of the source file.
                tempFile = File.createTempFile("QAPlugTempFile", ".java");
                writer = new BufferedWriter(new FileWriter(tempFile));

                sourceFileContent = psiFile.getText().toCharArray();

                // Each '\n' in the PSI text becomes the project's line separator. For example,
                // with "\r\n" the text "a\nb" is written as "a\r\nb".
                for (char srcContentChar : sourceFileContent) {
                    if (srcContentChar == '\n') {
                        writer.write(codeStyleSettings.getLineSeparator());
                    } else {
                        writer.write(srcContentChar);
                    }
                }

                writer.flush();
                // Closing before the scan ensures all the text is on disk when the scanners open
                // the path.
                writer.close();

                // get full path 
                sourceFileFullPath = tempFile.getPath();

            } catch (IOException e) {
                // cannot create or write the temp file: it is closed and removed, and no problems
                // are reported
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
                if (tempFile != null) {
                    tempFile.delete();
                }
                return Arrays.copyOf(EMPTY_PROBLEM_DESCRIPTOR, EMPTY_PROBLEM_DESCRIPTOR.length);
            }
        }

        // all good, proceed with analysis/scan
        ScannerManager checkerManager = ScannerManagerImpl.getInstance();

        ScannerEngine[] scannerEngines = Extensions.getExtensions(ScannerEngine.EP_NAME);

        // A new AnalysisProfile is built from the chosen profile on every check, so the
        // setEditable call below acts on that new object.
        AnalysisProfile profile = computeProfile(project);

        profile.setEditable("Performing analysis...");

        // The path is the temp file for unsaved files and the real file otherwise, while psiFile
        // itself is still passed alongside it.
        descriptors = checkerManager.performAnalysisOnTheFly(project, psiFile, sourceFileFullPath, profile, Arrays.asList(scannerEngines));

        // The temp file is deleted only after performAnalysisOnTheFly has returned, since the
        // scanners read it during the call.
        if (tempFile != null) {
            tempFile.delete();
        }
        return descriptors;
    }

    private AnalysisProfile computeProfile(Project project) {
        ApplicationProfileManager profileManager = CompatibilityFacade.getApplicationProfileManager();

        AnalysisProfile profile;
        AnalysisProjectProfileManager manager = project.getComponent(AnalysisProjectProfileManager.class);

        // The project-level setting chooses between the project's selected profile and the
        // application root profile. Either one is cast to AnalysisProfile and passed to the
        // AnalysisProfile constructor.
        if (manager.useProjectLevelProfileSettings()) {
            profile = new AnalysisProfile((AnalysisProfile) manager.getProfile(manager.getProjectProfile()));
        } else {
            profile = new AnalysisProfile((AnalysisProfile) profileManager.getRootProfile());
        }
        return profile;
    }

    @Override
    @NotNull
    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightInfoType.MAJOR_HDL;
    }

    @Override
    @Nls
    public String getStaticDescription() {

        Profile profile = null;

        // Before projectOpened has run, no profile is computed and the description leaves out the
        // profile name.
        if (project != null) {
            profile = computeProfile(project);
        }

        StringBuilder result = new StringBuilder(100);

        result.append("<html><body><p>");

        result.append(getDisplayName());
        if (profile != null) {
            // The profile name is appended into the HTML without escaping.
            result.append("&nbsp;&nbsp;&nbsp;(profile: <b>").append(profile.getName()).
                    append(")</b>");
        }
        result.append("</p>").append("<br/><p><font face=\"verdana\" size=\"-2\">Powered by ")
                .append("QAPlug").append("</font></p></body></html>");
        return result.toString();
    }
}
