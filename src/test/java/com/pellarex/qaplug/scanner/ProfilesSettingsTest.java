/*
 * Drives the analysis profiles settings page through its Swing components as a user would, then
 * checks what the profile managers hold after apply and a simulated restart. Each test runs its UI
 * steps inside onEdt, which rethrows on the calling thread whatever the Swing thread threw.
 * openPage builds the page and shows it in a frame. select, click and clickMenuItem locate
 * components by their text using the recursive find. Dialogs are answered by Messages and
 * DialogWrapper test handlers, which must be set before the click that opens the dialog. Every
 * test works against a config folder under the test's temp root, which is set before the first
 * restart and restored afterwards.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.idea.Host;
import com.intellij.openapi.options.ConfigurableGroup;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TestDialog;
import com.intellij.openapi.ui.TestInputDialog;
import com.intellij.openapi.util.JDOMUtil;
import com.pellarex.qaplug.PluginTestCase;
import com.pellarex.qaplug.codingrules.CodingRuleDoubleParam;
import com.pellarex.qaplug.ui.ProfileImportDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The profiles settings page (Settings > QAPlug > Analysis Profiles) as a user works it: profiles
 * made, copied, renamed and deleted and kept over a restart; the rule editor; import and export
 * through the engine; the project's profile and scopes.
 */
public class ProfilesSettingsTest extends PluginTestCase {
    /**
     * The page under test. openPage sets it, closePage disposes its UI, and restart clears it.
     */
    private QAPlugProjectProfilesConfigurable page;
    /**
     * Keeps the page's component on screen. This matters because clickMenuItem only clicks menu
     * items that are showing.
     */
    private JFrame frame;
    /**
     * The idea.config.path value from before the test, or null if it was unset.
     * restoreConfigFolder puts it back.
     */
    private String configPath;

    /** The IDE's settings go to a folder of the test's own. */
    @Before
    public void useOwnConfigFolder() {
        configPath = System.getProperty("idea.config.path");
        System.setProperty("idea.config.path", new File(temp.getRoot(), "config").getPath());
        // Restarting after the switch makes the profile managers read the new, empty folder and
        // refreshes the project field.
        restart();
    }

    @After
    public void closePageAtEnd() throws Exception {
        // The page's components were made on the Swing thread, so they are disposed there too.
        onEdt(this::closePage);
    }

    private void closePage() {
        // Resets the scripted answers so that a later page does not receive this test's replies.
        Messages.setTestDialog(TestDialog.DEFAULT);
        Messages.setTestInputDialog(TestInputDialog.DEFAULT);
        // Either is null when the test never opened the page or a restart has already cleared it.
        if (page != null) {
            page.disposeUIResources();
        }
        if (frame != null) {
            frame.dispose();
        }
    }

    @After
    public void restoreConfigFolder() {
        // A null value means the property was absent before the test, so it is cleared rather than
        // set.
        if (configPath != null) {
            System.setProperty("idea.config.path", configPath);
        } else {
            System.clearProperty("idea.config.path");
        }
    }

    @Test
    public void profilesAreMadeCopiedRenamedDeletedAndKeptOverARestart() throws Exception {
        onEdt(this::profilesAreMadeCopiedRenamedDeletedAndKeptOverARestartOnEdt);
    }

