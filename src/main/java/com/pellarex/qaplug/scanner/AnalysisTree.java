/*
 * Swing tree that shows the analysis results under a fixed AnalysisRootNode and turns the user's
 * selection into one rule, a set of files or a set of problems for the actions that work on them.
 * A rebuild replaces every node with a new object, so old TreePaths cannot match the rebuilt
 * nodes. Expanded and selected rows are therefore kept as lists of node texts and looked up again
 * by text afterwards. The selection queries walk down from each selected node and gather into
 * insertion-ordered sets, so something reached from two selected rows is reported once. A private
 * renderer draws the counts, bold text and struck-through resolved nodes.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The results tree. Rebuilding goes removeAllNodes (which remembers the expanded and selected
 * rows by their node texts), then filling the root, sort and restoreExpansionAndSelection.
 */
public class AnalysisTree extends JTree {

    /**
     * Fixed for the tree's life; removeAllNodes only clears its children, so the model keeps the
     * same root object.
     */
    private final AnalysisRootNode root;
    /**
     * Each entry holds the node texts from the root down to one expanded row, e.g. [project name,
     * severity, rule]. removeAllNodes fills it and restoreExpansionAndSelection reads it.
     */
    private final List<List<String>> expandedPaths = new ArrayList<List<String>>();
    /**
     * Same form as expandedPaths, for the selected rows.
     */
    private final List<List<String>> selectedPaths = new ArrayList<List<String>>();

    public AnalysisTree(Project project, AnalysisInfo analysisInfo) {
        root = new AnalysisRootNode(project, analysisInfo);
        setModel(new DefaultTreeModel(root));
        setRootVisible(true);
        setShowsRootHandles(true);
        // Lets the user select several unrelated rows, so each selection getter below has to merge
        // many paths.
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        setCellRenderer(new NodeRenderer());
    }

    public AnalysisRootNode getRoot() {
        return root;
    }

    /**
     * The rule of the selection, when every selected node lies below one and the same rule node;
     * otherwise null.
     */
    public AnalysisProfileEntry getSelectedTool() {
        TreePath[] paths = getSelectionPaths();
        if (paths == null) {
            return null;
        }
        AnalysisProfileEntry tool = null;
        for (TreePath path : paths) {
            AnalysisProfileEntry pathTool = null;
            // Walks from the root down and stops at the first AnalysisNode. A problem row yields
            // the rule it sits under, while a root or severity-group row yields no rule.
            for (Object node : path.getPath()) {
                if (node instanceof AnalysisNode) {
                    pathTool = ((AnalysisNode) node).getTool();
                    break;
                }
            }
            // One rule-less row, or two rows under different rules, gives null. For example,
            // problems selected under rules A and B return null, and under A alone they return A.
            if (pathTool == null || (tool != null && tool != pathTool)) {
                return null;
            }
            tool = pathTool;
        }
        return tool;
    }

