/*
 * Builds the plugin's Swing settings page, which has three titled sections: update-check settings,
 * a read-only table of plugin versions with a status line, and an editable list of suppression
 * comments. Each section is loaded with setData, checked with isModified and written back with
 * getData. The suppression section works on a local copy, suppComments, so edits reach
 * SuppressionsComponent only through getData. The table model reads that list directly, so each
 * change to the list is followed by the matching fire call. The page uses the project field for
 * the comment dialogs and showTime for date formatting, so setProject and setShowTime should come
 * before the dialogs and setData.
 */
package com.pellarex.qaplug.notifier;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.project.Project;
import com.pellarex.qaplug.SuppressionComment;
import com.pellarex.qaplug.SuppressionsComponent;
import com.pellarex.qaplug.ui.NewSuppressionCommentDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import org.jdom.Element;

/**
 * The plugin's own settings page: the update check settings, the table of QAPlug plugins (installed
 * ones with their versions and the newer ones, then the ones not installed), the Check now button,
 * and the project's suppression comments.
 */
public class QAPlugPluginConfigurationPane {
    /**
     * Starting text of the add dialog, opened with the same-line flag off.
     */
    private static final String NEW_SUPPRESSION_COMMENT = "new suppression comment";

    private final JPanel rootComponent = new JPanel(new BorderLayout());
    private final JCheckBox checkUpdatesBox = new JCheckBox("Check for plugin updates");
    private final JComboBox intervalComboBox;
    private final JCheckBox ignoreDisabledBox = new JCheckBox("Ignore disabled plugins");
    private final JLabel lastCheckLabel = new JLabel();
    private final JLabel nextCheckLabel = new JLabel();
    private final JButton checkNowButton = new JButton("Check now");
    private final JLabel pluginInfoStatusLabel = new JLabel();
    /**
     * Rows are refilled whole by updatePluginInfoTable, and the cell-editable override of false
     * keeps the table read-only.
     */
    private final DefaultTableModel pluginInfoModel = new DefaultTableModel(
            new Object[]{"Plugin", "Installed version", "Available version", "Status"}, 0) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable pluginInfoTable = new JTable(pluginInfoModel);

    /** The comments as edited on the page; written to SuppressionsComponent by getData. */
    private final List<SuppressionComment> suppComments = new ArrayList<SuppressionComment>();
    /**
     * Holds no data of its own and reads suppComments on each call.
     */
    private final SuppressionsTableModel suppressionsModel = new SuppressionsTableModel();
    private final JTable suppressionsTable = new JTable(suppressionsModel);
    private final JButton addButton = new JButton("Add...");
    private final JButton editButton = new JButton("Edit...");
    private final JButton removeButton = new JButton("Remove");

    /**
     * Handed to each comment dialog, and null until setProject is called.
     */
    private Project project;
    private boolean showTime;