    private void profilesAreMadeCopiedRenamedDeletedAndKeptOverARestartOnEdt() throws Exception {
        openPage();
        // a project profile: made with the project entry selected
        select("Project Profiles");
        // The handler fills the dialog's first text field with the name and closes it with OK. It
        // acts on the dialog that the next click opens.
        answerNewProfileDialog("ProjA");
        // New pops up a menu, and the item chosen decides what the new profile starts from.
        clickMenuItem("New", "Default profile");
        // an IDE profile: a taken name is refused, then a free one
        select("Default");
        // The name Default is taken, so the page must show a message containing "already exist"
        // instead of creating a profile.
        answerNewProfileDialog("Default");
        clickMenuItem("New", "Empty profile");
        assertTrue(Messages.getShownMessages().toString(), Messages.getShownMessages().toString().contains("already exist"));
        answerNewProfileDialog("Ide1");
        clickMenuItem("New", "Empty profile");
        select("Ide1");
        // Copy names the new profile "Copy of" plus the source name, which is what the following
        // select looks for.
        click("Copy");
        select("Copy of Ide1");
        // Rename reads the new name from the Messages input dialog, which this test dialog answers
        // with Ide2.
        Messages.setTestInputDialog(new TestInputDialog() {
            public String show(String message) {
                return "Ide2";
            }
        });
        click("Rename");
        select("ProjA");
        click("Set as project default");
        // Nothing reaches the managers before apply. The restart then drops the page and reloads
        // from the folder, so the asserts see only what was stored.
        page.apply();

        restart();
        AnalysisProfileManager ide = AnalysisProfileManager.getInstance();
        assertEquals(Arrays.asList("Default", "Ide1", "Ide2"), sorted(ide.getAvailableProfileNames()));
        // Ide1 was made from the empty profile, so LineLength is off. IDE profiles are local,
        // while the project profile ProjA is not.
        assertTrue(ide.getProfile("Ide1").isLocal());
        assertFalse(((AnalysisProfile) ide.getProfile("Ide1")).isCodingRuleEnabled(HighlightDisplayKey.find("LineLength")));
        AnalysisProjectProfileManager projectManager = AnalysisProjectProfileManager.getInstance(project);
        assertEquals(Arrays.asList("ProjA"), sorted(projectManager.getAvailableProfileNames()));
        assertFalse(projectManager.getProfile("ProjA").isLocal());
        assertTrue(projectManager.useProjectLevelProfileSettings());
        assertEquals("ProjA", projectManager.getProjectProfile());
        assertEquals("ProjA", projectManager.getProjectProfileImpl().getName());

        // deleting a stored profile removes its file
        openPage();
        select("Ide1");
        // The default test dialog answers the delete confirmation.
        Messages.setTestDialog(TestDialog.DEFAULT);
        click("Delete");
        page.apply();
        restart();
        // Only Default and Ide2 load from the folder after the restart.
        assertEquals(Arrays.asList("Default", "Ide2"), sorted(AnalysisProfileManager.getInstance().getAvailableProfileNames()));
    }

    @Test
    public void ruleEditorRefusesBadParametersAndKeepsLevelAndEnabledState() throws Exception {
        // each step is its own event, as the user's typing and clicks are
        onEdt(() -> {
            openPage();
            select("Default");
            // Shows LineLength's editor, where maxField finds the parameter field.
            selectedProfilePage().selectCodingRule("LineLength");
            // "8x0" is not a number. It is refused only at apply, which runs in the next event.
            maxField().setText("8x0");
        });
        onEdt(() -> {
            try {
                // The refusal is a ConfigurationException, and the shown message names the rule by
                // its display name, "Line Length".
                page.apply();
                fail("a bad value was applied");
            } catch (ConfigurationException e) {
                assertTrue(Messages.getShownMessages().toString().contains("Line Length"));
            }
            // the bad value is cleared, and a copy keeps it cleared
            click("Copy");
            select("Copy of Default");
            // The copy is read from its page's editable object, because it was never applied to
            // the manager.
            assertNull(((AnalysisProfile) selectedProfilePage().getEditableObject()).getCodingRule("LineLength").getParams().get(0).getValue());
            Messages.setTestDialog(TestDialog.DEFAULT);
            // The copy is deleted so the next apply does not store it.
            click("Delete");
            select("Default");
            // The stored Default still holds 80, because the refused edit never reached the
            // manager.
            assertEquals("80", stored("Default").getCodingRule("LineLength").getParams().get(0).getStringValue());
            maxField().setText("100");
            SingleAnalysisProfilePanel.LevelChooser severity =
                    find(selectedProfilePage().getPanel(), SingleAnalysisProfilePanel.LevelChooser.class, null);
            // The level and the new max are stored together by the apply in the next event.
            severity.setLevel(HighlightInfoType.CRITICAL_HDL);
        });
        onEdt(() -> {
            page.apply();
            AnalysisProfile stored = stored("Default");
            assertEquals("100", stored.getCodingRule("LineLength").getParams().get(0).getStringValue());
            assertEquals(HighlightInfoType.CRITICAL_HDL, stored.getErrorLevel(HighlightDisplayKey.find("LineLength")));
            // Reset to empty switches off every rule in the page's copy. The next event applies
            // this and checks every rule of the stored profile, not just LineLength.
            clickMenuItem("Reset", "Reset to empty");
        });
        onEdt(() -> {
            page.apply();
            for (AnalysisProfileEntry rule : stored("Default").getCodingRules()) {
                assertFalse(rule.getShortName(), stored("Default").isCodingRuleEnabled(HighlightDisplayKey.find(rule.getShortName())));
            }
            // Reset to base brings back the base profile's settings, so after apply LineLength is
            // on again with a max of 80.
            clickMenuItem("Reset", "Reset to base");
        });
        onEdt(() -> {
            page.apply();
            assertEquals("80", stored("Default").getCodingRule("LineLength").getParams().get(0).getStringValue());
            assertTrue(stored("Default").isCodingRuleEnabled(HighlightDisplayKey.find("LineLength")));
        });
    }

