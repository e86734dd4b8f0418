/*
 * Asks where to save the analysis results and writes them as an HTML file when OK is pressed. The
 * constructor derives a default path from the project base path and fills the path field in
 * initGUI. A browse button lets the user pick a folder instead. doOKAction calls saveResult and
 * closes the dialog only if writing succeeded. The file holds the fixed HTML opening tags, the
 * AnalysisInfo text and the closing tags, in that order.
 */
package com.pellarex.qaplug.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.FieldPanel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.pellarex.qaplug.QAPlugBundle;
import com.pellarex.qaplug.scanner.AnalysisInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.text.StrBuilder;

public class ResultsExportDialog extends DialogWrapper {
    private JPanel rootPanel;
    private JTextField pathToResultsField;
    private FieldPanel fieldPanel;
    private String defaultResultPath;
    private AnalysisInfo info;

    /**
     * Starts with the separator so it can be appended straight to a folder path. A base of
     * /work/app, for example, gives /work/app/qaplug_result.html.
     */
    private static final String RESULT_FILE_NAME = File.separator + "qaplug_result" + ".html";

    public ResultsExportDialog(AnalysisInfo analysisInfo){
        super(analysisInfo.getProject(), true);
        info = analysisInfo;
        // Must be set before initGUI, which copies it into the path field.
        defaultResultPath = info.getProject().getBasePath() + RESULT_FILE_NAME;
        initGUI();
        setTitle("Export");
        init();
    }

    protected JComponent createCenterPanel() {
        return rootPanel;
    }

    private void initGUI() {
        JPanel content = new JPanel();
        rootPanel = content;
        // Uses a three by three grid. The label sits at row 0, column 0, the path field spans
        // columns 0 and 1 of row 2, and the browse button sits at row 2, column 2.
        content.setLayout(new GridLayoutManager(3, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JTextField pathField = new JTextField();
        pathToResultsField = pathField;
        pathToResultsField.setText(defaultResultPath);
        content.add(pathField, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        JLabel label = new JLabel(QAPlugBundle.message("profile.export.file.location.title"));
        content.add(label, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        label.setLabelFor(pathField);

        JButton browseDirectoryButton = new JButton(QAPlugBundle.message("ellipsis"));
        final ActionListener browseButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The starting folder comes from fieldPanel's text, not from pathToResultsField.
                // chooseDirectory never returns null, so cancelling resets the field to the
                // default path.
                pathToResultsField.setText(FileUtil.toSystemDependentName(chooseDirectory(fieldPanel.getText(), getWindow())));
            }
        };
        browseDirectoryButton.addActionListener(browseButtonListener);
        content.add(browseDirectoryButton, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));

        // This is not added to rootPanel. Its text only gives the browse chooser its starting
        // location.
        fieldPanel = new FieldPanel(null, null, browseButtonListener, null);
        fieldPanel.setText(pathToResultsField.getText());
    }

    @Override
    protected void doOKAction() {
        // Saving runs before super.doOKAction() closes the dialog; a failed save keeps it open.
        if (saveResult()) {
            super.doOKAction();
        }
    }

    /**
     * Returns false only if the file cannot be opened for writing. A failed createNewFile is just
     * printed, and the PrintWriter open decides the outcome.
     */
    private boolean saveResult() {
        File result = new File(pathToResultsField.getText());
        try {
            result.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PrintWriter writer = null;
        try {
            // This creates or truncates the file. If it cannot be opened, the user is told and
            // nothing is written.
            writer = new PrintWriter(result);
        } catch (FileNotFoundException e) {
            Messages.showErrorDialog(e.getMessage(), getTitle());
        }
        if (writer == null) {
            return false;
        }
        writer.println(generateHTMLBeginTags());
        // Writes info through its toString, so the body content depends entirely on AnalysisInfo.
        writer.println(info);
        writer.println(generateHTMLEndTags());
        writer.close();
        return true;
    }

    /**
     * Builds the head section and the opening body tag. Each tag except the description meta is
     * followed by a line break.
     */
    private String generateHTMLBeginTags(){
        StrBuilder builder = new StrBuilder();
        // HTML5 boilerplate
        builder.append("<!doctype html>");
        builder.appendNewLine();
        builder.append("<html lang=\"en\">");
        builder.appendNewLine();
        builder.append("<head>");
        builder.appendNewLine();
        builder.append("<meta charset=\"utf-8\">");
        builder.appendNewLine();
        builder.append("<title>QAPlug scan results</title>");
        builder.appendNewLine();
        builder.append("<meta name=\"description\" content=\"QAPlug scan results\">");
        builder.append("</head>");
        builder.appendNewLine();
        builder.append("<body>");
        builder.appendNewLine();
        return builder.toString();
    }

    private String generateHTMLEndTags(){
        StrBuilder builder = new StrBuilder();
        builder.append("</body>");
        builder.appendNewLine();
        builder.append("</html>");
        return builder.toString();
    }

    private String chooseDirectory(String defaultPath, Component component) {
        String resultPath = defaultResultPath;
        // Only folders can be chosen.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(false, true, false, false, false, false);
        descriptor.setDescription(QAPlugBundle.message("prompt.choose.profile.export.file.path"));
        descriptor.setHideIgnored(false);
        descriptor.setTitle(QAPlugBundle.message("profile.export.file.location.title"));
        VirtualFile virtualFile;
        if (defaultPath != null) {
            File file = new File(defaultPath);
            virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
            if (virtualFile == null && file.getParentFile() != null) {
                virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file.getParentFile());
            }
        } else {
            virtualFile = null;
        }
        VirtualFile[] chooseFiles = FileChooser.chooseFiles(descriptor, component, null, virtualFile);
        // The default path is returned unless a folder was chosen. The fixed file name is then
        // appended to that folder.
        if(chooseFiles.length > 0){
            VirtualFile selectedFile = chooseFiles[0];
            if(selectedFile.isDirectory()){
                resultPath = selectedFile.getPath() + RESULT_FILE_NAME;
            }
        }
        return resultPath;
    }
}
