/*
 * Drives the plugin's Analyze Code action end to end against a small project written before each
 * test: a main class with a magic number, a long line and a suppressed line, and a test class with
 * another magic number. Each test goes through analyze or runFromMainMenu. These set a test answer
 * and a static dialog handler for the scope dialog, execute the action on the Swing thread and, in
 * analyze, poll the analysis content manager until a new results view appears. The tree helpers
 * walk that view's nodes to compare problem texts, group names and resolved states. Failures are
 * checked through the messages the IDE records as shown.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.idea.Host;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.ApplicationProfileManager;
import com.intellij.profile.Profile;
import com.intellij.profile.ProfileManager;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.ui.content.ContentManager;
import com.pellarex.qaplug.CompatibilityFacade;
import com.pellarex.qaplug.PluginTestCase;
import com.pellarex.qaplug.QAPlugBundle;
import com.pellarex.qaplug.SuppressionComment;
import com.pellarex.qaplug.SuppressionsComponent;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Analyze code as a user runs it: the plugin's action, the scope dialog, the background task and
 * the results view with its options and export; and the checked mistakes.
 */
public class AnalyzeCodeTest extends PluginTestCase {

    /**
     * Id under which the ActionManager finds the analysis action; isEnabled, analyze,
     * runFromMainMenu and the concurrency check all look it up by this value.
     */
    private static final String ACTION_ID = "QAPlug.AnalyzeMenu.AnalyzeCode";

    /**
     * Kept so tests can pass it as the selected file in a data context.
     */
    private VirtualFile main;

    @Before
    public void writeProject() throws Exception {
        main = writeFile("src/main/java/com/acme/app/Main.java", "package com.acme.app;\n\npublic class Main {\n"
                + "    int timeout = 4711;\n"
                + "    String text = \"a line that goes on and on well past the limit of eighty characters\";\n"
                + "    int port = 8080; // NOCHECK\n}\n");
        writeFile("src/test/java/com/acme/app/MainTest.java", "package com.acme.app;\n\npublic class MainTest {\n"
                + "    int expected = 98765;\n}\n");
        // Registered on the project before any analysis runs, so the suppression applies to every
        // run in these tests.
        SuppressionsComponent.getInstance(project).getSuppComments().add(new SuppressionComment("NOCHECK", true));
        enableRules();
    }

    /** An IDE root profile with two rules on (unit-test mode loads and enables none). */
    static void enableRules() {
        // MagicNumber is on at MAJOR and LineLength at MINOR; this split is what group-by-severity
        // later shows as two groups.
        rootProfile(HighlightInfoType.MAJOR_HDL, "MagicNumber").enableCodingRule("LineLength", HighlightInfoType.MINOR_HDL);
    }

    /**
     * The action is enabled with one selected file and disabled with an empty selection. Run from
     * the main menu over the whole project with test sources, it reports three problems in file
     * order. Run from the project tree over Main alone, it reports two.
     */
    @Test
    public void analysisFromTheActionThroughTheScopeDialogToTheResultsTree() throws Exception {
        AnAction action = ActionManager.getInstance().getAction(ACTION_ID);
        assertTrue(isEnabled(action, context(project, new VirtualFile[]{main})));
        assertFalse(isEnabled(action, context(project, new VirtualFile[0])));

        // Analyze menu: the whole project with test sources
        List<String> problems = problems(analyze(project, context(project, null), "MainMenu", click("Include test sources")));
        assertEquals(Arrays.asList("(4) '4711' is a magic number.", "(4) '98765' is a magic number.",
                "(5) Line is longer than 80 characters (found 88)."), problems);

        // the project tree's selection of one file: that file only, its suppressed line left out
        problems = problems(analyze(project, context(project, new VirtualFile[]{main}), "ProjectViewPopup", null));
        assertEquals(Arrays.asList("(4) '4711' is a magic number.",
                "(5) Line is longer than 80 characters (found 88)."), problems);
    }

