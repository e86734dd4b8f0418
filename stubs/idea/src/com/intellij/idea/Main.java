// Stand-in for the IntelliJ IDEA host (not the real platform): starts the stand-in IDE on a project folder.
package com.intellij.idea;

import com.intellij.openapi.project.Project;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.io.File;

public class Main {

    /** args[0]: the project folder (default: the current folder). */
    public static void main(String[] args) {
        File folder = new File(args.length > 0 ? args[0] : ".");
        final Project project = Host.start(folder);
        if (!GraphicsEnvironment.isHeadless()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    IdeFrame.show(project);
                }
            });
        }
    }
}
