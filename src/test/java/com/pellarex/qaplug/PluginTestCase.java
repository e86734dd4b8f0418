package com.pellarex.qaplug;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.idea.Host;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.pellarex.qaplug.scanner.AnalysisProfile;
import com.pellarex.qaplug.scanner.AnalysisProfileManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Boots the stand-in IDE in unit-test mode on a fresh project folder, so that the plugin comes up
 * from its plugin.xml as it does for a user; each test ends with the IDE's exit.
 */
public abstract class PluginTestCase {
    static {
        System.setProperty("idea.is.unit.test", "true");
        // the plugin's update check at boot goes to a closed loopback port, never to the real repository
        if (System.getProperty("idea.http.proxy.host") == null) {
            System.setProperty("idea.http.proxy.host", InetAddress.getLoopbackAddress().getHostAddress());
            System.setProperty("idea.http.proxy.port", "1");
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected File folder;
    protected Project project;

    @Before
    public void startIde() throws Exception {
        folder = temp.newFolder("project");
        new File(folder, "src/main/java").mkdirs();
        project = Host.start(folder);
        Messages.clearShownMessages();
    }

    @After
    public void exitIde() throws Exception {
        DialogWrapper.setTestDialogHandler(null);
        DialogWrapper.setTestAnswer(DialogWrapper.CANCEL_EXIT_CODE);
        Host.exit();
    }

    /** An IDE root profile with only the given rules on, at the level (unit-test mode loads and enables none). */
    protected static AnalysisProfile rootProfile(HighlightDisplayLevel level, String... rules) {
        AnalysisProfileManager profiles = AnalysisProfileManager.getInstance();
        AnalysisProfile root = (AnalysisProfile) profiles.createProfile();
        root.initCodingRules();
        for (String rule : rules) {
            root.enableCodingRule(rule, level);
        }
        profiles.addProfile(root);
        profiles.setRootProfile(root.getName());
        return root;
    }

    /** Writes a file under the project folder and returns it. */
    protected VirtualFile writeFile(String path, String text) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
    }

    /** Runs what is queued on the Swing thread so far, and what that queues in turn. */
    protected static void flushEdt() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        }
    }
}
