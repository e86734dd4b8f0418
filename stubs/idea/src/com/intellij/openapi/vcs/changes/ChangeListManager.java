// Stand-in for the IntelliJ IDEA host (not the real platform): the project folder's uncommitted changes, read from git.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each query runs `git status --porcelain -z` in the project folder; all changes of tracked files
 * (untracked files are not changes) go into one change list, "Default". Outside a git work tree,
 * or without git, there are no changes.
 */
public class ChangeListManager {

    private static final Logger logger = Logger.getInstance(ChangeListManager.class.getName());
    private static final Map<Project, ChangeListManager> INSTANCES = new WeakHashMap<Project, ChangeListManager>();
    private static final String DEFAULT_NAME = "Default";

    private final Project project;

    private ChangeListManager(Project project) {
        this.project = project;
    }

    public static ChangeListManager getInstance(Project project) {
        synchronized (INSTANCES) {
            ChangeListManager manager = INSTANCES.get(project);
            if (manager == null) {
                manager = new ChangeListManager(project);
                INSTANCES.put(project, manager);
            }
            return manager;
        }
    }

    public List<LocalChangeList> getChangeLists() {
        return Collections.singletonList(new LocalChangeList(DEFAULT_NAME, readChanges()));
    }

    public List<LocalChangeList> getChangeListsCopy() {
        return new ArrayList<LocalChangeList>(getChangeLists());
    }

    /** The changed files that still exist. */
    public List<VirtualFile> getAffectedFiles() {
        List<VirtualFile> files = new ArrayList<VirtualFile>();
        for (Change change : readChanges()) {
            VirtualFile file = change.getAfterRevision() == null ? null : change.getAfterRevision().getFile().getVirtualFile();
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    private List<Change> readChanges() {
        List<Change> changes = new ArrayList<Change>();
        String basePath = project.getBasePath();
        if (basePath == null) {
            return changes;
        }
        File folder = new File(basePath);
        String top = run(folder, "git", "rev-parse", "--show-toplevel");
        if (top == null || top.trim().length() == 0) {
            return changes;
        }
        File topFolder = new File(top.trim());
        String status = run(folder, "git", "-c", "core.quotepath=off", "status", "--porcelain", "-z",
                "--untracked-files=no", "--", ".");
        if (status == null) {
            return changes;
        }
        // Entries are "XY path", NUL-terminated; a rename or copy is followed by its original path (skipped).
        String[] entries = status.split("\0");
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            if (entry.length() < 4) {
                continue;
            }
            char index = entry.charAt(0);
            char workTree = entry.charAt(1);
            File file = new File(topFolder, entry.substring(3));
            if (index == 'R' || index == 'C') {
                i++;
            }
            boolean deleted = index == 'D' || workTree == 'D';
            changes.add(new Change(deleted ? null : new ContentRevision(new FilePath(file))));
        }
        return changes;
    }

    /** The command's output, or null when it cannot run or fails. */
    private static String run(File folder, String... command) {
        try {
            Process process = new ProcessBuilder(command).directory(folder)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream input = process.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            return process.waitFor() == 0 ? new String(output.toByteArray(), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            logger.debug("git is not available: " + e.getMessage());
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
