// Stand-in for the IntelliJ IDEA host (not the real platform): the main window (menus, project tree, editor tabs, tool windows, status bar).
package com.intellij.idea;

import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.IdeActions;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiManager;
import com.intellij.ui.PopupHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The project tree (left) shows the project folder; its selection is the data context of the menus
 * and of its popup (group "ProjectViewPopupMenu"): a file gives VIRTUAL_FILE(_ARRAY), PSI_FILE,
 * PSI_ELEMENT and NAVIGATABLE; a folder gives PSI_ELEMENT as a PsiDirectory; the project folder
 * (the module root) gives MODULE_CONTEXT; several nodes give only VIRTUAL_FILE_ARRAY. Double click
 * or Enter opens a file in an editor tab. Closing the window exits the host.
 */
public class IdeFrame extends JFrame {
    private static final Map<Project, IdeFrame> FRAMES = new HashMap<Project, IdeFrame>();

    private final Project project;
    private final JTree projectTree;
    /** The last component inside the content that had the focus: the main menu's data context. */
    private Component lastFocused;
    private final PropertyChangeListener focusTracker = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getNewValue() instanceof Component && SwingUtilities.isDescendingFrom((Component) e.getNewValue(), getContentPane())) {
                lastFocused = (Component) e.getNewValue();
            }
        }
    };

    private IdeFrame(final Project project) {
        super(project.getName() + " - [" + project.getBasePath() + "]");
        this.project = project;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                Host.exit();
            }
        });

        JPanel root = new JPanel(new BorderLayout());
        DataManager.registerDataProvider(root, new DataProvider() {
            public Object getData(String dataId) {
                return PlatformDataKeys.PROJECT.is(dataId) ? project : null;
            }
        });
        setContentPane(root);
        setJMenuBar(createMenuBar());

        projectTree = createProjectTree();
        Splitter editorsAndToolWindows = new Splitter(true, 0.6f);
        editorsAndToolWindows.setFirstComponent(FileEditorManager.getInstance(project).getComponent());
        editorsAndToolWindows.setSecondComponent(ToolWindowManager.getInstance(project).getComponent());
        Splitter main = new Splitter(false, 0.22f);
        main.setFirstComponent(new JScrollPane(projectTree));
        main.setSecondComponent(editorsAndToolWindows);
        root.add(main, BorderLayout.CENTER);
        root.add(WindowManager.getInstance().getStatusBar(project), BorderLayout.SOUTH);

        setSize(1200, 800);
        setLocationRelativeTo(null);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", focusTracker);
    }

    public void dispose() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", focusTracker);
        super.dispose();
    }

    /** Opens (or brings to front) the project's main window; windows of disposed projects are closed. */
    public static void show(Project project) {
        synchronized (FRAMES) {
            for (Project open : new ArrayList<Project>(FRAMES.keySet())) {
                if (open.isDisposed()) {
                    IdeFrame old = FRAMES.remove(open);
                    WindowManager.getInstance().setFrame(open, null);
                    old.dispose();
                }
            }
            IdeFrame frame = FRAMES.get(project);
            if (frame == null) {
                frame = new IdeFrame(project);
                FRAMES.put(project, frame);
                WindowManager.getInstance().setFrame(project, frame);
            }
            frame.setVisible(true);
            frame.toFront();
        }
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        AnAction mainMenu = ActionManager.getInstance().getAction(IdeActions.GROUP_MAIN_MENU);
        final Supplier<Component> context = new Supplier<Component>() {
            public Component get() {
                Component focused = lastFocused;
                // while a menu is open the root pane has the focus, which lies above the content's data
                return focused != null && SwingUtilities.isDescendingFrom(focused, getContentPane()) ? focused : getContentPane();
            }
        };
        if (mainMenu instanceof ActionGroup) {
            for (AnAction child : ((ActionGroup) mainMenu).getChildren(null)) {
                if (!(child instanceof ActionGroup)) {
                    continue;
                }
                final ActionGroup group = (ActionGroup) child;
                final JMenu menu = new JMenu(group.getTemplatePresentation().getTextWithoutMnemonic());
                char mnemonic = group.getTemplatePresentation().getMnemonic();
                if (mnemonic != 0) {
                    menu.setMnemonic(Character.toUpperCase(mnemonic));
                }
                menu.addMenuListener(new MenuListener() {
                    public void menuSelected(MenuEvent e) {
                        menu.removeAll();
                        ActionManager.getInstance().fillMenu(menu, group, IdeActions.GROUP_MAIN_MENU, context);
                    }

                    public void menuDeselected(MenuEvent e) {
                    }

                    public void menuCanceled(MenuEvent e) {
                    }
                });
                menuBar.add(menu);
            }
        }
        return menuBar;
    }

    private JTree createProjectTree() {
        VirtualFile baseDir = project.getBaseDir();
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(baseDir);
        addChildren(rootNode);
        final JTree tree = new JTree(new DefaultTreeModel(rootNode, true));
        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent event) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                for (int i = 0; i < node.getChildCount(); i++) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                    if (child.getAllowsChildren() && child.getChildCount() == 0) {
                        addChildren(child);
                        ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(child);
                    }
                }
            }

            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        for (int i = 0; i < rootNode.getChildCount(); i++) {
            addChildren((DefaultMutableTreeNode) rootNode.getChildAt(i));
        }
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                Object object = ((DefaultMutableTreeNode) value).getUserObject();
                if (object instanceof VirtualFile) {
                    VirtualFile file = (VirtualFile) object;
                    setText(file.getName());
                    setIcon(iconOf(file));
                }
                return this;
            }
        });
        DataManager.registerDataProvider(tree, new DataProvider() {
            public Object getData(String dataId) {
                return getTreeData(dataId);
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // a right click selects the row under the mouse unless it is already selected
                if (e.isPopupTrigger() || javax.swing.SwingUtilities.isRightMouseButton(e)) {
                    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                    if (path != null && !tree.isPathSelected(path)) {
                        tree.setSelectionPath(path);
                    }
                }
            }

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && javax.swing.SwingUtilities.isLeftMouseButton(e)) {
                    openSelectedFiles();
                }
            }
        });
        tree.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    openSelectedFiles();
                }
            }
        });
        AnAction popupGroup = ActionManager.getInstance().getAction(IdeActions.GROUP_PROJECT_VIEW_POPUP);
        if (popupGroup instanceof ActionGroup) {
            PopupHandler.installPopupHandler(tree, (ActionGroup) popupGroup, "ProjectViewPopup", ActionManager.getInstance());
        }
        return tree;
    }

    /** Adds the folder node's children (folders first, by name; names starting with '.' left out). */
    private static void addChildren(DefaultMutableTreeNode node) {
        Object object = node.getUserObject();
        if (!(object instanceof VirtualFile) || !((VirtualFile) object).isDirectory()) {
            node.setAllowsChildren(false);
            return;
        }
        VirtualFile[] children = ((VirtualFile) object).getChildren();
        List<VirtualFile> sorted = new ArrayList<VirtualFile>(Arrays.asList(children == null ? new VirtualFile[0] : children));
        sorted.sort(new Comparator<VirtualFile>() {
            public int compare(VirtualFile a, VirtualFile b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (VirtualFile child : sorted) {
            // Every name starting with '.' is left out of the tree, unlike the IntelliJ IDEA
            // project view, which hides only the file and folder names on its ignore list and
            // still shows files such as .gitignore.
            if (!child.getName().startsWith(".")) {
                DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child, child.isDirectory());
                node.add(childNode);
            }
        }
    }

    private javax.swing.Icon iconOf(VirtualFile file) {
        if (file.equals(project.getBaseDir())) {
            return AllIcons.Nodes.Project;
        }
        if (file.isDirectory()) {
            ProjectFileIndex index = ProjectRootManager.getInstance(project).getFileIndex();
            if (index.isInTestSourceContent(file)) {
                return AllIcons.Nodes.TestSourceFolder;
            }
            return index.isInSourceContent(file) ? AllIcons.Nodes.SourceFolder : AllIcons.Nodes.Folder;
        }
        return "java".equals(file.getExtension()) ? AllIcons.FileTypes.Java
                : "xml".equals(file.getExtension()) ? AllIcons.FileTypes.Xml : AllIcons.FileTypes.Any_type;
    }

    private List<VirtualFile> selectedFiles() {
        List<VirtualFile> files = new ArrayList<VirtualFile>();
        TreePath[] paths = projectTree.getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                Object object = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                if (object instanceof VirtualFile) {
                    files.add((VirtualFile) object);
                }
            }
        }
        return files;
    }

    private void openSelectedFiles() {
        for (VirtualFile file : selectedFiles()) {
            if (!file.isDirectory()) {
                FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file), true);
            }
        }
    }

    private Object getTreeData(String dataId) {
        List<VirtualFile> files = selectedFiles();
        if (files.isEmpty()) {
            return null;
        }
        if (PlatformDataKeys.VIRTUAL_FILE_ARRAY.is(dataId)) {
            return files.toArray(new VirtualFile[files.size()]);
        }
        if (PlatformDataKeys.NAVIGATABLE_ARRAY.is(dataId)) {
            List<Navigatable> navigatables = new ArrayList<Navigatable>();
            for (VirtualFile file : files) {
                if (!file.isDirectory()) {
                    navigatables.add(new OpenFileDescriptor(project, file));
                }
            }
            return navigatables.isEmpty() ? null : navigatables.toArray(new Navigatable[navigatables.size()]);
        }
        if (files.size() > 1) {
            return null;
        }
        VirtualFile file = files.get(0);
        if (PlatformDataKeys.VIRTUAL_FILE.is(dataId)) {
            return file;
        }
        if (LangDataKeys.MODULE_CONTEXT.is(dataId)) {
            return file.equals(project.getBaseDir()) ? moduleOf(file) : null;
        }
        if (LangDataKeys.MODULE.is(dataId)) {
            return moduleOf(file);
        }
        if (file.isDirectory()) {
            return LangDataKeys.PSI_ELEMENT.is(dataId) ? PsiManager.getInstance(project).findDirectory(file) : null;
        }
        if (LangDataKeys.PSI_FILE.is(dataId) || LangDataKeys.PSI_ELEMENT.is(dataId)) {
            return PsiManager.getInstance(project).findFile(file);
        }
        if (PlatformDataKeys.NAVIGATABLE.is(dataId)) {
            return new OpenFileDescriptor(project, file);
        }
        return null;
    }

    private Module moduleOf(VirtualFile file) {
        Module module = ProjectRootManager.getInstance(project).getFileIndex().getModuleForFile(file);
        if (module == null) {
            Module[] modules = ModuleManager.getInstance(project).getModules();
            module = modules.length > 0 ? modules[0] : null;
        }
        return module;
    }
}
