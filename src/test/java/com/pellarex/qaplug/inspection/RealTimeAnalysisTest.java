/*
 * Runs the plugin's inspection the way the host does, with a root profile that switches on only
 * the line length rule, added before each test. The first test opens a file in the editor and
 * polls the problem lines the editor shows: first as written, then after an unsaved edit, then
 * after a project profile replaces the root one. The second test calls the inspection manager
 * directly to check suppression comments, and that nothing is reported while the scanner is
 * flagged as running. Problems are compared as sorted sets of the line numbers their descriptors
 * report, so order and repeats on one line don't count.
 */
package com.pellarex.qaplug.inspection;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.pellarex.qaplug.PluginTestCase;
import com.pellarex.qaplug.SuppressionComment;
import com.pellarex.qaplug.SuppressionsComponent;
import com.pellarex.qaplug.scanner.AnalysisProfile;
import com.pellarex.qaplug.scanner.AnalysisProfileManager;
import com.pellarex.qaplug.scanner.AnalysisProjectProfileManager;
import com.pellarex.qaplug.scanner.HighlightInfoType;
import com.pellarex.qaplug.scanner.ScannerManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The plugin's inspection run by the host on a file open in the editor, and its suppression
 * comments and in-progress guard.
 */
public class RealTimeAnalysisTest extends PluginTestCase {

    /**
     * Ending a field declaration with this literal pushes that line past the line length rule's
     * limit, so each such line should give one problem.
     */
    private static final String LONG = "\"a text that makes this line much longer than the eighty characters of the rule\";";

    /** An IDE root profile with the line length rule on (unit-test mode loads and enables none). */
    @Before
    public void addRootProfile() {
        rootProfile(HighlightInfoType.MINOR_HDL, "LineLength");
    }

    @Test
    public void editorShowsProblemsOfUnsavedTextWithTheChosenProfile() throws Exception {
        final VirtualFile file = writeFile("src/main/java/demo/Demo.java", "package demo;\n\npublic class Demo {\n"
                + "    String text = " + LONG + "\n    int size = 4242;\n}\n");
        // A one-element array lets the Runnable hand the editor back to the test thread.
        final EditorImpl[] editor = new EditorImpl[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor[0] = (EditorImpl) FileEditorManager.getInstance(project).openFile(file, false);
            }
        });
        // The daemon analyses in the background, so the result is polled rather than read once.
        assertEquals(lines(4), awaitLines(editor[0], lines(4)));

        // a new long line, not saved: the inspection scans the editor's text
        final Document document = editor[0].getDocument();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                document.insertString(document.getText().lastIndexOf('}'), "    String more = " + LONG + "\n");
            }
        });
        assertEquals(lines(4, 6), awaitLines(editor[0], lines(4, 6)));
        assertTrue(FileDocumentManager.getInstance().isFileModified(file));
        assertFalse(new String(Files.readAllBytes(new File(file.getPath()).toPath()), StandardCharsets.UTF_8).contains("more"));

        // the project's own profile, without the line length rule, once the daemon restarts
        AnalysisProjectProfileManager projectProfiles = AnalysisProjectProfileManager.getInstance(project);
        AnalysisProfile quiet = new AnalysisProfile((AnalysisProfile) AnalysisProfileManager.getInstance().getRootProfile());
        quiet.setName("No line length");
        quiet.setProfileManager(projectProfiles);
        quiet.disableCodingRule("LineLength");
        quiet.enableCodingRule("MagicNumber", HighlightInfoType.MINOR_HDL);
        projectProfiles.updateProfile(quiet);
        // The profile is stored, then chosen, then project-level settings are switched on; the
        // daemon restart makes the open editor be analysed again with it.
        projectProfiles.setProjectProfile(quiet.getName());
        projectProfiles.useProjectLevelProfileSettings(true);
        DaemonCodeAnalyzer.getInstance(project).restart();
        assertEquals(lines(5), awaitLines(editor[0], lines(5)));
    }

    @Test
    public void suppressedLinesAndARunningAnalysisGiveNoProblems() throws Exception {
        VirtualFile file = writeFile("src/main/java/demo/Marked.java", "package demo;\n\npublic class Marked {\n"
                + "    // skip-next\n"
                + "    String a = " + LONG + "\n"
                + "    String b = " + LONG + " // skip-here\n"
                + "    /** skip-next */\n"
                + "    String c = " + LONG + "\n"
                + "    String d = " + LONG + "\n}\n");
        SuppressionsComponent.getInstance(project).getSuppComments().addAll(Arrays.asList(
                new SuppressionComment("skip-next", false), new SuppressionComment("skip-here", true)));
        InspectionManager manager = InspectionManager.getInstance(project);
        com.intellij.psi.PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        assertEquals(lines(9), linesOf(manager.inspect(psiFile)));

        // The in-progress flag is static, so the finally block resets it and later tests keep
        // working.
        ScannerManagerImpl.setInProgressState(true);
        try {
            assertTrue(manager.inspect(psiFile).isEmpty());
        } finally {
            ScannerManagerImpl.setInProgressState(false);
        }
    }

    private static Set<Integer> lines(Integer... lines) {
        return new TreeSet<Integer>(Arrays.asList(lines));
    }

    private static Set<Integer> linesOf(Collection<ProblemDescriptor> problems) {
        Set<Integer> lines = new TreeSet<Integer>();
        for (ProblemDescriptor problem : problems) {
            lines.add(problem.getLineNumber());
        }
        return lines;
    }

    /** The lines the editor shows problems at, once they are the expected ones or 30 s have passed. */
    private static Set<Integer> awaitLines(EditorImpl editor, Set<Integer> expected) throws InterruptedException {
        // Polls every 100 ms for up to 30 s and returns the last set seen even on timeout, so the
        // caller's assertEquals shows what the editor actually had.
        long end = System.currentTimeMillis() + 30000;
        Set<Integer> shown = linesOf(editor.getProblems());
        while (!shown.equals(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shown = linesOf(editor.getProblems());
        }
        return shown;
    }
}