    /** The field of the selected rule's "max" parameter. */
    private JTextField maxField() {
        // A text field qualifies when its parent holds, anywhere below it, a label reading "max".
        // The first such field in the panel is returned.
        return find(selectedProfilePage().getPanel(), JTextField.class, new Condition<JTextField>() {
            public boolean value(JTextField field) {
                return field.getParent() != null && find(field.getParent(), javax.swing.JLabel.class, new Condition<javax.swing.JLabel>() {
                    public boolean value(javax.swing.JLabel label) {
                        return "max".equals(label.getText());
                    }
                }) != null;
            }
        });
    }

    @Test
    public void aProfileGoesOutToAnEngineFileAndComesBack() throws Exception {
        onEdt(this::aProfileGoesOutToAnEngineFileAndComesBackOnEdt);
    }

    private void aProfileGoesOutToAnEngineFileAndComesBackOnEdt() throws Exception {
        File file = new File(temp.getRoot(), "out/checkstyle.xml");
        // The import and export dialog takes its path from the static LAST_PATH. Together with the
        // OK test answer, this means no file chooser is used.
        ProfileImportDialog.LAST_PATH = file.getPath();
        DialogWrapper.setTestAnswer(DialogWrapper.OK_EXIT_CODE);
        openPage();
        select("Default");
        click("Export...");
        assertTrue(file.isFile());
        // Default exports three rules to the engine file.
        assertTrue(Messages.getShownMessages().toString(), Messages.getShownMessages().toString().contains("Rules exported: 3"));

        click("Copy");
        select("Copy of Default");
        // The copy is emptied first so that the import has to switch the rules back on. The loop
        // below then compares each rule's enabled state with the source.
        selectedProfilePage().resetToEmptyAction();
        // Cleared so that the assert sees only the import's message.
        Messages.clearShownMessages();
        click("Import...");
        assertTrue(Messages.getShownMessages().toString().contains("Rules imported: 3"));
        page.apply();
        AnalysisProfile original = stored("Default");
        AnalysisProfile imported = stored("Copy of Default");
        for (AnalysisProfileEntry rule : original.getCodingRules()) {
            HighlightDisplayKey key = HighlightDisplayKey.find(rule.getShortName());
            assertEquals(rule.getShortName(), original.isCodingRuleEnabled(key), imported.isCodingRuleEnabled(key));
        }

        // a missing file and a file no engine reads are reported
        Messages.clearShownMessages();
        // none.xml is never written, so the import reports "does not exist".
        ProfileImportDialog.LAST_PATH = new File(temp.getRoot(), "none.xml").getPath();
        click("Import...");
        File other = new File(temp.getRoot(), "other.xml");
        // Well-formed XML that no installed module reads.
        java.nio.file.Files.write(other.toPath(), "<other/>".getBytes("UTF-8"));
        ProfileImportDialog.LAST_PATH = other.getPath();
        click("Import...");
        String shown = Messages.getShownMessages().toString();
        assertTrue(shown, shown.contains("does not exist") && shown.contains("None of the installed QAPlug modules"));
        // the failed imports left the profile as it was
        assertFalse(page.isModified());
        assertTrue(selectedProfilePage().getEditableObject().isCodingRuleEnabled(HighlightDisplayKey.find("LineLength")));
    }

