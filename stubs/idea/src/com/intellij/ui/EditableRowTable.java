// Stand-in for the IntelliJ IDEA host (not the real platform): Add/Remove/Move Up/Move Down buttons for a table.
package com.intellij.ui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class EditableRowTable {

    /**
     * A column of buttons editing the table's rows through the model; Remove, Move Up and Move Down
     * work on the selected row and are enabled only when they can.
     */
    public static JPanel createButtonsTable(final JTable table, final RowEditableTableModel tableModel, boolean addMnemonics) {
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
        final JButton addButton = new JButton("Add");
        final JButton removeButton = new JButton("Remove");
        final JButton upButton = new JButton("Move Up");
        final JButton downButton = new JButton("Move Down");
        if (addMnemonics) {
            addButton.setMnemonic(KeyEvent.VK_A);
            removeButton.setMnemonic(KeyEvent.VK_R);
            upButton.setMnemonic(KeyEvent.VK_U);
            downButton.setMnemonic(KeyEvent.VK_D);
        }
        final Runnable updateButtons = new Runnable() {
            public void run() {
                int row = table.getSelectedRow();
                int count = table.getRowCount();
                removeButton.setEnabled(row >= 0 && row < count);
                upButton.setEnabled(row > 0 && row < count);
                downButton.setEnabled(row >= 0 && row < count - 1);
            }
        };
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopEditing(table);
                tableModel.addRow();
                int last = table.getRowCount() - 1;
                if (last >= 0) {
                    table.getSelectionModel().setSelectionInterval(last, last);
                }
                table.requestFocusInWindow();
            }
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (table.isEditing()) {
                    table.getCellEditor().cancelCellEditing();
                }
                int[] rows = table.getSelectedRows();
                for (int i = rows.length - 1; i >= 0; i--) {
                    tableModel.removeRow(rows[i]);
                }
                if (rows.length > 0) {
                    int select = Math.min(rows[0], table.getRowCount() - 1);
                    if (select >= 0) {
                        table.getSelectionModel().setSelectionInterval(select, select);
                    }
                }
            }
        });
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move(table, tableModel, -1);
            }
        });
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move(table, tableModel, 1);
            }
        });
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons.run();
            }
        });
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                updateButtons.run();
            }
        });
        buttons.add(addButton);
        buttons.add(removeButton);
        buttons.add(upButton);
        buttons.add(downButton);
        updateButtons.run();
        JPanel panel = new JPanel(new java.awt.BorderLayout());
        panel.add(buttons, java.awt.BorderLayout.NORTH);
        return panel;
    }

    private static void move(JTable table, RowEditableTableModel tableModel, int delta) {
        stopEditing(table);
        int row = table.getSelectedRow();
        int target = row + delta;
        if (row < 0 || target < 0 || target >= table.getRowCount()) {
            return;
        }
        tableModel.exchangeRows(row, target);
        table.getSelectionModel().setSelectionInterval(target, target);
    }

    private static void stopEditing(JTable table) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }
}
