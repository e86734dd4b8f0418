// Stand-in for the IntelliJ IDEA host (not the real platform): file actions recorded now (<config>/startup-actions.txt) and done at the next start.
package com.intellij.ide.startup;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.io.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class StartupActionScriptManager {

    private static final Logger LOG = Logger.getInstance(StartupActionScriptManager.class);

    private StartupActionScriptManager() {
    }

    /** One recorded action: a line "kind\tpath[\tpath]". */
    public interface ActionCommand {

        void execute() throws IOException;

        String toLine();
    }

    /** Copies a file. */
    public static class CopyCommand implements ActionCommand {
        private final File source;
        private final File destination;

        public CopyCommand(File source, File destination) {
            this.source = source;
            this.destination = destination;
        }

        public void execute() throws IOException {
            FileUtil.copy(source, destination);
        }

        public String toLine() {
            return "copy\t" + source.getAbsolutePath() + "\t" + destination.getAbsolutePath();
        }
    }

    /** Extracts a zip archive into a folder. */
    public static class UnzipCommand implements ActionCommand {
        private final File source;
        private final File destination;

        public UnzipCommand(File source, File destination) {
            this.source = source;
            this.destination = destination;
        }

        public void execute() throws IOException {
            destination.mkdirs();
            ZipUtil.extract(source, destination);
        }

        public String toLine() {
            return "unzip\t" + source.getAbsolutePath() + "\t" + destination.getAbsolutePath();
        }
    }

    /**
     * Deletes a file or folder. Only paths inside the plugins folder, or files right in the temp folder
     * (downloaded archives), are deleted: plugins the stand-in loaded from its class path (e.g. a
     * build folder) are left alone.
     */
    public static class DeleteCommand implements ActionCommand {
        private final File source;

        public DeleteCommand(File source) {
            this.source = source;
        }

        public void execute() throws IOException {
            // The platform's own DeleteCommand deletes whatever path it was given; this stub
            // deletes only paths under the plugins folder or files directly in the temp folder,
            // and for anything else it just logs and returns without error.
            if (!isInside(source, PathManager.getPluginsPath()) && !isTempFile(source)) {
                LOG.info("Not deleting " + source + ": not in the plugins folder nor a temp file");
                return;
            }
            if (source.exists() && !FileUtil.delete(source)) {
                throw new IOException("Cannot delete " + source);
            }
        }

        public String toLine() {
            return "delete\t" + source.getAbsolutePath();
        }
    }

    private static boolean isInside(File file, String folder) throws IOException {
        return folder != null && file.getCanonicalFile().toPath().startsWith(new File(folder).getCanonicalFile().toPath());
    }

    private static boolean isTempFile(File file) throws IOException {
        File parent = file.getCanonicalFile().getParentFile();
        return !file.isDirectory() && parent != null
                && parent.equals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile());
    }

    private static File scriptFile() {
        return new File(PathManager.getConfigPath(), "startup-actions.txt");
    }

    /** Appends the command to the script run at the next start. */
    public static synchronized void addActionCommand(ActionCommand command) throws IOException {
        File file = scriptFile();
        file.getParentFile().mkdirs();
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        try {
            writer.write(command.toLine());
            writer.write("\n");
        } finally {
            writer.close();
        }
    }

    /** The recorded commands, in order. */
    public static synchronized List<ActionCommand> getActionCommands() throws IOException {
        List<ActionCommand> commands = new ArrayList<ActionCommand>();
        File file = scriptFile();
        if (!file.isFile()) {
            return commands;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                if (parts[0].equals("delete") && parts.length == 2) {
                    commands.add(new DeleteCommand(new File(parts[1])));
                } else if (parts[0].equals("copy") && parts.length == 3) {
                    commands.add(new CopyCommand(new File(parts[1]), new File(parts[2])));
                } else if (parts[0].equals("unzip") && parts.length == 3) {
                    commands.add(new UnzipCommand(new File(parts[1]), new File(parts[2])));
                } else if (line.trim().length() > 0) {
                    LOG.warn("Unknown startup action: " + line);
                }
            }
        } finally {
            reader.close();
        }
        return commands;
    }

    /** Runs the recorded commands in order (a failing one is logged) and empties the script. */
    public static synchronized void executeActionScript() throws IOException {
        List<ActionCommand> commands = getActionCommands();
        for (ActionCommand command : commands) {
            try {
                command.execute();
            } catch (IOException e) {
                LOG.warn("Startup action failed: " + command.toLine(), e);
            }
        }
        scriptFile().delete();
    }
}
