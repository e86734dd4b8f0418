/*
 * Shows a dialog where the user types a suppression comment and ticks whether it goes on the same
 * line. The constructor builds the widgets in initGUI, fills in the starting text and checkbox,
 * picks the title and copies the existing comments. It calls init() last, and init() asks
 * createCenterPanel for the panel that initGUI built. While the user types, a key listener checks
 * the text against the copied list and turns OK on or off. Callers read the result through
 * getSuppComment and isCheckedSameLine.
 */
package com.pellarex.qaplug.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.pellarex.qaplug.SuppressionComment;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NewSuppressionCommentDialog extends DialogWrapper {
    private JCheckBox sameLine;
    private JPanel rootComponent;
    private JTextField suppComment;
    /**
     * This list belongs to the dialog and is filled only by setSuppComments. The key listener
     * reads it on every key release, so it must not be null.
     */
    private List<SuppressionComment> suppComments = new ArrayList<SuppressionComment>();

    /**
     * Returns the panel made by initGUI. The constructor runs initGUI before init(), so the panel
     * already exists when the dialog content is built.
     */
    protected JComponent createCenterPanel() {
        return rootComponent;
    }

    public boolean isCheckedSameLine() {
        return sameLine.isSelected();
    }

    /**
     * A copy of the given list is held afterwards, and the key listener checks the typed text
     * against its entries.
     */
    public void setSuppComments(List<SuppressionComment> suppComments) {
        this.suppComments.clear();
        this.suppComments.addAll(suppComments);
    }

    public String getSuppComment() {
        return suppComment.getText();
    }

    public JComponent getPreferredFocusedComponent() {
        return suppComment;
    }

    private void initGUI() {

        final JPanel panel1 = new JPanel();
        rootComponent = panel1;
        // The grid is three by three. The label sits at row 0, column 0, and the text field spans
        // columns 1 and 2 of row 0. The checkbox spans all of row 1 with an indent of 1.
        panel1.setLayout(new GridLayoutManager(3, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JTextField commentField = new JTextField();
        suppComment = commentField;
        panel1.add(commentField, new GridConstraints(0, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(200, -1), null));
        final JCheckBox sameLineCheckBox = new JCheckBox();
        sameLine = sameLineCheckBox;
        sameLineCheckBox.setText("");
        panel1.add(sameLineCheckBox, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final JLabel commentLabel = new JLabel();
        // The label text holds no '&', so no mnemonic is set and the text is shown as it is.
        initMnemonics(commentLabel, "Suppression comment");
        panel1.add(commentLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        commentLabel.setLabelFor(commentField);

        suppComment.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                super.keyReleased(e);
                // OK is disabled if the text equals an existing comment with either same-line
                // flag, or if it starts or ends with a space. Empty text is disabled too, because
                // for "" lastIndexOf returns -1, which equals length() - 1. For "a b" the only
                // space is at index 1, which is not 0 and not 2, so OK stays enabled unless the
                // list holds that text.
                if (suppComments.contains(new SuppressionComment(NewSuppressionCommentDialog.this.getSuppComment(), true)) ||
                        suppComments.contains(new SuppressionComment(NewSuppressionCommentDialog.this.getSuppComment(), false))
                        ||
                        (NewSuppressionCommentDialog.this.getSuppComment().indexOf(" ") == 0) ||
                        (NewSuppressionCommentDialog.this.getSuppComment().lastIndexOf(" ") == NewSuppressionCommentDialog.this.getSuppComment().length() - 1)) {
                    setOKActionEnabled(false);
                } else {
                    setOKActionEnabled(true);
                }
            }
        });
    }

    /**
     * Removes '&' markers and uses the character after the first marker as the mnemonic. "&&"
     * gives a literal '&', and a lone '&' at the end is dropped. For example, "Save &As" becomes
     * "Save As" with mnemonic 'A' at index 5, because five characters were appended before it.
     */
    private void initMnemonics(JLabel label, final String str) {
        StringBuffer resultText = new StringBuffer();
        boolean hasMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '&') {
                i++;
                if (i == str.length()) {
                    break;
                }
                if (!hasMnemonic && str.charAt(i) != '&') {
                    hasMnemonic = true;
                    mnemonic = str.charAt(i);
                    mnemonicIndex = resultText.length();
                }
            }
            resultText.append(str.charAt(i));
        }
        label.setText(resultText.toString());
        if (hasMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    public NewSuppressionCommentDialog(String suppComment, boolean checkedSameLine, List<SuppressionComment> suppComments, Project project) {
        super(project, true);
        initGUI();

        sameLine.setVisible(true);
        sameLine.setText("Same Line");
        sameLine.setSelected(checkedSameLine);

        this.suppComment.setText(suppComment);
        // This exact text marks a new comment, so OK starts disabled until a key release passes
        // the check. Any other text is an edit, and OK stays enabled until the first key release
        // checks it again.
        if ("new suppression comment".equals(suppComment)) {
            setTitle("New Suppression Comment");
            setOKActionEnabled(false);
        } else {
            setTitle("Edit Suppression Comment");
        }
        setSuppComments(suppComments);
        // Must run last, once rootComponent exists and the fields are filled.
        init();
    }

}
