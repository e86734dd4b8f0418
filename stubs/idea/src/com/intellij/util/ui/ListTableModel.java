// Stand-in for the IntelliJ IDEA host (not the real platform): a table model over a list of items, one ColumnInfo per column.
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ListTableModel<Item> extends AbstractTableModel {
    private ColumnInfo[] columnInfos;
    private List<Item> items;
    private boolean sortable;

    public ListTableModel(ColumnInfo... columnInfos) {
        this(columnInfos, new ArrayList<Item>());
    }

    public ListTableModel(ColumnInfo[] columnInfos, List<Item> items) {
        this.columnInfos = columnInfos;
        this.items = new ArrayList<Item>(items);
    }

    public ColumnInfo[] getColumnInfos() {
        return columnInfos;
    }

    /** The rows (read-only view). */
    public List<Item> getItems() {
        return Collections.unmodifiableList(items);
    }

    public void setItems(List<Item> items) {
        this.items = new ArrayList<Item>(items);
        fireTableDataChanged();
    }

    public Item getRowValue(int row) {
        return items.get(row);
    }

    public int indexOf(Item item) {
        return items.indexOf(item);
    }

    public void removeRow(int index) {
        items.remove(index);
        fireTableRowsDeleted(index, index);
    }

    public boolean isSortable() {
        return sortable;
    }

    /** Whether a TableView made for this model sorts by clicking column headers. */
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public int getRowCount() {
        return items.size();
    }

    public int getColumnCount() {
        return columnInfos.length;
    }

    public String getColumnName(int column) {
        return columnInfos[column].getName();
    }

    public Class<?> getColumnClass(int column) {
        return columnInfos[column].getColumnClass();
    }

    @SuppressWarnings("unchecked")
    public boolean isCellEditable(int row, int column) {
        return columnInfos[column].isCellEditable(items.get(row));
    }

    @SuppressWarnings("unchecked")
    public Object getValueAt(int row, int column) {
        return columnInfos[column].valueOf(items.get(row));
    }

    @SuppressWarnings("unchecked")
    public void setValueAt(Object value, int row, int column) {
        if (row < items.size()) {
            columnInfos[column].setValue(items.get(row), value);
            fireTableCellUpdated(row, column);
        }
    }
}
