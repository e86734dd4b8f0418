// Stand-in for the IntelliJ IDEA host (not the real platform): a table model whose rows the Add/Remove/Up/Down buttons edit.
package com.intellij.ui;

public interface RowEditableTableModel {

    void addRow();

    void removeRow(int index);

    void exchangeRows(int oldIndex, int newIndex);
}