    @Test
    public void aStoredProfileKeepsWhatItCannotPlaceAndALockedOneLeavesItsBaseAlone() throws Exception {
        AnalysisProfileManager manager = AnalysisProfileManager.getInstance();
        // Built directly from the manager's registrar, without the page, so these steps need no
        // Swing thread.
        AnalysisProfile profile = new AnalysisProfile("Stored", manager.getRulesRegistrar(), manager);
        // a cleared number, and a rule no provider has any more at a generic level
        profile.readExternal(JDOMUtil.loadDocument(new java.io.ByteArrayInputStream(("<profile>"
                + "<coding_rule class=\"LineLength\" level=\"MAJOR\" enabled=\"true\"><param name=\"max\" value=\"\"/></coding_rule>"
                + "<coding_rule class=\"RemovedRule\" level=\"ERROR\" enabled=\"true\"/></profile>").getBytes("UTF-8"))).getRootElement());
        // An empty value attribute reads as null, not as zero and not as an error.
        assertNull(profile.getCodingRule("LineLength").getParams().get(0).getValue());
        Element saved = new Element("profile");
        // RemovedRule still appears in the written XML, although no provider knows it any more.
        profile.writeExternal(saved);
        String text = JDOMUtil.writeDocument(new Document(saved), "\n");
        assertTrue(text, text.contains("class=\"RemovedRule\""));

        // The same empty-value rule applies to a double parameter: it is created with 0.5, and
        // reading "" leaves it null.
        CodingRuleDoubleParam ratio = new CodingRuleDoubleParam("ratio", 0.5);
        ratio.readSettings(new Element("param").setAttribute("value", ""), "value");
        assertNull(ratio.getValue());

        // a locked profile shows an inherited rule as off, and the base keeps it on
        AnalysisProfile base = rootProfile(HighlightInfoType.MAJOR_HDL, "LineLength");
        // Re-reading an element that has only is_locked set makes the profile locked before the
        // base is attached.
        profile.readExternal(new Element("profile").setAttribute("is_locked", "true"));
        profile.setBaseProfile(base);
        // Being locked, the profile reports the rule off, while the base keeps it on.
        assertFalse(profile.isCodingRuleEnabled(HighlightDisplayKey.find("LineLength")));
        assertTrue(base.isCodingRuleEnabled(HighlightDisplayKey.find("LineLength")));
    }

    @Test
    public void scopesAreMappedToProfilesInOrderAndMayNotRepeat() throws Exception {
        onEdt(this::scopesAreMappedToProfilesInOrderAndMayNotRepeatOnEdt);
    }

