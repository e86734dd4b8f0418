// Stand-in for the IntelliJ IDEA host (not the real platform): a search field with a history that filters as the user types.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;

/**
 * Typing runs onlineFilter() after a short pause; Enter (or choosing a history entry) runs filter()
 * and records the text in the history, which is kept per property name while the host runs.
 */
public abstract class FilterComponent extends JPanel {
    private static final Map<String, List<String>> HISTORIES = new HashMap<String, List<String>>();

    private final String propertyName;
    private final int historySize;
    private final JComboBox<String> combo = new JComboBox<String>();
    private final JTextField editor;
    private final Timer onlineTimer;
    private boolean updating;

    public FilterComponent(String propertyName, int historySize) {
        super(new BorderLayout(4, 0));
        this.propertyName = propertyName;
        this.historySize = historySize;
        combo.setEditable(true);
        editor = (JTextField) combo.getEditor().getEditorComponent();
        for (String entry : history()) {
            combo.addItem(entry);
        }
        combo.setSelectedItem("");
        add(new JLabel("Filter:"), BorderLayout.WEST);
        add(combo, BorderLayout.CENTER);
        onlineTimer = new Timer(300, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onlineFilter();
            }
        });
        onlineTimer.setRepeats(false);
        editor.getDocument().addDocumentListener(new DocumentAdapter() {
            protected void textChanged(DocumentEvent e) {
                if (!updating) {
                    onlineTimer.restart();
                }
            }
        });
        // Enter in the field filters; it does not go on to the dialog's default button as an
        // editable combo box would pass it.
        final javax.swing.Action enterPressed = combo.getActionMap().get("enterPressed");
        combo.getActionMap().put("enterPressed", new javax.swing.AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (combo.isPopupVisible() && enterPressed != null) {
                    enterPressed.actionPerformed(e);
                }
            }
        });
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (updating) {
                    return;
                }
                if ("comboBoxEdited".equals(e.getActionCommand())
                        || ("comboBoxChanged".equals(e.getActionCommand()) && combo.isPopupVisible())) {
                    onlineTimer.stop();
                    addToHistory(getFilter());
                    filter();
                }
            }
        });
    }

    public String getFilter() {
        return editor.getText();
    }

    /** Puts the text in the field (no filtering is triggered by this). */
    public void setFilter(String filter) {
        updating = true;
        try {
            editor.setText(filter == null ? "" : filter);
        } finally {
            updating = false;
        }
    }

    /** Empties the field (no filtering is triggered by this). */
    public void reset() {
        setFilter("");
    }

    /** Puts the text in the field, as when it is chosen from the history. */
    public void setSelectedItem(String filter) {
        setFilter(filter);
    }

    public void selectText() {
        editor.selectAll();
    }

    public boolean requestFocusInWindow() {
        return editor.requestFocusInWindow();
    }

    /** Applies the filter (Enter or a history choice). */
    public abstract void filter();

    /** Runs while typing; by default filter(). */
    protected void onlineFilter() {
        filter();
    }

    /** Stops the pending online filtering. */
    public void dispose() {
        onlineTimer.stop();
    }

    private List<String> history() {
        synchronized (HISTORIES) {
            List<String> list = HISTORIES.get(propertyName);
            if (list == null) {
                list = new ArrayList<String>();
                HISTORIES.put(propertyName, list);
            }
            return list;
        }
    }

    private void addToHistory(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        List<String> list = history();
        synchronized (HISTORIES) {
            list.remove(text);
            list.add(0, text);
            while (list.size() > historySize) {
                list.remove(list.size() - 1);
            }
        }
        updating = true;
        try {
            combo.removeAllItems();
            for (String entry : list) {
                combo.addItem(entry);
            }
            editor.setText(text);
        } finally {
            updating = false;
        }
    }
}
