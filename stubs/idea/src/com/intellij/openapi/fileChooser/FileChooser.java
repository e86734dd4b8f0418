// Stand-in for the IntelliJ IDEA host (not the real platform): lets the user pick files or folders (JFileChooser).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.WindowManager;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * In unit-test mode (or without a display) no chooser is shown: the files set with setTestAnswer are
 * returned (none when nothing is set).
 */
public class FileChooser {
    private static VirtualFile[] testAnswer = VirtualFile.EMPTY_ARRAY;

    /** The chosen files (empty when cancelled); the chooser starts at toSelect. */
    public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Component parent, Project project, VirtualFile toSelect) {
        Application application = ApplicationManager.getApplication();
        boolean unitTest = application != null ? application.isUnitTestMode() : "true".equals(System.getProperty("idea.is.unit.test"));
        if (unitTest || GraphicsEnvironment.isHeadless()) {
            return testAnswer.clone();
        }
        // A plain Swing JFileChooser is used; IntelliJ shows its own chooser, which also applies
        // the descriptor's file filter and roots.
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(descriptor.getTitle());
        if (descriptor.isChooseFiles() && descriptor.isChooseFolders()) {
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        } else if (descriptor.isChooseFolders()) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        } else {
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        chooser.setMultiSelectionEnabled(descriptor.isChooseMultiple());
        chooser.setFileHidingEnabled(descriptor.isHideIgnored());
        if (descriptor.getDescription() != null) {
            chooser.setToolTipText(descriptor.getDescription());
        }
        if (toSelect != null) {
            File start = new File(toSelect.getPath());
            if (start.isDirectory()) {
                chooser.setCurrentDirectory(start);
            } else {
                chooser.setSelectedFile(start);
            }
        }
        Component owner = parent != null ? parent : project != null ? WindowManager.getInstance().getFrame(project) : null;
        if (chooser.showDialog(owner, "OK") != JFileChooser.APPROVE_OPTION) {
            return VirtualFile.EMPTY_ARRAY;
        }
        File[] chosen = descriptor.isChooseMultiple() ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
        List<VirtualFile> result = new ArrayList<VirtualFile>();
        for (File file : chosen) {
            VirtualFile virtualFile = file == null ? null : LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
            if (virtualFile != null) {
                result.add(virtualFile);
            }
        }
        return result.toArray(new VirtualFile[result.size()]);
    }
}
