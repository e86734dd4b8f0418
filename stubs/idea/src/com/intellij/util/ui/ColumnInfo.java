// Stand-in for the IntelliJ IDEA host (not the real platform): one column of a ListTableModel (name, value, renderer, editor).
package com.intellij.util.ui;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class ColumnInfo<Item, Aspect> {
    private String name;

    public ColumnInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Aspect valueOf(Item item);

    /** Stores an edited value; columns that are not editable keep the default, which ignores it. */
    public void setValue(Item item, Aspect value) {
    }

    public boolean isCellEditable(Item item) {
        return false;
    }

    /** The renderer for the row, or null for the table's default. */
    public TableCellRenderer getRenderer(Item item) {
        return null;
    }

    /** The editor for the row, or null for the table's default. */
    public TableCellEditor getEditor(Item item) {
        return null;
    }

    public Class getColumnClass() {
        return Object.class;
    }

    public String toString() {
        return name;
    }
}