    /**
     * The given intervals become the combo's items. setData can only select UPDATE_INTERVAL when
     * it equals one of them, because a non-editable JComboBox ignores an item it does not hold.
     */
    public QAPlugPluginConfigurationPane(String[] intervals) {
        intervalComboBox = new JComboBox(intervals);
        // Keeps the interval combo's enabled state in step with the checkbox when the user toggles
        // it.
        checkUpdatesBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });

        final JPanel updatePanel = new JPanel();
        updatePanel.setLayout(new BoxLayout(updatePanel, BoxLayout.Y_AXIS));
        updatePanel.setBorder(BorderFactory.createTitledBorder("Plugin updates"));
        final JPanel intervalRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        intervalRow.add(checkUpdatesBox);
        intervalRow.add(intervalComboBox);
        updatePanel.add(intervalRow);
        final JPanel ignoreRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        ignoreRow.add(ignoreDisabledBox);
        updatePanel.add(ignoreRow);
        // A one-row GridLayout gives the last-check and next-check labels equal widths.
        final JPanel timesRow = new JPanel(new GridLayout(1, 2, 10, 0));
        timesRow.add(lastCheckLabel);
        timesRow.add(nextCheckLabel);
        final JPanel timesHolder = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        timesHolder.add(timesRow);
        updatePanel.add(timesHolder);

        final JPanel pluginsPanel = new JPanel(new BorderLayout(0, 5));
        pluginsPanel.setBorder(BorderFactory.createTitledBorder("QAPlug plugins"));
        pluginInfoTable.getTableHeader().setReorderingAllowed(false);
        final JScrollPane pluginsScrollPane = new JScrollPane(pluginInfoTable);
        pluginsScrollPane.setPreferredSize(new Dimension(450, 110));
        pluginsPanel.add(pluginsScrollPane, BorderLayout.CENTER);
        final JPanel checkNowRow = new JPanel(new BorderLayout());
        checkNowRow.add(pluginInfoStatusLabel, BorderLayout.CENTER);
        checkNowRow.add(checkNowButton, BorderLayout.EAST);
        pluginsPanel.add(checkNowRow, BorderLayout.SOUTH);

        final JPanel suppressionsPanel = new JPanel(new BorderLayout(5, 0));
        suppressionsPanel.setBorder(BorderFactory.createTitledBorder("Suppression comments"));
        // Single selection means getSelectedRow names the one entry that Edit and Remove act on.
        suppressionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        suppressionsTable.getTableHeader().setReorderingAllowed(false);
        final JScrollPane suppressionsScrollPane = new JScrollPane(suppressionsTable);
        suppressionsScrollPane.setPreferredSize(new Dimension(350, 110));
        suppressionsPanel.add(suppressionsScrollPane, BorderLayout.CENTER);
        final JPanel buttons = new JPanel(new GridLayout(3, 1, 0, 5));
        buttons.add(addButton);
        buttons.add(editButton);
        buttons.add(removeButton);
        final JPanel buttonsHolder = new JPanel(new BorderLayout());
        buttonsHolder.add(buttons, BorderLayout.NORTH);
        suppressionsPanel.add(buttonsHolder, BorderLayout.EAST);
        // Wires the Add, Edit and Remove buttons, the selection listener and double-click editing.
        // Edit and Remove start out disabled because nothing is selected yet.
        initSuppressionButtons();

        final JPanel top = new JPanel(new BorderLayout(0, 5));
        top.add(updatePanel, BorderLayout.NORTH);
        top.add(pluginsPanel, BorderLayout.CENTER);
        rootComponent.add(top, BorderLayout.NORTH);
        rootComponent.add(suppressionsPanel, BorderLayout.CENTER);
        // The checkbox starts unselected, so the interval combo starts disabled.
        updateEnabled();
    }

    public JComponent getRootComponent() {
        return rootComponent;
    }

    public JButton getCheckNowButton() {
        return checkNowButton;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Whether the last and next check are shown with the time of day (hourly checks) or only
     * with the date.
     */
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    // --- update settings

    public void setData(PluginUpdateNotifierBackgroundComponent component) {
        checkUpdatesBox.setSelected(component.CHECK_UPDATES);
        intervalComboBox.setSelectedItem(component.UPDATE_INTERVAL);
        ignoreDisabledBox.setSelected(component.IGNORE_DISABLED_PLUGINS);
        // A LAST_EXECUTION of 0 means no check has run yet. For example, 0 shows "Last check:
        // never", and any other value is formatted by formatTime.
        lastCheckLabel.setText("Last check: " + (component.LAST_EXECUTION == 0 ? "never" : formatTime(component.LAST_EXECUTION)));
        // When checks are off, "off" is shown whatever NEXT_EXECUTION holds.
        nextCheckLabel.setText("Next check: " + (component.CHECK_UPDATES ? formatTime(component.NEXT_EXECUTION) : "off"));
        // JCheckBox.setSelected fires no ActionEvent, so the combo's enabled state is refreshed
        // here by hand.
        updateEnabled();
    }

    /**
     * Only the three editable settings are written, and the check times stay as the component has
     * them.
     */
    public void getData(PluginUpdateNotifierBackgroundComponent component) {
        component.CHECK_UPDATES = checkUpdatesBox.isSelected();
        // Null when the combo has no selection.
        component.UPDATE_INTERVAL = (String)intervalComboBox.getSelectedItem();
        component.IGNORE_DISABLED_PLUGINS = ignoreDisabledBox.isSelected();
    }

    public boolean isModified(PluginUpdateNotifierBackgroundComponent component) {
        // Compares only the fields that getData writes, so a changed check time never marks the
        // page as modified.
        return checkUpdatesBox.isSelected() != component.CHECK_UPDATES
                || ignoreDisabledBox.isSelected() != component.IGNORE_DISABLED_PLUGINS
                || !PluginUpdateNotifierUtil.equals(intervalComboBox.getSelectedItem(), component.UPDATE_INTERVAL);
    }

    private String formatTime(long time) {
        // Builds a new locale-dependent format on each call: a medium date plus a short time when
        // showTime is set, otherwise the medium date alone.
        final DateFormat format = showTime
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.MEDIUM);
        return format.format(new Date(time));
    }

    /**
     * Only the combo depends on the checkbox, and "Ignore disabled plugins" stays enabled.
     */
    private void updateEnabled() {
        intervalComboBox.setEnabled(checkUpdatesBox.isSelected());
    }

    // --- plugin information

    /**
     * Refills the table from the latest update state of the background component.
     */
    public void updatePluginInfoTable() {
        // Clears the old rows first so that repeated calls do not pile up duplicates.
        pluginInfoModel.setRowCount(0);
        final PluginUpdateNotifierBackgroundComponent.UpdateState state =
                PluginUpdateNotifierBackgroundComponent.getInstance().getUpdateState();
        final List<PluginRepositoryManager.PluginRepositoryQueryResult> installed = state.getInstalledPlugins();
        final List<Element> notInstalled = state.getNotInstalledPlugins();
        // A null list means that kind of result is not known yet. An empty list adds no rows but
        // still counts as checked for the status line.
        if (installed != null) {
            for (PluginRepositoryManager.PluginRepositoryQueryResult result : installed) {
                final IdeaPluginDescriptor descriptor = result.getCurrentDescriptor();
                pluginInfoModel.addRow(new Object[]{
                        descriptor.getName(),
                        descriptor.getVersion(),
                        result.isNewVersionAvailable() ? result.getNewVersion() : descriptor.getVersion(),
                        result.isNewVersionAvailable() ? "Update available" : "Up to date"});
            }
        }
        if (notInstalled != null) {
            for (Element plugin : notInstalled) {
                // Rows for plugins that are not installed come from the repository's XML elements,
                // with the installed-version cell left blank.
                pluginInfoModel.addRow(new Object[]{
                        plugin.getChildTextTrim(PluginRepositoryManager.NAME_ELEMENT),
                        "",
                        plugin.getChildTextTrim(PluginRepositoryManager.PLUGIN_VERSION_ELEMENT),
                        "Not installed"});
            }
        }
        // A stored exception takes priority in the status line, while any rows from the lists are
        // still shown above it.
        if (state.getException() != null) {
            pluginInfoStatusLabel.setText("Check failed: " + state.getException().getMessage());
        } else if (installed == null && notInstalled == null) {
            pluginInfoStatusLabel.setText("Not checked yet.");
        } else {
            // A single space rather than empty text keeps the label's height, so the row under the
            // table does not collapse.
            pluginInfoStatusLabel.setText(" ");
        }
    }

    // --- suppression comments

    public void setData(SuppressionsComponent component) {
        // Replaces the local copy with the component's comments, so later edits stay on the page
        // until getData.
        suppComments.clear();
        suppComments.addAll(component.getSuppComments());
        // The whole list was replaced, so the whole table is refreshed, and the buttons are
        // updated for whatever selection is left.
        suppressionsModel.fireTableDataChanged();
        updateSuppressionButtons();
    }

    public void getData(SuppressionsComponent component) {
        // Passes a fresh copy so that later edits on the page do not change the list the component
        // now holds.
        component.setSuppComments(new ArrayList<SuppressionComment>(suppComments));
    }

    public boolean isModified(SuppressionsComponent component) {
        // List.equals compares element by element in order, using SuppressionComment.equals.
        return !suppComments.equals(component.getSuppComments());
    }

    private void initSuppressionButtons() {
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The add dialog is given every current entry, because the new entry has none of
                // its own to leave out.
                final NewSuppressionCommentDialog dialog = new NewSuppressionCommentDialog(
                        NEW_SUPPRESSION_COMMENT, false, new ArrayList<SuppressionComment>(suppComments), project);
                dialog.show();
                if (dialog.isOK()) {
                    // New entries are appended, so the new row index is size - 1. Selecting it
                    // fires the selection listener, which enables Edit and Remove.
                    suppComments.add(new SuppressionComment(dialog.getSuppComment(), dialog.isCheckedSameLine()));
                    final int row = suppComments.size() - 1;
                    suppressionsModel.fireTableRowsInserted(row, row);
                    suppressionsTable.getSelectionModel().setSelectionInterval(row, row);
                }
            }
        });
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editSelected();
            }
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final int row = suppressionsTable.getSelectedRow();
                // A row of -1 means no selection, and the click then only refreshes the buttons.
                if (row >= 0) {
                    suppComments.remove(row);
                    suppressionsModel.fireTableRowsDeleted(row, row);
                    if (!suppComments.isEmpty()) {
                        // Selects the entry that moved into the removed row, or the new last row
                        // when the last one went. For example, removing row 2 of 3 leaves 2 rows,
                        // and min(2, 1) selects row 1.
                        final int next = Math.min(row, suppComments.size() - 1);
                        suppressionsTable.getSelectionModel().setSelectionInterval(next, next);
                    }
                }
                // After the last entry is removed nothing is selected, so this disables Edit and
                // Remove.
                updateSuppressionButtons();
            }
        });
        suppressionsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateSuppressionButtons();
            }
        });
        suppressionsTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click edits the selected row, and editSelected does nothing when no row
                // is selected.
                if (e.getClickCount() == 2) {
                    editSelected();
                }
            }
        });
        updateSuppressionButtons();
    }

    private void editSelected() {
        final int row = suppressionsTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        final SuppressionComment comment = suppComments.get(row);
        // The entry being edited is left out, so keeping its text is not taken for a duplicate.
        final List<SuppressionComment> others = new ArrayList<SuppressionComment>(suppComments);
        // Uses the index overload of remove, so exactly this entry is removed even if another
        // entry is equal to it.
        others.remove(row);
        final NewSuppressionCommentDialog dialog = new NewSuppressionCommentDialog(
                comment.getSuppComment(), comment.isSameLine(), others, project);
        dialog.show();
        if (dialog.isOK()) {
            // The edited entry is replaced by a new object at the same index, so only that row
            // needs repainting.
            suppComments.set(row, new SuppressionComment(dialog.getSuppComment(), dialog.isCheckedSameLine()));
            suppressionsModel.fireTableRowsUpdated(row, row);
        }
    }

    private void updateSuppressionButtons() {
        final boolean selected = suppressionsTable.getSelectedRow() >= 0;
        editButton.setEnabled(selected);
        removeButton.setEnabled(selected);
    }

    /**
     * Row i is suppComments.get(i), which keeps table rows and list indices the same for the
     * button handlers.
     */
    private class SuppressionsTableModel extends AbstractTableModel {
        public int getRowCount() {
            return suppComments.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return column == 0 ? "Comment" : "Same line";
        }

        public Class<?> getColumnClass(int column) {
            // Declaring Boolean makes JTable draw the same-line column as check boxes.
            return column == 0 ? String.class : Boolean.class;
        }

        public Object getValueAt(int row, int column) {
            final SuppressionComment comment = suppComments.get(row);
            return column == 0 ? comment.getSuppComment() : Boolean.valueOf(comment.isSameLine());
        }
    }
}