    /**
     * The elements (files) of the selected nodes and of every node below them, each once.
     */
    public RefEntity[] getSelectedElements() {
        Set<RefEntity> result = new LinkedHashSet<RefEntity>();
        TreePath[] paths = getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                // Assumes every node in the model is an AnalysisTreeNode; the cast fails for any
                // other node.
                collectElements((AnalysisTreeNode) path.getLastPathComponent(), result);
            }
        }
        return result.toArray(new RefEntity[result.size()]);
    }

    private static void collectElements(AnalysisTreeNode node, Set<RefEntity> result) {
        // A problem row adds the element it belongs to, so selecting only problems still yields
        // their files.
        if (node instanceof RefElementNode) {
            result.add(((RefElementNode) node).getElement());
        } else if (node instanceof ProblemDescriptionNode) {
            result.add(((ProblemDescriptionNode) node).getElement());
        }
        // Recurses into every child whether or not this node matched, so selecting a rule or a
        // package gathers every file under it.
        for (Enumeration children = node.children(); children.hasMoreElements();) {
            collectElements((AnalysisTreeNode) children.nextElement(), result);
        }
    }

    /**
     * The problems of the selected nodes and of every node below them, each once.
     */
    public CommonProblemDescriptor[] getSelectedDescriptors() {
        Set<CommonProblemDescriptor> result = new LinkedHashSet<CommonProblemDescriptor>();
        TreePath[] paths = getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                collectDescriptors((AnalysisTreeNode) path.getLastPathComponent(), result);
            }
        }
        return result.toArray(new CommonProblemDescriptor[result.size()]);
    }

    private static void collectDescriptors(AnalysisTreeNode node, Set<CommonProblemDescriptor> result) {
        if (node instanceof ProblemDescriptionNode) {
            result.add(((ProblemDescriptionNode) node).getDescriptor());
        }
        for (Enumeration children = node.children(); children.hasMoreElements();) {
            collectDescriptors((AnalysisTreeNode) children.nextElement(), result);
        }
    }

    /**
     * Remembers the expanded and selected rows, then empties the root.
     */
    public void removeAllNodes() {
        expandedPaths.clear();
        selectedPaths.clear();
        // Must run before the children are removed, because afterwards the old paths lead nowhere.
        // It can include the root itself, and it may be null when the root is collapsed.
        Enumeration<TreePath> expanded = getExpandedDescendants(new TreePath(root));
        if (expanded != null) {
            while (expanded.hasMoreElements()) {
                expandedPaths.add(toTexts(expanded.nextElement()));
            }
        }
        TreePath[] selection = getSelectionPaths();
        if (selection != null) {
            for (TreePath path : selection) {
                selectedPaths.add(toTexts(path));
            }
        }
        // The reload tells the model's listeners that the rows are gone; without it the tree would
        // still show nodes that are no longer in the model.
        root.removeAllChildren();
        ((DefaultTreeModel) getModel()).reload();
    }

    /**
     * Sorts every level: severity groups from the most severe down, the other nodes by their text.
     */
    public void sort() {
        sortChildren(root);
    }

    private static void sortChildren(DefaultMutableTreeNode node) {
        // The children are copied out first because they are all removed and then added back in
        // sorted order.
        List<AnalysisTreeNode> children = new ArrayList<AnalysisTreeNode>();
        for (Enumeration e = node.children(); e.hasMoreElements();) {
            children.add((AnalysisTreeNode) e.nextElement());
        }
        // Collections.sort is stable, so nodes the comparator ties keep their earlier order.
        Collections.sort(children, NODE_ORDER);
        node.removeAllChildren();
        for (AnalysisTreeNode child : children) {
            node.add(child);
            // Each child is sorted after it is placed, so every level of the subtree ends up
            // ordered.
            sortChildren(child);
        }
    }

    private static final Comparator<AnalysisTreeNode> NODE_ORDER = new Comparator<AnalysisTreeNode>() {
        public int compare(AnalysisTreeNode n1, AnalysisTreeNode n2) {
            if (n1 instanceof AnalysisSeverityGroupNode && n2 instanceof AnalysisSeverityGroupNode) {
                HighlightDisplayLevel l1 = ((AnalysisSeverityGroupNode) n1).getSeverityLevel();
                HighlightDisplayLevel l2 = ((AnalysisSeverityGroupNode) n2).getSeverityLevel();
                return AnalysisProfileManager.getInstance().getOwnSeverityRegistrar().compare(l1.getSeverity(), l2.getSeverity());
            }
            if (n1 instanceof ProblemDescriptionNode && n2 instanceof ProblemDescriptionNode) {
                return lineOf((ProblemDescriptionNode) n1) - lineOf((ProblemDescriptionNode) n2);
            }
            // Every other pair, including mixed node kinds, compares by text ignoring case, e.g.
            // "beta" sorts before "Gamma".
            return n1.toString().compareToIgnoreCase(n2.toString());
        }
    };

    private static int lineOf(ProblemDescriptionNode node) {
        CommonProblemDescriptor descriptor = node.getDescriptor();
        return descriptor instanceof com.intellij.codeInspection.ProblemDescriptor
                ? ((com.intellij.codeInspection.ProblemDescriptor) descriptor).getLineNumber() : -1;
    }

    /**
     * Reloads the model and expands and selects again the rows remembered by removeAllNodes that
     * still exist. With none remembered (the first build) the root is expanded and selected.
     */
    public void restoreExpansionAndSelection() {
        ((DefaultTreeModel) getModel()).reload();
        // Nothing remembered means there was no earlier build, so the root is opened and selected
        // instead.
        if (expandedPaths.isEmpty() && selectedPaths.isEmpty()) {
            expandPath(new TreePath(root));
            setSelectionPath(new TreePath(root));
            return;
        }
        // Remembered rows that no longer exist are skipped, such as a rule whose problems are all
        // filtered out now.
        for (List<String> texts : expandedPaths) {
            TreePath path = findPath(texts);
            if (path != null) {
                expandPath(path);
            }
        }
        List<TreePath> selection = new ArrayList<TreePath>();
        for (List<String> texts : selectedPaths) {
            TreePath path = findPath(texts);
            if (path != null) {
                selection.add(path);
            }
        }
        // The selection is left untouched when none of the remembered rows came back; otherwise
        // the first restored row is scrolled into view.
        if (!selection.isEmpty()) {
            setSelectionPaths(selection.toArray(new TreePath[selection.size()]));
            scrollPathToVisible(selection.get(0));
        }
    }

    /**
     * Uses each node's toString and not the rendered text, so a changed item count does not stop a
     * row from being found again.
     */
    private static List<String> toTexts(TreePath path) {
        List<String> texts = new ArrayList<String>();
        for (Object node : path.getPath()) {
            texts.add(node.toString());
        }
        return texts;
    }

    private TreePath findPath(List<String> texts) {
        // The first text must be the root's, that is the project name; any other path is dropped.
        if (texts.isEmpty() || !texts.get(0).equals(root.toString())) {
            return null;
        }
        TreeNode node = root;
        TreePath path = new TreePath(root);
        for (int i = 1; i < texts.size(); i++) {
            TreeNode next = null;
            for (int c = 0; c < node.getChildCount(); c++) {
                // Takes the first child with that text, so siblings sharing a text all resolve to
                // the first of them.
                if (texts.get(i).equals(node.getChildAt(c).toString())) {
                    next = node.getChildAt(c);
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
            path = path.pathByAddingChild(next);
        }
        return path;
    }

    /**
     * Icon and text of the node, the problem count after branches, bold where the node asks for
     * it, and resolved (excluded) items greyed out and struck through.
     */
    private static class NodeRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            // The superclass sets the default text, colours and selection look, which the code
            // below then overrides.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            // Nodes of other types keep the default rendering.
            if (!(value instanceof AnalysisTreeNode)) {
                return this;
            }
            AnalysisTreeNode node = (AnalysisTreeNode) value;
            String text = node.toString();
            if (!(node instanceof ProblemDescriptionNode)) {
                int count = node.getProblemCount();
                // A branch shows its subtree problem count, e.g. "Foo (1 item)" or "Foo (3
                // items)"; a problem row shows only its own text.
                text = text + " (" + count + (count == 1 ? " item)" : " items)");
            }
            boolean resolved = node.isResolved();
            if (resolved) {
                // Strikethrough needs HTML, so the text is escaped first; otherwise a package text
                // such as <default> would be read as a tag and vanish.
                setText("<html><strike>" + escape(text) + "</strike></html>");
                // Grey is used only when the row is unselected, so a selected resolved row keeps
                // the selection colours.
                if (!selected) {
                    setForeground(Color.GRAY);
                }
            } else {
                setText(text);
            }
            setIcon(node.getIcon(expanded));
            // Falls back to the look-and-feel tree font; when neither exists, the font stays as
            // the superclass set it.
            Font font = tree.getFont() != null ? tree.getFont() : UIManager.getFont("Tree.font");
            if (font != null) {
                // Sets plain as well as bold because one renderer draws every row, so a bold row
                // must not leave the next row bold.
                setFont(node.appearsBold() ? font.deriveFont(Font.BOLD) : font.deriveFont(Font.PLAIN));
            }
            return this;
        }

        private static String escape(String text) {
            // The ampersand is replaced first; replacing it later would turn an inserted &lt; into
            // &amp;lt;.
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }
}