    private void scopesAreMappedToProfilesInOrderAndMayNotRepeatOnEdt() throws Exception {
        openPage();
        select("Project Profiles");
        // Choosing the stored Default in the project profile combo must mark the page modified.
        find(page.createComponent(), JComboBox.class, null).setSelectedItem(stored("Default"));
        assertTrue(page.isModified());
        // a new row is for every file: two of them repeat the scope
        click("Add");
        click("Add");
        try {
            page.apply();
            fail("a repeated scope was applied");
        } catch (ConfigurationException e) {
            // apply refuses the duplicated scope with exactly this message.
            assertEquals("Assignment repeated", e.getMessage());
        }
        JTable table = find(page.createComponent(), JTable.class, null);
        // Row 1, the second row, gets the Production scope in column 0, so the two rows now
        // differ.
        table.setValueAt(com.intellij.packageDependencies.DependencyValidationManager.getInstance(project).getScope("Production"), 1, 0);
        table.getSelectionModel().setSelectionInterval(1, 1);
        // Moving the selected row up puts Production before All, which is the order the final
        // assert expects.
        click("Move Up");
        page.apply();

        restart();
        AnalysisProjectProfileManager manager = AnalysisProjectProfileManager.getInstance(project);
        assertTrue(manager.useProjectLevelProfileSettings());
        assertEquals("Default", manager.getProjectProfile());
        List<String> scopes = new ArrayList<String>();
        // The assert relies on the map iterating in the stored row order.
        for (Map.Entry<com.intellij.psi.search.scope.packageSet.NamedScope, String> entry : manager.getProfilesUsedInProject().entrySet()) {
            scopes.add(entry.getKey().getName() + "=" + entry.getValue());
        }
        assertEquals(Arrays.asList("Production=Default", "All=Default"), scopes);
    }

    // ------------------------------------------------------------------ helpers

    private interface Body {
        /**
         * Unlike Runnable, this lets the steps throw checked exceptions.
         */
        void run() throws Exception;
    }

