// Stand-in for the IntelliJ IDEA host (not the real platform): a settings page for a named object, with an optional name field above its options.
package com.intellij.openapi.ui;

import com.intellij.openapi.options.Configurable;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class NamedConfigurable<T> implements Configurable {
    private final boolean nameEditable;
    private final Runnable updateTree;
    private JTextField nameField;
    private JLabel banner;
    private JPanel wholePanel;
    private JComponent optionsPanel;

    protected NamedConfigurable() {
        this(false, null);
    }

    /** With an editable name, typing in the name field calls setDisplayName and then the updater. */
    protected NamedConfigurable(boolean isNameEditable, Runnable updateTree) {
        this.nameEditable = isNameEditable;
        this.updateTree = updateTree;
    }

    public abstract void setDisplayName(String name);

    public abstract String getBannerSlogan();

    public abstract JComponent createOptionsPanel();

    /** The banner (slogan), the name field when the name is editable, and the options panel. */
    public JComponent createComponent() {
        if (wholePanel == null) {
            wholePanel = new JPanel(new BorderLayout(0, 6));
            JPanel top = new JPanel(new BorderLayout(6, 4));
            banner = new JLabel(getBannerSlogan());
            banner.setFont(banner.getFont().deriveFont(java.awt.Font.BOLD));
            top.add(banner, BorderLayout.NORTH);
            if (nameEditable) {
                nameField = new JTextField(getDisplayName());
                nameField.getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        nameChanged();
                    }

                    public void removeUpdate(DocumentEvent e) {
                        nameChanged();
                    }

                    public void changedUpdate(DocumentEvent e) {
                        nameChanged();
                    }
                });
                top.add(new JLabel("Name:"), BorderLayout.WEST);
                top.add(nameField, BorderLayout.CENTER);
            }
            top.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            wholePanel.add(top, BorderLayout.NORTH);
            optionsPanel = createOptionsPanel();
            if (optionsPanel != null) {
                wholePanel.add(optionsPanel, BorderLayout.CENTER);
            }
        }
        return wholePanel;
    }

    private void nameChanged() {
        setDisplayName(nameField.getText());
        banner.setText(getBannerSlogan());
        if (updateTree != null) {
            updateTree.run();
        }
    }

    /** Shows the name set through setDisplayName from elsewhere (e.g. a rename) in the name field and banner. */
    public void updateName() {
        if (nameField != null && !nameField.getText().equals(getDisplayName())) {
            nameField.setText(getDisplayName());
        }
        if (banner != null) {
            banner.setText(getBannerSlogan());
        }
    }
}
