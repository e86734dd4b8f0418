/*
 * Before each test, analyses a small source file and then drives the results view through its
 * toolbar buttons, tree, detail pane and editor tabs. analyze writes Calc.java with two numeric
 * literals and runs the analysis from the main menu, and show records the first rule node and its
 * first two problem leaves. Actions go through click, which finds a toolbar button by tooltip
 * prefix, clicks it on the Swing thread and then calls flushEdt. The asserts read the detail
 * pane's text, the tree selection, or the caret line in the editor that opened.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.ide.DataManager;
import com.intellij.idea.Host;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.content.Content;
import com.pellarex.qaplug.PluginTestCase;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The results of an analysis as a user works with them: the tree, its toolbars and the detail pane;
 * rerun and close; a rule's settings opened from the results.
 */
public class ResultsViewTest extends PluginTestCase {

    /**
     * The analysed file, rewritten fresh before each test.
     */
    private VirtualFile calc;
    private AnalysisResultsView view;
    /**
     * Set by show. rule is the first child of the root's first child, and first and second are the
     * first two leaves below rule.
     */
    private DefaultMutableTreeNode rule;
    private DefaultMutableTreeNode first;
    private DefaultMutableTreeNode second;

    @Before
    public void analyze() throws Exception {
        calc = writeFile("src/main/java/com/acme/Calc.java",
                "package com.acme;\n\npublic class Calc {\n    int a = 4711;\n    int b = 815;\n}\n");
        AnalyzeCodeTest.enableRules();
        show(AnalyzeCodeTest.analyze(project, AnalyzeCodeTest.context(project, null), "MainMenu", null));
    }