    /** Runs the steps on the Swing thread, as a user's clicks run. */
    private static void onEdt(final Body body) throws Exception {
        // The anonymous Runnable can only hand results out through final captures, so each array
        // carries one throwable out. Catching here means the original exception or AssertionError
        // surfaces, not an InvocationTargetException from invokeAndWait.
        final Exception[] failure = new Exception[1];
        final Error[] error = new Error[1];
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    body.run();
                } catch (Exception e) {
                    failure[0] = e;
                } catch (Error e) {
                    error[0] = e;
                }
            }
        });
        // Errors are checked first, so a failed assert is rethrown as it is.
        if (error[0] != null) {
            throw error[0];
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private interface Condition<T> {
        boolean value(T t);
    }

    /** Opens the profiles page as the Settings dialog does, in a window so its menus can pop up. */
    private void openPage() {
        // Closing first lets a test reopen the page, for example after a restart, without leaving
        // the old page or frame behind.
        closePage();
        loadIdeProfiles();
        // Assumes QAPlug's group is the project's first configurable and that the page is the
        // group's first entry. Otherwise the casts fail.
        ConfigurableGroup group = (ConfigurableGroup) Host.getProjectConfigurables(project).get(0);
        page = (QAPlugProjectProfilesConfigurable) group.getConfigurables()[0];
        // Later helpers call createComponent again and expect this same component, the one the
        // frame shows.
        JComponent component = page.createComponent();
        // reset fills the freshly built UI from the managers.
        page.reset();
        frame = new JFrame();
        frame.add(component);
        frame.pack();
        // A visible frame lets popups open and makes components report isShowing.
        frame.setVisible(true);
    }

    /** Saves, restarts the IDE and loads the IDE profiles. */
    private void restart() {
        closePage();
        // Nulled so that closePageAtEnd does not dispose the same page and frame a second time.
        page = null;
        frame = null;
        Host.restart();
        // The restart yields a new project object, so the field must be refreshed.
        project = Host.getProject();
        loadIdeProfiles();
    }

    /**
     * Unit-test mode leaves the IDE profiles unread, makes no Default profile and reads no rules
     * lazily; the profiles are read here from the schemes folder as the IDE reads them at first use.
     */
    private static void loadIdeProfiles() {
        AnalysisProfileManager manager = AnalysisProfileManager.getInstance();
        // Returns early when any profile is already loaded, so repeated calls add no duplicates.
        if (manager.getAvailableProfileNames().length > 0) {
            return;
        }
        // The flag is false only while loading, and the finally block sets it back to true even if
        // loading throws.
        System.setProperty("idea.is.unit.test", "false");
        try {
            for (AnalysisProfile profile : manager.getSchemesManager().loadSchemes()) {
                manager.addProfile(profile);
            }
            // An empty schemes folder still yields one profile based on the built-in default,
            // which the tests then find as Default.
            if (manager.getAvailableProfileNames().length == 0) {
                AnalysisProfile profile = (AnalysisProfile) manager.createProfile();
                profile.setBaseProfile(AnalysisProfile.getDefaultProfile());
                manager.addProfile(profile);
            }
        } finally {
            System.setProperty("idea.is.unit.test", "true");
        }
    }

    private static AnalysisProfile stored(String name) {
        return (AnalysisProfile) AnalysisProfileManager.getInstance().getProfile(name);
    }

    private static List<String> sorted(String[] names) {
        // Sorted so that comparisons do not depend on the manager's order.
        List<String> list = new ArrayList<String>(Arrays.asList(names));
        java.util.Collections.sort(list);
        return list;
    }

    private void answerNewProfileDialog(final String name) {
        // The handler replaces any earlier one.
        DialogWrapper.setTestDialogHandler(new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                find(dialog.getContentPane(), JTextField.class, null).setText(name);
                dialog.close(DialogWrapper.OK_EXIT_CODE);
            }
        });
    }

    private void select(String name) {
        JTree tree = find(page.createComponent(), JTree.class, null);
        // Expanding a row adds rows below it, and getRowCount is re-read on each pass. So a tree
        // showing 2 rows whose second holds 3 profiles grows to 5, and those profiles are expanded
        // and searched too.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        for (int row = 0; row < tree.getRowCount(); row++) {
            TreePath path = tree.getPathForRow(row);
            Object object = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            // Nodes of any other type give null and never match.
            String text = object instanceof AnalysisConfigurable ? ((AnalysisConfigurable) object).getDisplayName()
                    : object instanceof ProjectProfileConfigurable ? ((ProjectProfileConfigurable) object).getDisplayName() : null;
            if (name.equals(text)) {
                tree.setSelectionPath(path);
                return;
            }
        }
        fail("no profile " + name);
    }

    private AnalysisConfigurable selectedProfilePage() {
        JTree tree = find(page.createComponent(), JTree.class, null);
        // Throws if nothing is selected, or if the selected node is not a profile page, such as
        // "Project Profiles".
        return (AnalysisConfigurable) ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
    }

    private void click(final String text) {
        find(page.createComponent(), AbstractButton.class, new Condition<AbstractButton>() {
            public boolean value(AbstractButton button) {
                // Exact text match. The first such button in component order wins.
                return text.equals(button.getText());
            }
        }).doClick();
    }

    /** Clicks the button, then the item of the menu it pops up. */
    private void clickMenuItem(String button, final String item) {
        click(button);
        // A popup menu lives in its own window, so every window is searched.
        for (Window window : Window.getWindows()) {
            JMenuItem menuItem = find(window, JMenuItem.class, new Condition<JMenuItem>() {
                public boolean value(JMenuItem candidate) {
                    // isShowing skips items of menus that exist but are not open.
                    return item.equals(candidate.getText()) && candidate.isShowing();
                }
            });
            if (menuItem != null) {
                menuItem.doClick();
                // Hides the popup so that it stays out of later searches.
                menuItem.getParent().setVisible(false);
                return;
            }
        }
        fail("no menu item " + item);
    }

    /** The first component of the type in the tree of the container that meets the condition. */
    @SuppressWarnings("unchecked")
    private static <T> T find(Component component, Class<? super T> type, Condition<? super T> condition) {
        // Depth-first search that checks the component itself before its children. A null
        // condition accepts any component of the type.
        if (type.isInstance(component) && (condition == null || condition.value((T) component))) {
            return (T) component;
        }
        if (component instanceof Container) {
            // A JMenu keeps its items in its popup rather than as children, so getMenuComponents
            // is needed to reach them.
            Component[] children = component instanceof javax.swing.JMenu
                    ? ((javax.swing.JMenu) component).getMenuComponents() : ((Container) component).getComponents();
            for (Component child : children) {
                T found = find(child, type, condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
