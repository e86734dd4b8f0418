// Stand-in for the IntelliJ IDEA host (not the real platform): a combo box with a "..." button next to it.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ComboboxWithBrowseButton extends JPanel {
    private final JComboBox comboBox;
    private final JButton button = new JButton("...");

    public ComboboxWithBrowseButton() {
        this(new JComboBox());
    }

    public ComboboxWithBrowseButton(JComboBox comboBox) {
        super(new BorderLayout(2, 0));
        this.comboBox = comboBox;
        add(comboBox, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public JComboBox getComboBox() {
        return comboBox;
    }

    public JButton getButton() {
        return button;
    }

    /** The listener runs when the browse button is pressed. */
    public void addActionListener(ActionListener listener) {
        button.addActionListener(listener);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        comboBox.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
