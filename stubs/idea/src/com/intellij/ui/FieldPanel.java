// Stand-in for the IntelliJ IDEA host (not the real platform): a labelled text field with a "..." browse button.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

public class FieldPanel extends JPanel {
    private final JTextField textField = new JTextField(30);
    private final JButton browseButton = new JButton("...");

    /**
     * The label (if any) goes above the field; the browse button is there when a listener is given;
     * documentListener (if any) runs on every text change. The viewer title is not used here.
     */
    public FieldPanel(String labelText, String viewerDialogTitle, ActionListener browseButtonActionListener,
                      final Runnable documentListener) {
        super(new BorderLayout(4, 2));
        if (labelText != null) {
            JLabel label = new JLabel(labelText);
            label.setLabelFor(textField);
            add(label, BorderLayout.NORTH);
        }
        add(textField, BorderLayout.CENTER);
        if (browseButtonActionListener != null) {
            browseButton.addActionListener(browseButtonActionListener);
            add(browseButton, BorderLayout.EAST);
        }
        if (documentListener != null) {
            textField.getDocument().addDocumentListener(new DocumentAdapter() {
                protected void textChanged(DocumentEvent e) {
                    documentListener.run();
                }
            });
        }
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }
}
