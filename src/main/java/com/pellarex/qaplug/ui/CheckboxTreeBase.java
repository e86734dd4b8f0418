package com.pellarex.qaplug.ui;

import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.SimpleColoredComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree of CheckedTreeNodes drawn with a check box before each node's text. A click on the box,
 * or Space on the selected rows, toggles a node: a rule (leaf) flips, and a group sets all the
 * leaves below it to the opposite of "all checked". Each leaf whose state changed is reported to
 * onNodeStateChanged. A group's box shows whether all leaves below it are checked.
 */
public class CheckboxTreeBase extends Tree {

    public CheckboxTreeBase(final CheckboxTreeCellRendererBase renderer, CheckedTreeNode root) {
        super(new DefaultTreeModel(root));
        setCellRenderer(renderer);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 1) {
                    return;
                }
                int row = getRowForLocation(e.getX(), e.getY());
                if (row < 0) {
                    return;
                }
                Rectangle bounds = getRowBounds(row);
                if (e.getX() - bounds.x < renderer.getCheckboxWidth()) {
                    Object node = getPathForRow(row).getLastPathComponent();
                    if (node instanceof CheckedTreeNode) {
                        toggle((CheckedTreeNode) node);
                        e.consume();
                    }
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() != KeyEvent.VK_SPACE || e.getModifiersEx() != 0) {
                    return;
                }
                TreePath[] paths = getSelectionPaths();
                if (paths == null) {
                    return;
                }
                for (TreePath path : paths) {
                    if (path.getLastPathComponent() instanceof CheckedTreeNode) {
                        toggle((CheckedTreeNode) path.getLastPathComponent());
                    }
                }
                e.consume();
            }
        });
    }

    /** Called for each leaf whose check state a toggle changed. Nothing by default. */
    protected void onNodeStateChanged(CheckedTreeNode node) {
    }

    private void toggle(CheckedTreeNode node) {
        if (!isEnabled()) {
            return;
        }
        boolean checked = node.isLeaf() ? !node.isChecked() : !allLeavesChecked(node);
        setChecked(node, checked);
        repaint();
    }

    private void setChecked(CheckedTreeNode node, boolean checked) {
        if (node.isLeaf()) {
            if (node.isChecked() != checked) {
                node.setChecked(checked);
                onNodeStateChanged(node);
            }
            return;
        }
        node.setChecked(checked);
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChildAt(i);
            if (child instanceof CheckedTreeNode) {
                setChecked((CheckedTreeNode) child, checked);
            }
        }
    }

    /** Whether every leaf below the node (or the node itself, for a leaf) is checked. */
    static boolean allLeavesChecked(CheckedTreeNode node) {
        if (node.isLeaf()) {
            return node.isChecked();
        }
        boolean any = false;
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChildAt(i);
            if (child instanceof CheckedTreeNode) {
                any = true;
                if (!allLeavesChecked((CheckedTreeNode) child)) {
                    return false;
                }
            }
        }
        return any;
    }

    /**
     * Renderer of a check box tree row: the box, then the text built by customizeCellRenderer
     * into getTextRenderer().
     */
    public abstract static class CheckboxTreeCellRendererBase extends JPanel implements TreeCellRenderer {
        private final JCheckBox checkbox = new JCheckBox();
        private final SimpleColoredComponent textRenderer = new SimpleColoredComponent();

        protected CheckboxTreeCellRendererBase() {
            super(new BorderLayout());
            checkbox.setOpaque(false);
            add(checkbox, BorderLayout.WEST);
            add(textRenderer, BorderLayout.CENTER);
            setOpaque(true);
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            textRenderer.clear();
            if (value instanceof CheckedTreeNode) {
                CheckedTreeNode node = (CheckedTreeNode) value;
                checkbox.setVisible(true);
                checkbox.setSelected(allLeavesChecked(node));
                checkbox.setEnabled(tree.isEnabled());
            } else {
                checkbox.setVisible(false);
            }
            customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
            textRenderer.setForeground(getForeground());
            textRenderer.setBackground(getBackground());
            return this;
        }

        /** Fills getTextRenderer() (and may set this component's colours) for the row's value. */
        public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded,
                                                   boolean leaf, int row, boolean hasFocus);

        public SimpleColoredComponent getTextRenderer() {
            return textRenderer;
        }

        int getCheckboxWidth() {
            return checkbox.getPreferredSize().width;
        }
    }
}
