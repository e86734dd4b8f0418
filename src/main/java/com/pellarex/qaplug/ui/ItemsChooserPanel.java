package com.pellarex.qaplug.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A list of elements, each shown as a check box with its text, icon and colour; the checked
 * ("marked") elements are what the panel hands back.
 */
public class ItemsChooserPanel<T> extends JPanel {

    /**
     * How an element is shown: its icon and text colour (null for the defaults).
     */
    public interface ElementProperties {
        Icon getIcon();

        Color getColor();
    }

    private final boolean elementsCanBeMarked;
    private final List<T> elements = new ArrayList<T>();
    private final List<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();
    private final JPanel listPanel = new JPanel();

    /**
     * @param elementsCanBeMarked whether the user may check and uncheck the elements
     */
    public ItemsChooserPanel(boolean elementsCanBeMarked) {
        super(new BorderLayout());
        this.elementsCanBeMarked = elementsCanBeMarked;
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        JPanel holder = new JPanel(new BorderLayout());
        holder.add(listPanel, BorderLayout.NORTH);
        add(new JScrollPane(holder), BorderLayout.CENTER);
    }

    /**
     * Adds an element shown by its toString, checked when marked is true.
     */
    public void addElement(T element, boolean marked, ElementProperties properties) {
        JCheckBox checkBox = new JCheckBox(String.valueOf(element), marked);
        checkBox.setEnabled(elementsCanBeMarked);
        JPanel row = new JPanel(new BorderLayout());
        row.add(checkBox, BorderLayout.WEST);
        if (properties != null) {
            if (properties.getColor() != null) {
                checkBox.setForeground(properties.getColor());
            }
            if (properties.getIcon() != null) {
                row.add(new JLabel(properties.getIcon()), BorderLayout.CENTER);
            }
        }
        elements.add(element);
        checkBoxes.add(checkBox);
        listPanel.add(row);
        listPanel.add(Box.createVerticalStrut(2));
        revalidate();
    }

    /**
     * The checked elements, in the order they were added.
     */
    public List<T> getMarkedElements() {
        List<T> marked = new ArrayList<T>();
        for (int i = 0; i < elements.size(); i++) {
            if (checkBoxes.get(i).isSelected()) {
                marked.add(elements.get(i));
            }
        }
        return marked;
    }
}
