// Stand-in for the IntelliJ IDEA host (not the real platform): base of table cell editors (listener bookkeeping from Swing's AbstractCellEditor).
package com.intellij.util.ui;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

public abstract class AbstractTableCellEditor extends AbstractCellEditor implements TableCellEditor {
}
