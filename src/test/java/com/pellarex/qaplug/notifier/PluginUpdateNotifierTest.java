/*
 * Runs the IDE against a local plugin repository server that serves descriptor XML files and a zip
 * from a temporary folder. The IDE reaches it because its HTTP proxy setting points at the
 * server's port. The overridden setup writes the repository, starts the server and redirects the
 * config and plugins folders before the IDE boots, so the check made at start already sees them;
 * teardown exits the IDE and then restores what setup changed. Tests drive the settings page on
 * the Swing thread through helpers that find components by type and button text, answering dialogs
 * through test handlers installed before the click that opens them. They cover the update list,
 * the install at next start, the status bar label, suppression comments and the background
 * thread's schedule.
 */
package com.pellarex.qaplug.notifier;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.idea.Host;
import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TestDialog;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.psi.PsiManager;
import com.intellij.util.net.HttpConfigurable;
import com.pellarex.qaplug.PluginTestCase;
import com.pellarex.qaplug.QAPlugComponent;
import com.pellarex.qaplug.SuppressionComment;
import com.pellarex.qaplug.SuppressionsComponent;
import com.pellarex.qaplug.scanner.HighlightInfoType;
import com.pellarex.qaplug.ui.NewSuppressionCommentDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.repository.PluginRepositoryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The plugin's settings page (update settings, plugin table, Check now, suppression comments), the
 * update check against the repository stand-in reached through the proxy setting, the download
 * that is installed at the next start, the status bar indication and the background thread.
 */
public class PluginUpdateNotifierTest extends PluginTestCase {

    private File repositoryFolder;
    private File pluginsFolder;
    private PluginRepositoryServer repository;
    /**
     * Holds the config and plugins path properties, in that order, as they were before setup.
     */
    private final String[] savedProperties = new String[2];
    /**
     * Holds the proxy's use flag, host and port; exitIde casts them back in that order.
     */
    private final Object[] savedProxy = new Object[3];

    /** A repository with QAPlug 9.9 (1.0 is installed), a QAPlug plugin not installed and one of another vendor. */
    @Before
    @Override
    public void startIde() throws Exception {
        // The TemporaryFolder rule has already run when this @Before method does, so its folders
        // can be made here.
        repositoryFolder = temp.newFolder("repository");
        pluginsFolder = temp.newFolder("plugins");
        // One descriptor file per plugin id. The plugin's own entry is newer than the installed
        // 1.0, a second plugin of the same vendor is not installed, and the third has another
        // vendor, so filtering by vendor can be seen.
        descriptor("QAPlug", "QAPlug", "9.9", "PellaRex");
        descriptor("QAPlug-PMD", "QAPlug - PMD", "2.1", "PellaRex");
        descriptor("QAPlug-Foreign", "QAPlug foreign", "3.0", "Someone");
        // The archive holds one file whose text is the version, so after the install the test can
        // read it back from the plugins folder and see 9.9.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(repositoryFolder, "QAPlug.zip")));
        zip.putNextEntry(new ZipEntry("QAPlug/lib/README.txt"));
        zip.write("9.9".getBytes(StandardCharsets.UTF_8));
        zip.close();
        repository = new PluginRepositoryServer(repositoryFolder, 0);
        HttpConfigurable proxy = HttpConfigurable.getInstance();
        savedProxy[0] = proxy.USE_HTTP_PROXY;
        savedProxy[1] = proxy.PROXY_HOST;
        savedProxy[2] = proxy.PROXY_PORT;
        proxy.USE_HTTP_PROXY = true;
        proxy.PROXY_HOST = InetAddress.getLoopbackAddress().getHostAddress();
        // start() returns the port the proxy setting then points at.
        proxy.PROXY_PORT = repository.start();
        // The old values are kept so that restore can put them back, or clear them if they were
        // unset.
        savedProperties[0] = System.getProperty("idea.config.path");
        savedProperties[1] = System.getProperty("idea.plugins.path");
        System.setProperty("idea.config.path", temp.newFolder("config").getPath());
        System.setProperty("idea.plugins.path", pluginsFolder.getPath());
        // The base boot comes last, so the server, proxy and folders are in place for the check
        // the plugin makes at start.
        super.startIde();
    }

