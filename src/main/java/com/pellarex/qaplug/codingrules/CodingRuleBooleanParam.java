/*
 * Boolean rule parameter whose settings UI is a true/false drop-down instead of the base text
 * field.
 */
package com.pellarex.qaplug.codingrules;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CodingRuleBooleanParam extends CodingRuleParam<Boolean> {

    private static final Logger LOG =
            Logger.getInstance(CodingRuleBooleanParam.class.getName());

    public CodingRuleBooleanParam(String name) {
        super(name);
    }

    public CodingRuleBooleanParam(String name, Boolean defaultValue) {
        super(name, defaultValue);
    }

    public CodingRuleBooleanParam(boolean required, String name) {
        super(required, name);
    }

    public CodingRuleBooleanParam(boolean required, String name, Boolean defaultValue) {
        super(required, name, defaultValue);
    }

    public JComponent getComponent() {
        JPanel horizontalPanel = new JPanel();
        horizontalPanel.setLayout(new BorderLayout());
        horizontalPanel.add(new JLabel(getName()), BorderLayout.WEST);

        // A null value matches neither option, so a cleared parameter opens with nothing selected.
        final JComboBox comboBox = new JComboBox(new Object[]{true, false});
        comboBox.setSelectedItem(getValue());
        // Each selection writes straight into the parameter value; there is no separate apply
        // step.
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                JComboBox cb = (JComboBox) actionEvent.getSource();
                setValue((Boolean) cb.getSelectedItem());
            }
        });
        horizontalPanel.add(comboBox, BorderLayout.EAST);
        return horizontalPanel;
    }

    public void setStringValue(String value) {
        // Null or empty text clears the value; other text goes through Boolean.valueOf, so "TRUE"
        // gives true and "yes" gives false.
        if ("".equals(value) || value == null) {
            setValue(null);
        } else {
            try {
                setValue(Boolean.valueOf(value));
            } catch (NumberFormatException e) {
                LOG.error(e);
            }
        }
    }

    @Override
    public boolean isValid(String value) {
        // After the base required check, every string passes, since Boolean.valueOf accepts any
        // text.
        boolean superValid = super.isValid(value);
        if (superValid) {
            if (value == null || "".equals(value)) {
                return true;
            }
            try {
                Boolean.valueOf(value);
            } catch (NumberFormatException e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Boolean stringToType(String value) {
        // Unlike setStringValue, empty text gives false rather than null, because parseBoolean
        // reads anything but "true" in any letter case as false.
        return Boolean.parseBoolean(value);
    }
}
