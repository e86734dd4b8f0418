// Stand-in for the IntelliJ IDEA host (not the real platform): the Settings dialog, a tree of the project's settings pages with OK, Apply and Cancel.
package com.intellij.idea;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableGroup;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.Splitter;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The pages are the project settings group from Host.getProjectConfigurables: each Configurable,
 * with the pages of a ConfigurableGroup below it. A page's component is made (and reset) when it is
 * first selected; OK and Apply apply every made page that is modified (a ConfigurationException is
 * shown and the page selected); at the end every made page disposes its UI resources.
 */
public class SettingsDialog extends DialogWrapper {
    private final Project project;
    private final List<Configurable> pages = new ArrayList<Configurable>();
    private final Map<Configurable, JComponent> created = new LinkedHashMap<Configurable, JComponent>();
    private final JPanel pagePanel = new JPanel(new BorderLayout());
    private final JLabel pageTitle = new JLabel();
    private final JTree tree;

    public SettingsDialog(Project project) {
        super(project, true);
        this.project = project;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Project Settings");
        for (Configurable configurable : Host.getProjectConfigurables(project)) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(configurable);
            pages.add(configurable);
            if (configurable instanceof ConfigurableGroup) {
                for (Configurable child : ((ConfigurableGroup) configurable).getConfigurables()) {
                    node.add(new DefaultMutableTreeNode(child));
                    pages.add(child);
                }
            }
            root.add(node);
        }
        tree = new JTree(new DefaultTreeModel(root));
        tree.setRootVisible(true);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                Object page = ((DefaultMutableTreeNode) value).getUserObject();
                if (page instanceof Configurable) {
                    setText(((Configurable) page).getDisplayName());
                }
                return this;
            }
        });
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath path = e.getNewLeadSelectionPath();
                Object page = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                if (page instanceof Configurable) {
                    showPage((Configurable) page);
                }
            }
        });
        TreeUtil.expandAll(tree);
        setTitle("Settings");
        init();
        if (!pages.isEmpty()) {
            selectPage(pages.get(0));
        }
    }

    /** Opens the main window's Settings dialog for the project. */
    public static void show(Project project) {
        new SettingsDialog(project).show();
    }

    public void show() {
        try {
            super.show();
        } finally {
            for (Configurable page : created.keySet()) {
                page.disposeUIResources();
            }
            created.clear();
        }
    }

    /** Selects the page in the tree and shows it. */
    public void selectPage(Configurable page) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        java.util.Enumeration<?> nodes = root.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() == page) {
                TreeUtil.selectNode(tree, node);
                showPage(page);
                return;
            }
        }
    }

    private void showPage(Configurable page) {
        JComponent component = created.get(page);
        if (component == null) {
            component = page.createComponent();
            if (component == null) {
                component = new JPanel();
            }
            page.reset();
            created.put(page, component);
        }
        pagePanel.removeAll();
        pageTitle.setText(page.getDisplayName());
        pagePanel.add(pageTitle, BorderLayout.NORTH);
        pagePanel.add(component, BorderLayout.CENTER);
        pagePanel.revalidate();
        pagePanel.repaint();
    }

    protected JComponent createCenterPanel() {
        pageTitle.setFont(pageTitle.getFont().deriveFont(java.awt.Font.BOLD, pageTitle.getFont().getSize2D() + 2f));
        pageTitle.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
        Splitter splitter = new Splitter(false, 0.25f);
        JScrollPane treeScroll = new JScrollPane(tree);
        treeScroll.setPreferredSize(new Dimension(220, 500));
        splitter.setFirstComponent(treeScroll);
        pagePanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 4));
        pagePanel.setPreferredSize(new Dimension(700, 500));
        splitter.setSecondComponent(pagePanel);
        return splitter;
    }

    protected Action[] createActions() {
        // Apply stays enabled whether or not a page is modified, unlike the IDE's Settings dialog,
        // which enables Apply only when there are changes to apply.
        return new Action[]{getOKAction(), getCancelAction(), new AbstractAction("Apply") {
            public void actionPerformed(ActionEvent e) {
                applyModifiedPages();
            }
        }};
    }

    protected void doOKAction() {
        if (applyModifiedPages()) {
            super.doOKAction();
        }
    }

    /** Applies every made page that is modified; false (after showing the error) when one cannot be applied. */
    private boolean applyModifiedPages() {
        for (Configurable page : new ArrayList<Configurable>(created.keySet())) {
            if (page.isModified()) {
                try {
                    page.apply();
                } catch (ConfigurationException e) {
                    selectPage(page);
                    Messages.showErrorDialog(project, e.getMessage(), e.getTitle());
                    return false;
                }
            }
        }
        return true;
    }
}