    /**
     * Makes a profile with only LineLength enabled the root, then checks three dialog paths.
     * Editing profiles through the browse button keeps and runs the root. Choosing another profile
     * and cancelling leaves the root unchanged. With project-level settings on, Run with editor
     * settings runs the project profile whatever the combo shows.
     */
    @Test
    public void theScopeDialogLeavesTheRootProfileAndRunsEditorSettingsWithTheEditorsProfile() throws Exception {
        final ApplicationProfileManager profiles = CompatibilityFacade.getApplicationProfileManager();
        // Kept so the dialog handlers can select the earlier root in the combo.
        final Profile first = profiles.getRootProfile();
        ((AnalysisProfileManager) profiles).addProfile(lineLengthOnly("LineLengthOnly", profiles));
        profiles.setRootProfile("LineLengthOnly");
        final List<String> lineLengthProblem = Arrays.asList("(5) Line is longer than 80 characters (found 88).");

        // the profiles edited through the browse button, which fills the combo again: the root profile
        // runs, and stays the root
        assertEquals(lineLengthProblem, problems(analyze(project, context(project, null), "MainMenu", new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                // Cleared first so a dialog that the button opens is not passed back into this
                // same handler.
                DialogWrapper.setTestDialogHandler(null);
                profileChooser(dialog).getButton().doClick();
            }
        })));
        // Read back after the run to show the dialog did not replace the root.
        assertEquals("LineLengthOnly", profiles.getRootProfile().getName());

        // another profile chosen, then cancelled
        DialogWrapper.setTestAnswer(DialogWrapper.CANCEL_EXIT_CODE);
        DialogWrapper.setTestDialogHandler(new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                profileChooser(dialog).getComboBox().getModel().setSelectedItem(first);
            }
        });
        runFromMainMenu();
        assertEquals("LineLengthOnly", profiles.getRootProfile().getName());

        // the project's own profile is the editor's: it runs although another is chosen in the combo
        AnalysisProjectProfileManager projectProfiles = AnalysisProjectProfileManager.getInstance(project);
        projectProfiles.updateProfile(lineLengthOnly("ProjectRules", projectProfiles));
        projectProfiles.useProjectLevelProfileSettings(true);
        projectProfiles.setProjectProfile("ProjectRules");
        // Only the line length problem comes back although the earlier root is selected in the
        // combo, so the project's profile was the one run.
        assertEquals(lineLengthProblem, problems(analyze(project, context(project, null), "MainMenu", new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                profileChooser(dialog).getComboBox().getModel().setSelectedItem(first);
                click("Run with editor settings").accept(dialog);
            }
        })));
    }

    /**
     * Starts from grouping by rule category; each toggle rebuilds the tree. The SHOW_SONAR_WAY
     * option replaces the categories with one group, severity grouping splits that into MAJOR and
     * MINOR, and directory grouping adds package nodes. Both groupings are turned off again before
     * the resolved-item checks. The end saves the project and reads its file to confirm that two
     * options were persisted.
     */
    @Test
    public void viewOptionsRegroupAndFilterTheTreeAndAreSaved() throws Exception {
        AnalysisResultsView view = analyze(project, context(project, null), "MainMenu", null);
        AnalysisUIOptions options = AnalysisUIOptions.getInstance(project);
        // childNames drops each node's trailing bracketed part, so only group names are compared.
        assertEquals("[Coding, Sizes]", childNames(view.getTree().getRoot()));

        toggle(options.createShowSonarWayAction(view), true);
        assertEquals("[Maintainability]", childNames(view.getTree().getRoot()));
        toggle(options.createGroupBySeverityAction(view), true);
        assertEquals("[MAJOR, MINOR]", childNames(view.getTree().getRoot()));
        toggle(options.createGroupByDirectoryAction(view), true);
        assertTrue(hasNode(view.getTree().getRoot(), AnalysisPackageNode.class));
        toggle(options.createGroupBySeverityAction(view), false);
        toggle(options.createGroupByDirectoryAction(view), false);

        // an excluded problem is hidden while resolved items are filtered, and struck out otherwise
        ProblemDescriptionNode magic = problemNodes(view.getTree().getRoot()).get(0);
        magic.ignoreElement();
        view.update();
        // Resolved items are filtered at this point (the toggle below turns that off), so the
        // excluded node drops out and one remains.
        assertEquals(1, problemNodes(view.getTree().getRoot()).size());
        toggle(options.createFilterResolvedItemsAction(view), false);
        List<ProblemDescriptionNode> nodes = problemNodes(view.getTree().getRoot());
        assertEquals(2, nodes.size());
        // Either position is accepted; the test only needs one of the two nodes to be resolved.
        assertTrue(nodes.get(0).isResolved() || nodes.get(1).isResolved());
        for (ProblemDescriptionNode node : nodes) {
            // amnesty clears the resolved state on each node; the view is then rebuilt before the
            // check.
            node.amnesty();
        }
        view.update();
        assertFalse(problemNodes(view.getTree().getRoot()).get(0).isResolved());

        // Writes settings to disk so the project file read next holds the toggled options.
        Host.save();
        String stored = new String(Files.readAllBytes(new File(folder, ".idea-standin/project.xml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("<option name=\"SHOW_SONAR_WAY\" value=\"true\" />"));
        assertTrue(stored, stored.contains("<option name=\"FILTER_RESOLVED_ITEMS\" value=\"false\" />"));
    }

    /**
     * Exports twice through the same action. The first run writes into a temp file whose path the
     * dialog handler types into the text field. The second targets a folder that does not exist
     * and must show an error naming the path. The first file is then checked for the HTML frame,
     * the project name and a problem count of 2, the two problems in Main.
     */
    @Test
    public void exportWritesTheSummaryToTheChosenHtmlFile() throws Exception {
        AnalysisResultsView view = analyze(project, context(project, null), "MainMenu", null);
        final File out = new File(temp.getRoot(), "results.html");
        DialogWrapper.setTestAnswer(DialogWrapper.OK_EXIT_CODE);
        DialogWrapper.setTestDialogHandler(new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                find(dialog.getContentPane(), JTextField.class, null).setText(out.getPath());
            }
        });
        AnalysisUIOptions.getInstance(project).createExportResultsAction(view).actionPerformed(null);

        // a folder that does not exist: the user is told
        final File missing = new File(temp.getRoot(), "missing/results.html");
        DialogWrapper.setTestDialogHandler(new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                find(dialog.getContentPane(), JTextField.class, null).setText(missing.getPath());
            }
        });
        AnalysisUIOptions.getInstance(project).createExportResultsAction(view).actionPerformed(null);
        // The message joins "Export:", the path and the error text for the missing folder.
        assertMessage("Export: " + missing.getPath() + " (No such file or directory)");

        String html = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.startsWith("<!doctype html>"));
        assertTrue(html, html.contains("<title>QAPlug scan results</title>"));
        assertTrue(html, html.contains("<b>project</b>"));
        assertTrue(html, html.contains("<b>Project 'project'</b>"));
        assertTrue(html, html.contains("<b>Problems found: 2</b>"));
        assertTrue(html, html.trim().endsWith("</html>"));
    }

    /**
     * Four failure paths, each checked through the recorded messages: two runs started in one
     * Swing task, a null scope passed straight to the scanner manager, a profile with every coding
     * rule disabled, and no rule providers registered.
     */
    @Test
    public void checkedMistakesEndInTheirMessages() throws Exception {
        // a second analysis while one runs: both start before the first can end on the Swing thread
        final int before = contentCount(project);
        DialogWrapper.setTestAnswer(DialogWrapper.OK_EXIT_CODE);
        // Both executions run inside one invokeAndWait, so the first run cannot finish on the
        // Swing thread before the second starts; only one results view is expected.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AnAction action = ActionManager.getInstance().getAction(ACTION_ID);
                ActionManager.getInstance().tryToExecute(action, null, context(project, null), "MainMenu");
                ActionManager.getInstance().tryToExecute(action, null, context(project, null), "MainMenu");
            }
        });
        awaitContents(project, before + 1);
        assertMessage("Analysis error: Only one analysis can be run at the same time");

        // a null scope
        AnalysisProfile root = (AnalysisProfile) CompatibilityFacade.getApplicationProfileManager().getRootProfile();
        // Bypasses the dialog to hand a null scope to performAnalysis, with an empty engine list
        // and a null last argument.
        ScannerManagerImpl.getInstance().performAnalysis(project, null, root, new ArrayList<ScannerEngine>(), null);
        assertMessage("Analysis error: Selected scope cannot be null");

        // a profile with no rule enabled, chosen in the scope dialog
        final AnalysisProfile empty = root.getModifiableModel();
        empty.setName("Nothing");
        for (AnalysisProfileEntry entry : empty.getCodingRules()) {
            empty.disableCodingRule(entry.getShortName());
        }
        DialogWrapper.setTestDialogHandler(new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                profileChooser(dialog).getComboBox().getModel().setSelectedItem(empty);
            }
        });
        runFromMainMenu();
        assertMessage("Analysis error: Selected profile has no coding rules enabled");

        // no rule providers installed: the scope dialog does not open
        Extensions.clear();
        Extensions.registerExtensionPoint(CodingRulesProvider.EP_NAME.getName(), CodingRulesProvider.class);
        DialogWrapper.setTestDialogHandler(new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                throw new AssertionError("a dialog opened: " + dialog.getTitle());
            }
        });
        runFromMainMenu();
        assertMessage(QAPlugBundle.message("analysis.qaplug.missing.submodules.dialog.title") + ": "
                + QAPlugBundle.message("analysis.qaplug.missing.submodules.dialog.text"));
        // None of the failing runs added a results view beyond the one from the concurrent pair.
        assertEquals(before + 1, contentCount(project));
    }

    // ---- helpers

    /** A component in the project's window whose data is the project and, if given, selected files. */
    static JPanel context(final Project project, final VirtualFile[] selection) {
        JPanel panel = new JPanel();
        // Data lookups through DataManager on this panel get the project for PROJECT and the given
        // array, which may be null or empty, for VIRTUAL_FILE_ARRAY; every other key yields null.
        DataManager.registerDataProvider(panel, new DataProvider() {
            public Object getData(String dataId) {
                if (PlatformDataKeys.PROJECT.is(dataId)) {
                    return project;
                }
                return PlatformDataKeys.VIRTUAL_FILE_ARRAY.is(dataId) ? selection : null;
            }
        });
        return panel;
    }

    /**
     * Updates a clone of the template presentation so the action's own template keeps its state,
     * then reads the clone's enabled flag; the place passed is always ProjectViewPopup.
     */
    private boolean isEnabled(AnAction action, Component context) {
        Presentation presentation = action.getTemplatePresentation().clone();
        action.update(ActionManager.getInstance().createEvent(null, context, "ProjectViewPopup", presentation));
        return presentation.isEnabled();
    }

    /**
     * Builds a profile on the given manager, initialises its coding rules and enables LineLength
     * at MINOR; the tests expect it to report just the line length problem.
     */
    private static AnalysisProfile lineLengthOnly(String name, ProfileManager manager) {
        AnalysisProfile profile = new AnalysisProfile(CodingRuleRegistrar.getInstance(), manager, name);
        profile.initCodingRules();
        profile.enableCodingRule("LineLength", HighlightInfoType.MINOR_HDL);
        return profile;
    }

    /** Runs the plugin's action from the main menu on the Swing thread, as a click there does. */
    private void runFromMainMenu() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ActionManager.getInstance().tryToExecute(ActionManager.getInstance().getAction(ACTION_ID), null,
                        context(project, null), "MainMenu");
            }
        });
    }

    /** The scope dialog's profile combo, which comes after the custom scope's. */
    private static ComboboxWithBrowseButton profileChooser(DialogWrapper dialog) {
        // Takes the last visible combo in layout order; a dialog with no such combo makes get(-1)
        // throw.
        List<ComboboxWithBrowseButton> combos = findAll(dialog.getContentPane(), ComboboxWithBrowseButton.class, null);
        return combos.get(combos.size() - 1);
    }

    /** Clicks the scope dialog's button with the text. */
    private static Consumer<DialogWrapper> click(final String text) {
        return new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                // find returns null when no visible button has that text, so a missing button ends
                // in a NullPointerException.
                find(dialog.getContentPane(), AbstractButton.class, text).doClick();
            }
        };
    }

    /** Runs the plugin's action, answers the scope dialog with OK and waits for the new results view. */
    static AnalysisResultsView analyze(Project project, final Component context, final String place, final Consumer<DialogWrapper> scopeChoice)
            throws Exception {
        // The count before the run lets awaitContents wait for exactly one more view.
        int before = contentCount(project);
        DialogWrapper.setTestAnswer(DialogWrapper.OK_EXIT_CODE);
        DialogWrapper.setTestDialogHandler(new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                // Any dialog other than the scope dialog fails the test before the optional choice
                // is applied.
                assertTrue(dialog instanceof AnalyzeCodeScope);
                if (scopeChoice != null) {
                    scopeChoice.accept(dialog);
                }
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // tryToExecute must report that the action ran.
                assertTrue(ActionManager.getInstance().tryToExecute(ActionManager.getInstance().getAction(ACTION_ID),
                        null, context, place));
            }
        });
        awaitContents(project, before + 1);
        // Cleared so a later dialog does not reach this scope handler.
        DialogWrapper.setTestDialogHandler(null);
        ContentManager contents = AnalysisManager.getInstance(project).getContentManager();
        // The new view is taken from the analysis content manager's selected content.
        return (AnalysisResultsView) contents.getSelectedContent().getComponent();
    }

    static int contentCount(Project project) {
        return AnalysisManager.getInstance(project).getContentManager().getContentCount();
    }

    static void awaitContents(Project project, int count) throws Exception {
        // Polls up to 300 times at 50 ms, about 15 seconds, flushing the Swing queue each time so
        // work posted by the background task gets to run.
        for (int i = 0; i < 300 && contentCount(project) < count; i++) {
            Thread.sleep(50);
            flushEdt();
        }
        flushEdt();
        // The shown messages become the failure text, so a failed run reports what the plugin
        // said.
        assertEquals(Messages.getShownMessages().toString(), count, contentCount(project));
    }

    private static void assertMessage(String message) throws Exception {
        // Flushed first so a message posted to the Swing thread has been shown before the list is
        // read.
        flushEdt();
        assertTrue(Messages.getShownMessages().toString(), Messages.getShownMessages().contains(message));
    }

    /**
     * Casts to ToggleAction and sets its state with a null event.
     */
    private static void toggle(AnAction action, boolean state) {
        ((ToggleAction) action).setSelected(null, state);
    }

    private static String childNames(TreeNode node) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < node.getChildCount(); i++) {
            // Cuts from the first " (" onward, e.g. "Coding (2)" becomes "Coding".
            names.add(node.getChildAt(i).toString().replaceAll(" \\(.*", ""));
        }
        return names.toString();
    }

    private static boolean hasNode(TreeNode node, Class<?> type) {
        if (type.isInstance(node)) {
            return true;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (hasNode(node.getChildAt(i), type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first, with a node before its children, so problem nodes come in tree order; the tests
     * index them that way.
     */
    private static List<ProblemDescriptionNode> problemNodes(TreeNode node) {
        List<ProblemDescriptionNode> nodes = new ArrayList<ProblemDescriptionNode>();
        if (node instanceof ProblemDescriptionNode) {
            nodes.add((ProblemDescriptionNode) node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            nodes.addAll(problemNodes(node.getChildAt(i)));
        }
        return nodes;
    }

    private static List<String> problems(AnalysisResultsView view) {
        List<String> texts = new ArrayList<String>();
        for (ProblemDescriptionNode node : problemNodes(view.getTree().getRoot())) {
            texts.add(node.toString());
        }
        return texts;
    }

    /**
     * First match in the order findAll returns, or null if there is none.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        List<T> found = findAll(container, type, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The visible components of the type (buttons with the text, if given), in layout order. */
    private static <T extends Component> List<T> findAll(Container container, Class<T> type, String text) {
        List<T> found = new ArrayList<T>();
        // A child's subtree is searched even when the child matches or is hidden, so a visible
        // component inside a hidden panel still counts.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && child.isVisible()
                    && (text == null || child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type, text));
            }
        }
        return found;
    }
}
