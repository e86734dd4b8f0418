// Stand-in for the IntelliJ IDEA host (not the real platform): a JTable over a ListTableModel using its columns' renderers and editors.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TableView<Item> extends JTable {

    public TableView(ListTableModel<Item> model) {
        super(model);
        setAutoCreateRowSorter(model.isSortable());
    }

    @SuppressWarnings("unchecked")
    public ListTableModel<Item> getListTableModel() {
        return (ListTableModel<Item>) getModel();
    }

    /** Commits the cell being edited, if any. */
    public void stopEditing() {
        if (isEditing() && getCellEditor() != null) {
            getCellEditor().stopCellEditing();
        }
    }

    @SuppressWarnings("unchecked")
    public TableCellRenderer getCellRenderer(int row, int column) {
        ColumnInfo<Item, ?> info = columnInfo(column);
        TableCellRenderer renderer = info == null ? null : info.getRenderer(getListTableModel().getRowValue(convertRowIndexToModel(row)));
        return renderer != null ? renderer : super.getCellRenderer(row, column);
    }

    @SuppressWarnings("unchecked")
    public TableCellEditor getCellEditor(int row, int column) {
        ColumnInfo<Item, ?> info = columnInfo(column);
        TableCellEditor editor = info == null ? null : info.getEditor(getListTableModel().getRowValue(convertRowIndexToModel(row)));
        return editor != null ? editor : super.getCellEditor(row, column);
    }

    private ColumnInfo<Item, ?> columnInfo(int viewColumn) {
        int modelColumn = convertColumnIndexToModel(viewColumn);
        ColumnInfo[] infos = getListTableModel().getColumnInfos();
        return modelColumn >= 0 && modelColumn < infos.length ? infos[modelColumn] : null;
    }
}