    @Test
    public void browseTheResultsAndOpenTheSource() throws Exception {
        select(view.getTree().getRoot());
        // Two problems, one each for 4711 and 815.
        assertTrue(page(), page().contains("Problems found: 2"));
        select(rule);
        assertTrue(page(), page().contains("Reports numeric literals that are not defined as constants"));
        select(first.getParent());
        assertTrue(page(), page().contains("'4711' is a magic number. at line 4") && page().contains("'815' is a magic number. at line 5"));
        select(second);
        assertTrue(page(), page().contains("'815' is a magic number. at line 5") && !page().contains("4711"));
        // Selecting nodes alone opens no editor tab.
        assertEquals(0, tabs().getTabCount());

        click("Collapse All");
        assertFalse(view.getTree().isVisible(new TreePath(first.getPath())));
        click("Expand All");
        assertTrue(view.getTree().isVisible(new TreePath(first.getPath())));

        // next and previous problem, from no selection, open the problem's line
        edt(() -> view.getTree().clearSelection());
        click("Next");
        assertEquals(first, selected());
        click("Next");
        assertEquals(second, selected());
        // Next is disabled at the last problem.
        assertFalse(button("Next").isEnabled());
        click("Prev");
        assertEquals(first, selected());
        // Line index 3 is the source line with 4711.
        assertEquals(3, caretLine());
        // Closed so that the next check sees the file opened anew.
        editors().closeFile(calc);

        // the "at line" link opens the file with the line's text highlighted
        clickLink("4");
        assertEquals(3, caretLine());
        Highlighter.Highlight[] marks = editorText().getHighlighter().getHighlights();
        // One highlight covering the line's text without its indent.
        assertEquals(1, marks.length);
        assertEquals("int a = 4711;", editorText().getText().substring(marks[0].getStartOffset(), marks[0].getEndOffset()));

        // double click, Enter, and selection with auto-scroll on open the problem's line
        editors().closeFile(calc);
        edt(() -> {
            for (MouseListener l : view.getTree().getMouseListeners()) {
                // The listeners are called directly with a double click at (5, 5). first is still
                // selected after Prev.
                l.mouseClicked(new MouseEvent(view.getTree(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
            }
        });
        assertEquals(3, caretLine());
        editors().closeFile(calc);
        edt(() -> {
            for (KeyListener l : view.getTree().getKeyListeners()) {
                l.keyPressed(new KeyEvent(view.getTree(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
        assertEquals(3, caretLine());
        // Once auto-scroll is on, selecting second opens its line, index 4.
        click("Autoscroll to source");
        select(second);
        assertEquals(4, caretLine());
    }

    @Test
    public void rerunAnalysesTheEditedTextAndCloseKeepsTheOptions() throws Exception {
        // The document is edited without saving, so the rerun must analyse the unsaved text.
        edt(() -> FileDocumentManager.getInstance().getDocument(calc).setText(
                "package com.acme;\n\npublic class Calc {\n    int a = 4711;\n    int b = 815;\n    int c = 99;\n}\n"));
        AnalysisResultsView old = view;
        click("Rerun");
        // The rerun replaces the tab asynchronously, so this polls up to 300 times at 50 ms, about
        // 15 seconds, until a different view is selected.
        for (int i = 0; i < 300 && (current() == null || current() == old); i++) {
            Thread.sleep(50);
            flushEdt();
        }
        assertNotSame(old, current());
        // The old tab was replaced, not joined by a second one.
        assertEquals(1, AnalyzeCodeTest.contentCount(project));
        show(current());
        // Three problems under the file node now: 4711, 815 and 99.
        assertEquals(3, first.getParent().getChildCount());
        // The edit has reached the file's stored contents.
        assertTrue(new String(calc.contentsToByteArray(), StandardCharsets.UTF_8).contains("int c = 99;"));

        // Sets the first splitter in the view, whose proportion the close must keep.
        edt(() -> find(view, Splitter.class).get(0).setProportion(0.3f));
        click("Close");
        assertEquals(0, AnalyzeCodeTest.contentCount(project));
        Host.save();
        // The saved project file must hold the proportion as an option.
        String stored = new String(Files.readAllBytes(new File(folder, ".idea-standin/project.xml").toPath()), "UTF-8");
        assertTrue(stored, stored.contains("<option name=\"SPLITTER_PROPORTION\" value=\"0.3\" />"));
    }

    @Test
    public void editSettingsOpensTheSelectedRule() throws Exception {
        select(rule);
        Object shown = settingsPageRule();
        assertTrue(shown instanceof Descriptor);
        assertEquals("Magic Number", shown.toString());
    }

    @Test
    public void severalNodesTheRootAndADeletedFileGiveNothingToShow() throws Exception {
        // With two nodes selected, the detail pane shows nothing.
        edt(() -> view.getTree().setSelectionPaths(new TreePath[]{new TreePath(first.getPath()), new TreePath(second.getPath())}));
        assertEquals("", page().trim());
        select(view.getTree().getRoot());
        // The root offers no rule to open.
        assertFalse(settingsPageRule() instanceof Descriptor);

        // the analysed file is gone: no rerun, no problem to go to or open
        JPanel fileContext = new JPanel();
        final PsiFile psiFile = PsiManager.getInstance(project).findFile(calc);
        DataManager.registerDataProvider(fileContext,
                id -> PlatformDataKeys.PROJECT.is(id) ? project : LangDataKeys.PSI_FILE.is(id) ? psiFile : null);
        show(AnalyzeCodeTest.analyze(project, fileContext, "ProjectViewPopup", null));
        // Deleted through java.io, outside the IDE's file system.
        assertTrue(new File(calc.getPath()).delete());
        select(second);
        click("Expand All");
        assertFalse(button("Rerun").isEnabled());
        assertFalse(button("Prev").isEnabled());
        clickLink("5");
        assertEquals(0, tabs().getTabCount());
    }

    // ---- helpers

    private void show(AnalysisResultsView shown) {
        view = shown;
        // Assumes the tree is laid out as root, then a group node, then the rule.
        rule = (DefaultMutableTreeNode) view.getTree().getRoot().getFirstChild().getChildAt(0);
        first = ((DefaultMutableTreeNode) rule.getFirstChild()).getFirstLeaf();
        second = first.getNextLeaf();
    }

    /** The view in the selected tab, or null while a rerun has closed the old tab and not yet opened the new one. */
    private AnalysisResultsView current() {
        final Content selected = AnalysisManager.getInstance(project).getContentManager().getSelectedContent();
        return selected == null ? null : (AnalysisResultsView) selected.getComponent();
    }

    /** Clicks Edit settings and returns what is selected on the settings page that opens. */
    private Object settingsPageRule() throws Exception {
        final List<Object> shown = new ArrayList<Object>();
        // The handler checks the dialog's title and records the node selected in its tree, or null
        // when none is selected.
        DialogWrapper.setTestDialogHandler(dialog -> {
            assertEquals("Profile: Default", dialog.getTitle());
            TreePath path = find(dialog.getContentPane(), JTree.class).get(0).getSelectionPath();
            shown.add(path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
        });
        click("Edit settings");
        // Exactly one settings dialog must have opened.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private FileEditorManager editors() {
        return FileEditorManager.getInstance(project);
    }

    private JTabbedPane tabs() {
        return (JTabbedPane) editors().getComponent();
    }

    /** The text of the selected editor tab, which must show the analysed file. */
    private JTextComponent editorText() {
        // The selected tab's tooltip is its file path, which proves the text comes from Calc.java.
        assertEquals(calc.getPath(), tabs().getToolTipTextAt(tabs().getSelectedIndex()));
        return find((Container) tabs().getSelectedComponent(), JTextComponent.class).get(0);
    }

    private int caretLine() {
        JTextComponent text = editorText();
        // The caret's element index in the root element is its 0-based line.
        return text.getDocument().getDefaultRootElement().getElementIndex(text.getCaretPosition());
    }

    private Object selected() {
        return view.getTree().getSelectionPath().getLastPathComponent();
    }

    private void select(javax.swing.tree.TreeNode node) throws Exception {
        edt(() -> view.getTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode) node).getPath())));
    }

    /** The detail pane's text as shown. */
    private String page() throws Exception {
        JEditorPane pane = find(view, JEditorPane.class).get(0);
        // The document's plain text, without HTML markup.
        return pane.getDocument().getText(0, pane.getDocument().getLength());
    }

    /** Activates the detail pane's link with the text, as a click on it does. */
    private void clickLink(String text) throws Exception {
        final JEditorPane pane = find(view, JEditorPane.class).get(0);
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        // Walks the anchor tags and compares each one's text exactly with the wanted text.
        for (HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A); it.isValid(); it.next()) {
            if (text.equals(doc.getText(it.getStartOffset(), it.getEndOffset() - it.getStartOffset()))) {
                String href = (String) it.getAttributes().getAttribute(HTML.Attribute.HREF);
                // new URL throws if the href is not a valid URL.
                final HyperlinkEvent event = new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, new URL(href), href,
                        doc.getCharacterElement(it.getStartOffset()));
                edt(() -> pane.fireHyperlinkUpdate(event));
                return;
            }
        }
        throw new AssertionError("no link " + text + " in " + page());
    }

    /** The view's toolbar button whose tooltip starts with the text. */
    private AbstractButton button(String text) {
        for (AbstractButton button : find(view, AbstractButton.class)) {
            // Prefix match, so a tooltip that continues past the text still counts. The first
            // match in component order wins.
            if (button.getToolTipText() != null && button.getToolTipText().startsWith(text)) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private void click(String text) throws Exception {
        final AbstractButton button = button(text);
        edt(() -> button.doClick());
        flushEdt();
    }

    private static void edt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Unlike the search in ProfilesSettingsTest, this collects every match in pre-order and
        // leaves out the container itself.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