    @After
    @Override
    public void exitIde() throws Exception {
        Messages.setTestDialog(TestDialog.DEFAULT);
        // The IDE exits before the server stops and before the proxy and properties are restored,
        // the reverse of setup.
        super.exitIde();
        repository.stop();
        HttpConfigurable proxy = HttpConfigurable.getInstance();
        proxy.USE_HTTP_PROXY = (Boolean) savedProxy[0];
        proxy.PROXY_HOST = (String) savedProxy[1];
        proxy.PROXY_PORT = (Integer) savedProxy[2];
        restore("idea.config.path", savedProperties[0]);
        restore("idea.plugins.path", savedProperties[1]);
    }

    @Test
    public void checkNowListsTheNewerVersionAndTheUpdateIsInstalledAtTheNextStart() throws Exception {
        // The project component doubles as the settings page.
        final Configurable page = project.getComponent(QAPlugComponent.class);
        final String[] listed = new String[1];
        final List<String> recorded = new ArrayList<String>();
        final byte[][] downloaded = new byte[1][];
        // Runs for each dialog shown: it keeps the text listing the offered updates, then invokes
        // the dialog's first action, which here starts the download that is recorded below.
        DialogWrapper.setTestDialogHandler(new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                listed[0] = find(dialog.getContentPane(), JTextArea.class, null).getText();
                ((PluginUpdateNotifierDialog) dialog).createActions()[0].actionPerformed(null);
            }
        });
        // the restart offer: the install is recorded by then; Restart starts the IDE again
        Messages.setTestDialog(new TestDialog() {
            // Reads the startup commands while the restart offer is shown, before the restart
            // carries them out. The second command's second tab-separated field is the downloaded
            // file, read now because the restart deletes it; returning 0 picks Restart.
            public int show(String message) {
                try {
                    for (StartupActionScriptManager.ActionCommand command : StartupActionScriptManager.getActionCommands()) {
                        recorded.add(command.toLine());
                    }
                    downloaded[0] = Files.readAllBytes(new File(recorded.get(1).split("\t")[1]).toPath());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return 0;
            }
        });
        // the page checks when it opens and lists the QAPlug plugins (not the other vendor's)
        final JComponent root = onEdt(page);
        // Rows are name, installed, available and status joined by '|'. The plugin that is not
        // installed has an empty installed cell, and the other vendor's plugin has no row.
        assertEquals(Arrays.asList("QAPlug|1.0|9.9|Update available", "QAPlug - PMD||2.1|Not installed"),
                awaitPluginRows(root));
        // The Check now dialog is answered by the handler above inside this click, so listed is
        // set when the click returns.
        click(root, "Check now");
        assertTrue(listed[0], listed[0].contains("QAPlug 9.9") && listed[0].contains("QAPlug - PMD 2.1"));
        assertFalse(listed[0], listed[0].contains("QAPlug foreign"));

        // Lets work that the install queued on the Swing thread run before the recorded commands
        // are read.
        flushEdt();
        assertEquals(3, recorded.size());
        // Three commands. The second unpacks the downloaded file into the plugins folder, and the
        // third deletes that same file, so the unpack must come first.
        assertTrue(recorded.get(1), recorded.get(1).startsWith("unzip\t") && recorded.get(1).endsWith("\t" + pluginsFolder.getPath()));
        assertEquals("delete\t" + recorded.get(1).split("\t")[1], recorded.get(2));
        // The downloaded bytes must equal the repository's archive byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(repositoryFolder, "QAPlug.zip").toPath()), downloaded[0]));
        assertEquals("Restart Required: The plugins have been downloaded and will be installed when the IDE restarts. Restart now?",
                Messages.getShownMessages().get(Messages.getShownMessages().size() - 1));
        // the next start unpacked the archive into the plugins folder and deleted the download
        assertEquals("9.9", new String(Files.readAllBytes(new File(pluginsFolder, "QAPlug/lib/README.txt").toPath()),
                StandardCharsets.UTF_8));
        // By now the Restart answer has started the IDE again, which ran the commands and left
        // none.
        assertFalse(new File(recorded.get(1).split("\t")[1]).exists());
        assertTrue(StartupActionScriptManager.getActionCommands().isEmpty());
    }

    @Test
    public void statusBarShowsOutOfDateOrUpToDateAndOpensTheDialog() throws Exception {
        // a disabled plugin is checked unless the setting ignores it
        final PluginUpdateNotifierBackgroundComponent background = PluginUpdateNotifierBackgroundComponent.getInstance();
        // Listing the plugin's id in the redirected config folder disables it. With
        // IGNORE_DISABLED_PLUGINS still false it is compared anyway: installed 1.0 against 9.9, so
        // the label shows the out-of-date icon.
        Files.write(new File(System.getProperty("idea.config.path"), "disabled_plugins.txt").toPath(), "QAPlug".getBytes(StandardCharsets.UTF_8));
        background.queryPluginRepositoryManager();
        // Runs what the check queued on the Swing thread before the label's icon is read.
        flushEdt();
        // The plugin's label is taken as the status bar's first custom indication component.
        final JLabel label = (JLabel) WindowManager.getInstance().getStatusBar(project).getCustomIndicationComponents()[0];
        assertSame(IconLoader.getIcon("/nodes/pluginobsolete.png"), label.getIcon());

        final List<String> opened = new ArrayList<String>();
        // This handler only records each dialog's title and text and presses nothing, so clicks on
        // the label can be inspected one by one.
        DialogWrapper.setTestDialogHandler(new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                opened.add(dialog.getTitle() + ": " + find(dialog.getContentPane(), JTextArea.class, null).getText());
            }
        });
        clickLabel(label);
        assertTrue(opened.toString(), opened.get(0).startsWith("QAPlug Plugin Updates: "));

        // Ignoring disabled plugins leaves nothing to update, so the icon turns plain. Next, with
        // the repository at 1.0, it stays plain when the plugin is checked again.
        background.IGNORE_DISABLED_PLUGINS = true;
        background.queryPluginRepositoryManager();
        flushEdt();
        assertSame(IconLoader.getIcon("/nodes/plugin.png"), label.getIcon());
        background.IGNORE_DISABLED_PLUGINS = false;
        descriptor("QAPlug", "QAPlug", "1.0", "PellaRex");
        background.queryPluginRepositoryManager();
        flushEdt();
        assertSame(IconLoader.getIcon("/nodes/plugin.png"), label.getIcon());

        // a failed check is shown as such and retried in two hours; the next one reads the repository afresh
        long lastCheck = background.LAST_EXECUTION;
        long before = System.currentTimeMillis();
        // With the server down, the connection through the proxy fails and the update state
        // carries the exception.
        repository.stop();
        background.queryPluginRepositoryManager();
        flushEdt();
        assertTrue(background.getUpdateState().getException() != null);
        assertTrue(label.getIcon() != null && label.getIcon() != IconLoader.getIcon("/nodes/plugin.png"));
        clickLabel(label);
        assertTrue(opened.get(1), opened.get(1).contains("Unable to retrieve information from the plugin repository."));
        assertEquals(lastCheck, background.LAST_EXECUTION);
        // 7200000 ms is two hours from just before the failed check, with the 10 s slack of
        // assertInRange.
        assertInRange(before + 7200000L, background.NEXT_EXECUTION);
        descriptor("QAPlug-FindBugs", "QAPlug - FindBugs", "1.5", "PellaRex");
        descriptor("QAPlug", "QAPlug", "9.9", "PellaRex");
        // A stopped server is not restarted; a new one is started and its port goes into the proxy
        // setting.
        repository = new PluginRepositoryServer(repositoryFolder, 0);
        HttpConfigurable.getInstance().PROXY_PORT = repository.start();
        // The repository now also lists a newer plugin and the 9.9 entry again, and the dialog
        // shows what this fresh check found.
        background.queryPluginRepositoryManager();
        clickLabel(label);
        assertTrue(opened.get(2), opened.get(2).contains("QAPlug - FindBugs 1.5"));
        // the disabled plugin is installed: offered once, as an update, and nowhere when ignored
        assertEquals(opened.get(2), opened.get(2).indexOf("QAPlug 9.9"), opened.get(2).lastIndexOf("QAPlug 9.9"));
        background.IGNORE_DISABLED_PLUGINS = true;
        background.queryPluginRepositoryManager();
        clickLabel(label);
        assertFalse(opened.get(3), opened.get(3).contains("QAPlug 9.9"));
    }

    private static void clickLabel(final JLabel label) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A single click (count 1) at 2,2 is dispatched on the Swing thread, so the
                // label's mouse listener and any dialog it opens run before this returns.
                label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
            }
        });
    }

    @Test
    public void suppressionCommentsEditedOnThePageAreKeptAndSkipLinesInTheAnalysis() throws Exception {
        final Configurable page = project.getComponent(QAPlugComponent.class);
        final List<String> checks = new ArrayList<String>();
        final JComponent root = onEdt(page);
        awaitPluginRows(root);
        // tables() walks in component order, so the plugin table comes first and the suppression
        // comment table second.
        final JTable table = tables(root).get(1);

        // add: a leading space, then a same-line comment; a duplicate, then a second one
        dialogTyping(checks, true, " NOCHECK", "NOCHECK");
        click(root, "Add...");
        // The second entry's first text repeats the existing one, so OK stays off until a new text
        // is typed.
        dialogTyping(checks, false, "NOCHECK", "SKIP");
        click(root, "Add...");
        // edit the second: its own text is no duplicate, the first's is
        table.getSelectionModel().setSelectionInterval(1, 1);
        // Editing the selected second row: its own text keeps OK on, the first row's text turns it
        // off, and the last text is kept.
        dialogTyping(checks, false, "SKIP", "NOCHECK", "SKIPPED");
        click(root, "Edit...");
        assertEquals(Arrays.asList("NOCHECK|true", "SKIPPED|false"), rows(table));
        // Each dialog first records its title with its initial OK state (off for new, on for
        // edit), then each typed text with the state after it.
        assertEquals(Arrays.asList("New Suppression Comment: false", " NOCHECK: false", "NOCHECK: true",
                "New Suppression Comment: false", "NOCHECK: false", "SKIP: true",
                "Edit Suppression Comment: true", "SKIP: true", "NOCHECK: false", "SKIPPED: true"), checks);
        // Remove drops the row still selected from the edit, the second one.
        click(root, "Remove");
        assertEquals(Collections.singletonList("NOCHECK|true"), rows(table));

        assertTrue(page.isModified());
        page.apply();
        assertFalse(page.isModified());
        assertEquals(Collections.singletonList(new SuppressionComment("NOCHECK", true)),
                SuppressionsComponent.getInstance(project).getSuppComments());

        // kept in the project: the IDE starts again and the next analysis skips the marked line
        Host.restart();
        Project reopened = Host.getProject();
        assertEquals(Collections.singletonList(new SuppressionComment("NOCHECK", true)),
                SuppressionsComponent.getInstance(reopened).getSuppComments());
        // The root profile is set up again on the restarted IDE, now with magic numbers at major
        // level.
        rootProfile(HighlightInfoType.MAJOR_HDL, "MagicNumber");
        List<ProblemDescriptor> problems = InspectionManager.getInstance(reopened).inspect(PsiManager.getInstance(reopened)
                .findFile(writeFile("src/main/java/demo/Marked.java", "package demo;\n\npublic class Marked {\n"
                        + "    int a = 4711; // NOCHECK\n    int b = 4712;\n}\n")));
        assertEquals(1, problems.size());
        assertEquals(5, problems.get(0).getLineNumber());
    }

    @Test
    public void backgroundThreadKeepsTheIntervalWakesOnApplyAndStopsOnDispose() throws Exception {
        final PluginUpdateNotifierBackgroundComponent background = PluginUpdateNotifierBackgroundComponent.getInstance();
        final AtomicInteger queries = new AtomicInteger();
        final Thread[] worker = new Thread[1];
        // The listener records the thread it is called on, taken below as the background thread,
        // and counts the checks.
        background.addUpdateListener(new PluginUpdateNotifierBackgroundComponent.IPluginUpdateListener() {
            public void pluginsUpdated(PluginUpdateNotifierBackgroundComponent.UpdateState state) {
                worker[0] = Thread.currentThread();
                queries.incrementAndGet();
            }
        });
        // the check at start: the next one a day after it
        long deadline = System.currentTimeMillis() + 20000;
        // Waits up to 20 s for the check at start. The extra 300 ms gives time for the next check
        // to be scheduled after the last one is stamped.
        while (background.LAST_EXECUTION == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        // 86400000 ms is one day after the last check.
        assertEquals(background.LAST_EXECUTION + 86400000L, background.NEXT_EXECUTION);

        // opening the page checks once more; applying it reschedules from now by the chosen interval
        final Configurable page = project.getComponent(QAPlugComponent.class);
        int opened = queries.get();
        final JComponent root = onEdt(page);
        awaitCount(queries, opened + 1);
        Thread.sleep(300);
        long before = System.currentTimeMillis();
        // Applying reschedules from now: 604800000 ms is a week, 3600000 ms an hour, each within
        // assertInRange's 10 s slack.
        applyInterval(page, root, PluginUpdateNotifierBackgroundComponent.WEEKLY, true);
        assertInRange(before + 604800000L, background.NEXT_EXECUTION);
        applyInterval(page, root, PluginUpdateNotifierBackgroundComponent.HOURLY, true);
        assertInRange(before + 3600000L, background.NEXT_EXECUTION);

        // not due (hourly, in 30 minutes), or switched off: a wake-up checks nothing
        int count = queries.get();
        // Set 1800000 ms, half an hour, ahead with hourly on, so the wake-up finds nothing due.
        // Then checks are switched off while NEXT_EXECUTION is 0, so a due check is skipped too.
        background.NEXT_EXECUTION = System.currentTimeMillis() + 1800000L;
        background.applyConfigurationChange();
        Thread.sleep(500);
        applyInterval(page, root, PluginUpdateNotifierBackgroundComponent.HOURLY, false);
        background.NEXT_EXECUTION = 0;
        background.applyConfigurationChange();
        Thread.sleep(500);
        assertEquals(count, queries.get());
        // due and switched on: the wake-up checks at once, and the next check follows the interval
        background.CHECK_UPDATES = true;
        background.applyConfigurationChange();
        awaitCount(queries, count + 1);
        // daily: due on the day of the next check, before its hour
        long later = System.currentTimeMillis() + 60000L;
        // The daily case runs only when the helper's condition holds for a minute from now against
        // now; otherwise the test ends its count checks at one more check.
        if (PluginUpdateNotifierUtil.onSameDayOrBefore(later, System.currentTimeMillis())) {
            background.UPDATE_INTERVAL = PluginUpdateNotifierBackgroundComponent.DAILY;
            background.NEXT_EXECUTION = later;
            background.applyConfigurationChange();
            awaitCount(queries, count + 2);
        }

        // The restart disposes the components, and the background thread must end within 5 s of
        // it.
        Thread thread = worker[0];
        Host.restart();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    // --- helpers

    private void descriptor(String id, String name, String version, String vendor) throws Exception {
        // Writing a descriptor again under the same id replaces it, which is how the tests change
        // the version the repository offers.
        Files.write(new File(repositoryFolder, id + ".xml").toPath(), ("<idea-plugin><id>" + id + "</id><name>" + name
                + "</name><version>" + version + "</version><vendor>" + vendor + "</vendor></idea-plugin>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private static JComponent onEdt(final Configurable page) throws Exception {
        final JComponent[] root = new JComponent[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // reset after createComponent fills the fields from the saved settings; on this
                // page it also starts a check.
                root[0] = page.createComponent();
                page.reset();
            }
        });
        return root[0];
    }

    private static void applyInterval(final Configurable page, final JComponent root, final String interval,
                                      final boolean check) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The interval is chosen in the first combo box and checking is toggled by the
                // check box's label, both before apply, so one apply takes both.
                find(root, JComboBox.class, null).setSelectedItem(interval);
                find(root, JCheckBox.class, "Check for plugin updates").setSelected(check);
                try {
                    page.apply();
                } catch (Exception e) {
                    // The checked exception from apply is rethrown unchecked so it leaves
                    // invokeAndWait and fails the test.
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** The plugin table's rows, once the check started by opening the page has filled it (or after 20 s). */
    private static List<String> awaitPluginRows(JComponent root) throws Exception {
        JTable table = tables(root).get(0);
        long deadline = System.currentTimeMillis() + 20000;
        // Two rows means the check started by opening the page has filled the table. flushEdt each
        // round lets Swing-thread work run before the count is read; after 20 s the rows as they
        // are go back to the caller.
        while (System.currentTimeMillis() < deadline && table.getRowCount() < 2) {
            Thread.sleep(50);
            flushEdt();
        }
        return rows(table);
    }

    private static void assertInRange(long expected, long actual) {
        // Accepts actual from expected to 10 s after it, room for the work between taking the time
        // and the rescheduling.
        assertTrue(actual + " not about " + expected, actual >= expected && actual <= expected + 10000);
    }

    private static void awaitCount(AtomicInteger count, int expected) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (count.get() < expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // Waits up to 20 s, then asserts the exact count, so a surplus check fails as well as a
        // missing one.
        assertEquals(expected, count.get());
    }

    /**
     * The next suppression comment dialog records its title and OK state, then each text typed with
     * its OK state; the last text is taken with OK.
     */
    private static void dialogTyping(final List<String> checks, final boolean sameLine, final String... texts) {
        // The OK answer closes the dialog as OK once the handler returns, so the last text typed
        // and the same-line choice are taken.
        DialogWrapper.setTestAnswer(DialogWrapper.OK_EXIT_CODE);
        DialogWrapper.setTestDialogHandler(new Consumer<DialogWrapper>() {
            public void accept(DialogWrapper dialog) {
                NewSuppressionCommentDialog commentDialog = (NewSuppressionCommentDialog) dialog;
                checks.add(dialog.getTitle() + ": " + dialog.isOKActionEnabled());
                JTextField field = (JTextField) commentDialog.getPreferredFocusedComponent();
                for (String text : texts) {
                    field.setText(text);
                    // setText fires no key events, so each key listener is called by hand with a
                    // key release, the event on which the dialog's OK state is read back.
                    for (KeyListener listener : field.getKeyListeners()) {
                        listener.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
                    }
                    checks.add(text + ": " + dialog.isOKActionEnabled());
                }
                // The first check box next to the text field sets whether the comment works on the
                // same line.
                find(field.getParent(), JCheckBox.class, null).setSelected(sameLine);
            }
        });
    }

    private static void click(final JComponent root, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                find(root, AbstractButton.class, text).doClick();
            }
        });
    }

    private static List<String> rows(JTable table) {
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            StringBuilder text = new StringBuilder();
            for (int column = 0; column < table.getColumnCount(); column++) {
                // Cells are joined by '|' with none before the first; an empty string shows as
                // nothing between bars.
                text.append(column == 0 ? "" : "|").append(table.getValueAt(row, column));
            }
            rows.add(text.toString());
        }
        return rows;
    }

    private static List<JTable> tables(Container container) {
        List<JTable> tables = new ArrayList<JTable>();
        // Depth first in component order; a JTable's own children are not searched.
        for (Component child : container.getComponents()) {
            if (child instanceof JTable) {
                tables.add((JTable) child);
            } else if (child instanceof Container) {
                tables.addAll(tables((Container) child));
            }
        }
        return tables;
    }

    /** The first component of the type (with the text, for buttons) in the container's tree. */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component child : container.getComponents()) {
            // A text is compared only by casting to AbstractButton, so it must be null unless the
            // type is a button type.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
