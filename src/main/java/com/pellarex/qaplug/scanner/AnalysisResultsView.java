/*
 * Shows the results of a code analysis run as a tree of findings beside an HTML-style browser pane
 * that describes the selected node. The tree is rebuilt from the profile's coding rules: each rule
 * with reported problems gets a node under an optional severity node and an optional category
 * group node. Tree selection drives the browser and, when enabled, auto-scroll to source.
 * Double-click, Enter and the popup menu also open source, and toolbar actions rerun, close,
 * include, exclude or regroup. The panel also answers IDE data requests for the selection and
 * forwards next/previous occurrence navigation to a navigator built over the tree.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.highlighting.HighlightManager;
import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.ide.CommonActionsManager;
import com.intellij.ide.DataManager;
import com.intellij.ide.OccurenceNavigator;
import com.intellij.ide.OccurenceNavigatorSupport;
import com.intellij.ide.TreeExpander;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.IdeActions;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SmartExpander;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.OpenSourceUtil;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.ArrayUtils;

/**
 * Holds the tree, the browser and the grouping caches for one analysis result. It serves IDE data
 * lookups and occurrence navigation until dispose clears the tree and navigator.
 */
public class AnalysisResultsView extends JPanel implements Disposable, OccurenceNavigator, DataProvider {

    private final Project project;
    /**
     * Set to null by dispose; getData checks for that before touching the selection.
     */
    private AnalysisTree analysisTree;

    private AnalysisProfile profile; // The reference to the actual custom profile if any
    /**
     * Fixed for the life of the view; RerunAction only runs when this scope is still valid.
     */
    private final AnalysisScope scope;

    /**
     * Left side holds the scrollable tree and right side the browser; the divider position is read
     * from and written back to the project UI options.
     */
    private final Splitter splitter;
    private final Browser browser = new Browser(this);

    /**
     * One severity node per highlight level, created lazily only when grouping by severity, and
     * emptied by clearTree before each rebuild.
     */
    private final Map<HighlightDisplayLevel, AnalysisSeverityGroupNode> severityNodes = new HashMap<>();
    /**
     * Per severity level, maps a group name to its group node; replaced with a fresh map at the
     * start of every recreateTree, so nodes never leak from one rebuild into the next.
     */
    private Map<HighlightDisplayLevel, Map<String, AnalysisGroupNode>> groupNodesByLevel = null;

    /**
     * Wraps the tree; nulled by dispose, so every forwarding method below checks for null first.
     */
    private OccurenceNavigator occurenceNavigator;
    private final AnalysisRVContentProvider rvContentProvider;



    /**
     * Passed unchanged to the scanner manager when a rerun is requested.
     */
    private List<ScannerEngine> engines;
    /**
     * Read-and-reset flag: set by RerunAction and cleared by isRerun.
     */
    private boolean rerunRequested = false;

    // Actions
    private AnAction includeAction;
    private AnAction excludeAction;
    /**
     * Created in initNavigationActions and also handed to performAnalysis on rerun.
     */
    private AnAction closeAction;
    // Content
    private Content content;
    // analysis info
    private AnalysisInfo analysisInfo;
    // scanner manager to this view
    private final ScannerManager scannerManager;


    /**
     * Toolbar action that saves all open documents and starts a new analysis with the same scope,
     * profile and engines; the rerun shortcut is bound to the given component.
     */
    private class RerunAction extends AnAction {
        public RerunAction(JComponent comp) {
            super("Rerun", "Rerun", IconLoader.getIcon("/actions/refreshUsages.png"));
            registerCustomShortcutSet(CommonShortcuts.getRerun(), comp);
        }

        public void update(AnActionEvent e) {
            Presentation presentation = e.getPresentation();
            // Disabled once the scope is no longer valid, for example after the files it covered
            // are gone.
            presentation.setEnabled(scope.isValid());
        }

        public void actionPerformed(AnActionEvent e) {
            // The flag is raised before the validity check, so isRerun reports a request even when
            // no analysis was started.
            rerunRequested = true;
            if (scope.isValid()) {
                // Unsaved editor changes are written to disk first so the scanners see the current
                // text.
                FileDocumentManager.getInstance().saveAllDocuments();
                scannerManager.performAnalysis(project, scope, AnalysisResultsView.this.profile, engines, closeAction);
            }
        }
    }

    /**
     * Opens the IDE help topic for the coding rules tool window.
     */
    private static class HelpAction extends AnAction {
        private HelpAction() {
            super("Help", null, IconLoader.getIcon("/actions/help.png"));
        }

        public void actionPerformed(AnActionEvent e) {
            HelpManager.getInstance().invokeHelp("reference.toolWindows.codingRules");
        }
    }

    /**
     * Opens the settings editor, either for the selected rule or for the whole profile, and
     * refreshes this view's profile reference afterwards when the profile is editable.
     */
    private class EditSettingsAction extends AnAction {
        private EditSettingsAction() {
            super("Edit settings", "Edit settings", IconLoader.getIcon("/general/ideOptions.png"));
        }

        public void actionPerformed(AnActionEvent e) {
            //open settings
            AnalysisProjectProfileManager profileManager = AnalysisProjectProfileManager.getInstance(project);

            final AnalysisProfileEntry tool = analysisTree.getSelectedTool();
            // The view's own profile is used when present; otherwise one is derived from the
            // selected elements by computeProfile.
            AnalysisProfile edited = profile;
            final boolean isProfileDefined = isProfileDefined();
            if (edited == null) {
                edited = computeProfile(profileManager);
            }

            // With exactly one rule selected that has a registered highlight key, only that rule's
            // settings are edited and the general settings dialog is skipped.
            if (tool != null) {
                final HighlightDisplayKey key = HighlightDisplayKey.find(tool.getShortName());
                if (key != null) {
                    if (new EditCodingRulesSettingsAction(key).editToolSettings(project, edited, isProfileDefined)) {
                        // Only an editable profile is reloaded, because updateCurrentProfile
                        // re-reads the view's profile by name from its manager.
                        if (isProfileDefined) {
                            updateCurrentProfile();
                        }
                    }
                    return;
                }
            }

            // Fallback: no rule selected, or the rule has no highlight key; the whole profile is
            // edited with no preselected rule.
            if (EditCodingRulesSettingsAction.editToolSettings(project, edited, isProfileDefined, null)) {
                if (isProfileDefined) {
                    updateCurrentProfile();
                }
            }
        }
    }


    /**
     * Saves the UI options and removes this view's content tab from the analysis content manager.
     */
    private class CloseAction extends AnAction {
        private CloseAction() {
            super("Close", null, IconLoader.getIcon("/actions/cancel.png"));
        }

        public void actionPerformed(AnActionEvent e) {
            AnalysisManager viewManager = AnalysisManager.getInstance(project);

            // Persists the current UI options, including the splitter proportion and grouping
            // flags, before the tab disappears.
            AnalysisUIOptions.getInstance(project).save(AnalysisUIOptions.getInstance(project));

            ContentManager ctManager = viewManager.getContentManager();
            // Content is only known after setContent was called; until then closing does nothing
            // but save options.
            if (ctManager != null && content != null) {
                ctManager.removeContent(content, true);
            }
        }
    }

    // ------------- Panel initialization

    public AnalysisResultsView(
            final Project project, 
            AnalysisProfile analysisProfile,
            AnalysisScope scope, 
            final AnalysisRVContentProvider provider,
            List<ScannerEngine> engines,
            AnalysisInfo analysisInfo) {

        // Construction order matters: the tree must exist before listeners and the navigator are
        // attached, the navigator before the toolbars that use it, and update last so the tree is
        // filled once everything is wired. update dereferences the profile, so a non-null profile
        // is required here.
        setLayout(new BorderLayout());
        this.project = project;
        this.profile = analysisProfile;
        this.scope = scope;
        this.analysisInfo = analysisInfo;
        
        scannerManager = ScannerManagerImpl.getInstance();
        this.rvContentProvider = provider;

        analysisTree = new AnalysisTree(project, analysisInfo);
        this.engines = engines;
        addTreeListeners();

        this.occurenceNavigator = createOccurenceNavigator();

        // Starts with the proportion saved in the project options.
        splitter = new Splitter(false, AnalysisUIOptions.getInstance(project).SPLITTER_PROPORTION);
        splitter.setFirstComponent(ScrollPaneFactory.createScrollPane(analysisTree));

        splitter.setSecondComponent(browser);

        splitter.addPropertyChangeListener( new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
            // Every divider move is stored back into the options object; CloseAction later saves
            // it.
            if (Splitter.PROP_PROPORTION.equals(evt.getPropertyName())) {
                AnalysisUIOptions model = AnalysisUIOptions.getInstance(project);
                model.SPLITTER_PROPORTION = (Float) evt.getNewValue();
            }
            }
        });

        add(splitter, BorderLayout.CENTER);

        browser.addClickListener(new Browser.ClickListener() {
            public void referenceClicked( Browser.ClickEvent event) {
                // A click on a code element opens its file at the element without moving focus to
                // the editor.
                if (event.getEventType() == Browser.ClickEvent.REF_ELEMENT) {
                    RefElement refElement = event.getClickedElement();
                    OpenFileDescriptor descriptor = createDescriptor(refElement);
                    if (descriptor != null) {
                        FileEditorManager.getInstance(project).openTextEditor(descriptor, false);
                    }
                }
                else if (event.getEventType() == Browser.ClickEvent.FILE_OFFSET) {
                    VirtualFile vFile = event.getFile();
                    OpenFileDescriptor descriptor = new OpenFileDescriptor(project, vFile, event.getStartOffset());
                    Editor editor = FileEditorManager.getInstance(project).openTextEditor(descriptor, true);

                    // openTextEditor can return null, for example when the file cannot be shown as
                    // text, so highlighting is skipped then.
                    if (editor != null) {
                        TextAttributes attributes = EditorColorsManager.getInstance().getGlobalScheme().getAttributes(EditorColors.SEARCH_RESULT_ATTRIBUTES);
                        HighlightManager highlighter = HighlightManager.getInstance(project);
                        highlighter.addRangeHighlight(editor, event.getStartOffset(), event.getEndOffset(), attributes, true, null);
                    }
                }
            }
        });

        initActionsView();

        update();
    }


    /**
     * Wires selection, mouse and keyboard on the tree. Selection refreshes the browser and may
     * auto-scroll. Double-click opens source with focus, Enter opens it without focus, and the
     * right mouse button shows the context menu.
     */
    private void addTreeListeners() {
        analysisTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                updateBrowser();
                // Source files are opened only when auto-scroll is on and this tool window is the
                // active one, so selecting in the tree never pulls focus away.
                if (isAutoScrollEnabled()) {
                    DataContext dctx = DataManager.getInstance().getDataContext(AnalysisResultsView.this);
                    OpenSourceUtil.openSourcesFrom(dctx, false);
                }
            }
        });

        analysisTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Popup-trigger clicks are left to the PopupHandler below so a right double-click
                // does not also open the source.
                if (e.isPopupTrigger()) return;
                if (e.getClickCount() == 2) {
                    DataContext dctx = DataManager.getInstance().getDataContext(AnalysisResultsView.this);
                    // The data context resolves through getData on this panel, which turns the
                    // selected node into a Navigatable.
                    OpenSourceUtil.openSourcesFrom(dctx, true);
                }
            }
        });
        analysisTree.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    DataContext dctx = DataManager.getInstance().getDataContext(AnalysisResultsView.this);
                    OpenSourceUtil.openSourcesFrom(dctx, false);
                }
            }
        });
        analysisTree.addMouseListener(new PopupHandler() {
            public void invokePopup(Component comp, int x, int y) {
                showPopupMenu(comp, x, y);
            }
        });
        // Lets the tree expand a node's children automatically when it is expanded.
        SmartExpander.installOn(analysisTree);
    }


    /**
     * Builds the navigator behind Next/Prev: each tree node maps to a place in source, and nodes
     * that map to null are stepped over.
     */
    private OccurenceNavigatorSupport createOccurenceNavigator() {
        return new OccurenceNavigatorSupport(analysisTree) {
            protected Navigatable createDescriptorForNode(DefaultMutableTreeNode node) {
                if (node instanceof RefElementNode) {
                    RefElementNode refElemNode = (RefElementNode)node;
                    // A node that still has problem descriptors below it is skipped so navigation
                    // stops on each individual problem rather than on the element as well.
                    if (refElemNode.hasDescriptorsUnder()) return null;
                    RefEntity refElement = refElemNode.getElement();
                    // Invalid elements, for example after their code was deleted, yield no target
                    // and are skipped.
                    if (refElement == null || !refElement.isValid()) return null;
                    CommonProblemDescriptor problem = refElemNode.getProblem();
                    if (problem != null) {
                        return createNavigatable(problem);
                    } else if (refElement instanceof RefElement){
                        return createDescriptor((RefElement)refElement);
                    }
                } else if (node instanceof ProblemDescriptionNode) {
                    ProblemDescriptionNode problemDescriptionNode = (ProblemDescriptionNode) node;
                    if (!problemDescriptionNode.isValid()) return null;
                    return createNavigatable(problemDescriptionNode.getDescriptor());
                }
                return null;
            }

            private Navigatable createNavigatable(CommonProblemDescriptor problem) {
                return AnalysisResultsView.this.createNavigatable(problem);
            }

            public String getNextOccurenceActionName() {
                return "Next";
            }
            
            public String getPreviousOccurenceActionName() {
                return "Prev";
            }
        };
    }

    /**
     * Places the navigation toolbar and the configuration toolbar side by side in a panel on the
     * left edge of the view.
     */
    private void initActionsView() {
        JComponent navigationToolbar = initNavigationActions();
        JComponent configToolbar = initConfigActions();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(navigationToolbar, BorderLayout.WEST);
        panel.add(configToolbar, BorderLayout.EAST);
        add(panel, BorderLayout.WEST);
    }

    /**
     * Builds the grouping, filter, settings and export toolbar, and the Include and Exclude
     * actions that are shared with the popup menu.
     */
    private JComponent initConfigActions() {
        // Calls amnesty on the selected node; bound to the Insert shortcut on the tree.
        includeAction = new AnAction("Include") {
            {
                registerCustomShortcutSet(CommonShortcuts.INSERT, analysisTree);
            }

            public void actionPerformed(AnActionEvent event) {
                ((AnalysisTreeNode) analysisTree.getSelectionPath().getLastPathComponent()).amnesty();
                // Passing false rebuilds the tree only when resolved items are filtered; otherwise
                // the changed node is just repainted.
                updateView(false);
            }

            public void update(AnActionEvent event) {
                TreePath treePath = analysisTree.getSelectionPath();
                // Enabled only with a selection and while resolved items are not filtered out.
                event.getPresentation().setEnabled(treePath != null &&
                        !AnalysisUIOptions.getInstance(project).FILTER_RESOLVED_ITEMS);
            }

        };
        // Calls ignoreElement on the selected node; bound to the Delete shortcut on the tree.
        excludeAction = new AnAction("Exclude") {
            {
                registerCustomShortcutSet(CommonShortcuts.DELETE, analysisTree);
            }

            public void actionPerformed(final AnActionEvent event) {
                ((AnalysisTreeNode) analysisTree.getSelectionPath().getLastPathComponent()).ignoreElement();
                updateView(false);
            }

            public void update(AnActionEvent event) {
                TreePath treePath = analysisTree.getSelectionPath();
                event.getPresentation().setEnabled(treePath != null);
            }

        };
        // Each option action receives this view so that toggling it can call back into update or
        // updateView.
        DefaultActionGroup group = new DefaultActionGroup();
        AnalysisUIOptions options = AnalysisUIOptions.getInstance(project);
        group.add(options.createGroupBySeverityAction(this));
        group.add(options.createGroupByDirectoryAction(this));
        group.add(options.createShowSonarWayAction(this));
        group.add(options.createFilterResolvedItemsAction(this));
        group.add(new EditSettingsAction());

        group.add(options.createExportResultsAction(this));
        return createToolbar(group);
    }

    /**
     * Builds the vertical toolbar with rerun, close, expand, collapse, previous/next occurrence
     * and the auto-scroll toggle.
     */
    private JComponent initNavigationActions() {
        CommonActionsManager actionsManager = CommonActionsManager.getInstance();

        DefaultActionGroup group = new DefaultActionGroup();
        group.add(new RerunAction(this));

        // Stored in a field because RerunAction passes the same close action to performAnalysis.
        closeAction = new CloseAction();

        group.add(closeAction);

        final TreeExpander treeExpander = new TreeExpander() {
            public void expandAll() {
                TreeUtil.expandAll(analysisTree);
            }

            public boolean canExpand() {
                return true;
            }

            public void collapseAll() {
                // Collapses down to the root level, leaving only the root's direct children
                // visible.
                TreeUtil.collapseAll(analysisTree, 0);
            }

            public boolean canCollapse() {
                return true;
            }
        };
        group.add(actionsManager.createExpandAllAction(treeExpander, analysisTree));
        group.add(actionsManager.createCollapseAllAction(treeExpander, analysisTree));
        group.add(actionsManager.createPrevOccurenceAction(getOccurenceNavigator()));
        group.add(actionsManager.createNextOccurenceAction(getOccurenceNavigator()));

        AnalysisUIOptions options = AnalysisUIOptions.getInstance(project);
        group.add(options.getAutoScrollToSourceHandler().createToggleAction());
        return createToolbar(group);
    }

    /**
     * Toolbars are vertical because the third argument is false, which suits their place on the
     * left edge.
     */
    private static JComponent createToolbar(DefaultActionGroup group) {
        ActionToolbar actionToolbar = ActionManager.getInstance().createActionToolbar("CodeAnalysis", group, false);
        return actionToolbar.getComponent();
    }

    /**
     * Releases the splitter and browser and drops the tree and navigator; later calls into getData
     * or navigation then return null or empty values instead of touching a disposed tree.
     */
    public void dispose() {
        if (splitter != null) splitter.dispose();
        if (browser != null) browser.dispose();

        analysisTree = null;
        occurenceNavigator = null;
    }

    /**
     * True only when the option is on and either no tool window is active or the active one has
     * the id "Analysis".
     */
    private boolean isAutoScrollEnabled() {
        String id = ToolWindowManager.getInstance(project).getActiveToolWindowId();
        return AnalysisUIOptions.getInstance(project).AUTOSCROLL_TO_SOURCE && (id == null || id.equals("Analysis"));
    }

    /**
     * Resolves an element to its file and text offset inside a read action, as PSI access
     * requires. The one-element arrays carry the results out of the Runnable. The result is null
     * when the element or its file is gone, or the file is no longer valid.
     */
    private static OpenFileDescriptor createDescriptor(final RefElement refElement) {
        final VirtualFile[] virtualFile = new VirtualFile[1];
        final int[] offset = new int[1];
        ApplicationManager.getApplication().runReadAction( new Runnable() {
                public void run() {
            final PsiElement psiElement = refElement.getElement();
            if (psiElement != null) {
                PsiFile containingFile = psiElement.getContainingFile();
                if (containingFile != null) {
                    virtualFile[0] = containingFile.getVirtualFile();
                    offset[0] = psiElement.getTextOffset();
                }
            }
            else {
                virtualFile[0] = null;
            }
                }
            }
        );

        if (virtualFile[0] != null && virtualFile[0].isValid()) {
            return new OpenFileDescriptor(refElement.getRefManager().getProject(), virtualFile[0], offset[0]);
        }
        else {
            return null;
        }
    }


    /**
     * Shows a page for the single selected node; with no selection or several selected nodes the
     * browser is cleared. Each node kind gets its own page: element with or without a problem,
     * problem descriptor, rule description, or run summary.
     */
    private void updateBrowser() {
        if (analysisTree.getSelectionModel().getSelectionCount() != 1) {
            browser.showEmpty();
            return;
        }

        TreePath path = analysisTree.getSelectionModel().getLeadSelectionPath();
        if (path != null) {
            AnalysisTreeNode node = (AnalysisTreeNode) path.getLastPathComponent();
            if (node instanceof RefElementNode) {
                RefElementNode refNode = (RefElementNode) node;
                final CommonProblemDescriptor problem = refNode.getProblem();
                final RefEntity refEntity = refNode.getElement();
                if (problem != null) {
                    // Descriptor for the problem in the file
                    showDescriptionInBrowser(refEntity, problem);
                }
                else {
                    showDescriptionInBrowser(refEntity);
                }
            }
            else if (node instanceof ProblemDescriptionNode) {
                ProblemDescriptionNode problemDescriptionNode = (ProblemDescriptionNode) node;
                showDescriptionInBrowser(problemDescriptionNode.getElement(), problemDescriptionNode.getDescriptor());
            }
            else if (node instanceof AnalysisNode) {
                final AnalysisProfileEntry toolWrapper = ((AnalysisNode) node).getTool();
                showDescriptionInBrowser(toolWrapper);
            }
            else if (node instanceof AnalysisRootNode) {
	            AnalysisRootNode rootNode = (AnalysisRootNode) node;
	            // Selecting the root also replaces the stored analysis info, so getAnalysisInfo
	            // returns the root's info from then on.
	            analysisInfo = rootNode.getAnalysisInfo(); // remembered for getAnalysisInfo()
                showDescriptionInBrowser(analysisInfo);
            }
            else {
                browser.showEmpty();
            }
        }
    }

    /**
     * Each showDescriptionInBrowser overload shows a wait cursor while the browser renders and
     * then restores the cursor that was set before.
     */
    private void showDescriptionInBrowser(AnalysisInfo info) {
        Cursor currentCursor = getCursor();
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        browser.showPageFor(info);
        setCursor(currentCursor);
    }

    private void showDescriptionInBrowser(RefEntity refEntity) {
        Cursor currentCursor = getCursor();
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        browser.showPageFor(refEntity);
        setCursor(currentCursor);
    }

    private void showDescriptionInBrowser(AnalysisProfileEntry tool) {
        Cursor currentCursor = getCursor();
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        browser.showDescription(tool);
        setCursor(currentCursor);
    }

    private void showDescriptionInBrowser(final RefEntity refEntity, final CommonProblemDescriptor descriptor) {
        Cursor currentCursor = getCursor();
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        browser.showPageFor(refEntity, descriptor);
        setCursor(currentCursor);
    }

    /**
     * Attaches one rule's results under its group node. The group name is the rule's group display
     * name when the Sonar-way option is on, with "Generic" if that name is empty; otherwise it is
     * the rule's original category. An empty category puts the rule directly under the severity
     * node or root.
     */
    private void addCodingRuleResults(AnalysisProfileEntry tool, HighlightDisplayLevel level, boolean groupBySeverity, boolean showSonarWay) {
        final AnalysisTreeNode group = createGroupTreeNode(
                showSonarWay ? (tool.getGroupDisplayName().length() > 0 ? tool.getGroupDisplayName() : "Generic") : tool.getOrigCategory(),
                level, groupBySeverity);

        // The rule builds its own subtree from the content provider; SHOW_STRUCTURE controls
        // whether code structure levels appear inside it.
        tool.createToolNode(rvContentProvider, group,
                AnalysisUIOptions.getInstance(project).SHOW_STRUCTURE);

        addQuickFixes(tool);
    }

    /**
     * Registers each quick fix's shortcut on this panel so the fix can be triggered from the
     * keyboard while the view has focus; a null array means the rule offers no fixes.
     */
    private void addQuickFixes(final AnalysisProfileEntry tool) {
        final QuickFixAction[] fixes = tool.getQuickFixes(null);
        if (fixes != null) {
            for (QuickFixAction fix : fixes) {
                fix.registerCustomShortcutSet(fix.getShortcutSet(), this);
            }
        }
    }

    /**
     * Both the tree and the severity node cache are emptied together, so no cached node refers to
     * a node that left the tree.
     */
    private void clearTree() {
        analysisTree.removeAllNodes();
        severityNodes.clear();
    }

    public String getCurrentProfileName() {
        return profile == null ? null : profile.getName();
    }

    public AnalysisProfile getCurrentProfile() {
        return profile;
    }

    public boolean update() {
        return updateView(true);
    }

    /**
     * Returns whether any rule reported problems; the repaint-only path always returns false. A
     * full rebuild happens when refreshAll is set or resolved items are filtered, because then
     * excluded or included items must appear or vanish. Otherwise the changed nodes are repainted
     * in place.
     */
    public boolean updateView(boolean refreshAll) {
        if (refreshAll || AnalysisUIOptions.getInstance(project).FILTER_RESOLVED_ITEMS) {
            clearTree();
            boolean containsProblems = recreateTree();
            // Sorting happens after the rebuild, and expansion and selection are restored last so
            // they apply to the new nodes.
            analysisTree.sort();
            analysisTree.restoreExpansionAndSelection();
            return containsProblems;
        }
        else {
            analysisTree.repaint();
            return false;
        }
    }

	/**
	 * Rebuilds the tree from the profile's built-in and user coding rules combined, adding a
	 * subtree for every rule whose problems the content provider reports. The rule's severity
	 * comes from the profile's error level for its highlight key.
	 */
	private boolean recreateTree() {
        boolean groupBySeverity = AnalysisUIOptions.getInstance(project).GROUP_BY_SEVERITY;
        boolean showSonarWay = AnalysisUIOptions.getInstance(project).SHOW_SONAR_WAY;
        boolean resultsDetected = false;
        groupNodesByLevel = new HashMap<HighlightDisplayLevel, Map<String, AnalysisGroupNode>>();

        AnalysisProfileEntry[] tools = (AnalysisProfileEntry[]) ArrayUtils.addAll(profile.getCodingRules(), profile.getUserCodingRules());

        for (final AnalysisProfileEntry tool : tools) {
            final HighlightDisplayKey key = HighlightDisplayKey.find(tool.getShortName());
            if (rvContentProvider.checkReportedProblems(tool)) {
                addCodingRuleResults(tool, profile.getErrorLevel(key), groupBySeverity, showSonarWay);
                resultsDetected = true;
            }
        }

		return resultsDetected;
	}

    /**
     * Returns the node to attach a rule under, creating group and severity nodes as needed. When
     * not grouping by severity, the group maps of all levels are merged, so a name seen at any
     * level reuses one node. Example: "Security" first at ERROR, then at WARNING with grouping off
     * finds the ERROR node, and both rules share one "Security" node under the root. With grouping
     * on, each level's severity node gets its own "Security" node.
     */
    private AnalysisTreeNode createGroupTreeNode(final String group, HighlightDisplayLevel level, boolean groupBySeverity) {
        if (group == null || group.length() == 0) {
            return createSeverityTreeNode(groupBySeverity, level);
        }

        Map<String, AnalysisGroupNode> nodes = groupNodesByLevel.get(level);
        if (nodes == null) {
            nodes = new HashMap<String, AnalysisGroupNode>();
            groupNodesByLevel.put(level, nodes);
        }

        // A copy is used for lookup so merging other levels never changes the current level's own
        // map.
        Map<String, AnalysisGroupNode> allNodes = new HashMap<String, AnalysisGroupNode>(nodes);
        if (!groupBySeverity) {
            Iterator<HighlightDisplayLevel> it = groupNodesByLevel.keySet().iterator();
            while (it.hasNext()) {
                HighlightDisplayLevel iterationLevel = it.next();
                Map<String, AnalysisGroupNode> levelNodes = groupNodesByLevel.get(iterationLevel);
                allNodes.putAll(levelNodes);
            }
        }

        AnalysisGroupNode node = allNodes.get(group);
        if (node == null) {
            node = new AnalysisGroupNode(group);
            // New nodes are recorded only under the current level, and the merged lookup above
            // still finds them for other levels.
            nodes.put(group, node);
            AnalysisTreeNode parent = createSeverityTreeNode(groupBySeverity, level);
            parent.add(node);
        }
        return node;

    }

    /**
     * With grouping on, returns the cached node for the level, creating it and adding it under the
     * root on first use; with grouping off, every rule and group hangs directly from the root.
     */
    private AnalysisTreeNode createSeverityTreeNode(boolean groupBySeverity, HighlightDisplayLevel level) {
        if (groupBySeverity) {
            if (severityNodes.containsKey(level)) {
                return severityNodes.get(level);
            }
            else {
                final AnalysisSeverityGroupNode severityTreeNode = new AnalysisSeverityGroupNode(project, level);
                severityNodes.put(level, severityTreeNode);
                analysisTree.getRoot().add(severityTreeNode);
                return severityTreeNode;
            }
        } else {
            return analysisTree.getRoot();
        }
    }

	private OccurenceNavigator getOccurenceNavigator() {
        return occurenceNavigator;
    }

    /**
     * The six occurrence methods forward to the tree navigator and answer false, null or an empty
     * name once dispose has cleared it.
     */
    public boolean hasNextOccurence() {
        return occurenceNavigator != null && occurenceNavigator.hasNextOccurence();
    }

    public boolean hasPreviousOccurence() {
        return occurenceNavigator != null && occurenceNavigator.hasPreviousOccurence();
    }

    public OccurenceInfo goNextOccurence() {
        return occurenceNavigator == null ? null : occurenceNavigator.goNextOccurence();
    }

    public OccurenceInfo goPreviousOccurence() {
        return occurenceNavigator == null ? null : occurenceNavigator.goPreviousOccurence();
    }

    public String getNextOccurenceActionName() {
        return occurenceNavigator == null ? "" : occurenceNavigator.getNextOccurenceActionName();
    }

    public String getPreviousOccurenceActionName() {
        return occurenceNavigator == null ? "" : occurenceNavigator.getPreviousOccurenceActionName();
    }

    public Project getProject() {
        return project;
    }

    /**
     * Answers IDE data requests from this view's selection. Help id and the view itself are always
     * available; everything else needs a live tree and a selection. With several nodes selected
     * only the array of valid PSI elements is offered; with one node, a navigation target and PSI
     * element are computed from it.
     */
    public Object getData(String dataId) {
        if ("helpId".equals(dataId)) {
            return "reference.toolWindows.codingrules";
        }
        else if ("analysisView".equals(dataId)) {
            return this;
        }

        // The view may already have been disposed.
        if (analysisTree == null) return null;
        final TreePath[] treePaths = analysisTree.getSelectionPaths();
        if (treePaths == null) return null;

        if (treePaths.length > 1) {
            if ("psi.Element.array".equals(dataId)) {
                return getSelectedPsiElements();
            }
            return null;
        }

        TreePath treePath = treePaths[0];
        AnalysisTreeNode node = (AnalysisTreeNode) treePath.getLastPathComponent();
        if (node instanceof RefElementNode) {
            RefElementNode refNode = (RefElementNode) node;
            RefEntity refElement = refNode.getElement();
            if (refElement == null) return null;
            // The element is refined by its manager before use, and a null or invalid result
            // yields no data.
            refElement = refElement.getRefManager().getRefinedElement(refElement);
            if (refElement == null || !refElement.isValid()) return null;
            final PsiElement psiElement = refElement instanceof RefElement ? ((RefElement) refElement).getElement() : null;
            if (psiElement == null) return null;
            CommonProblemDescriptor problem = refNode.getProblem();
            PsiElement fileOrClass = psiElement;
            // With a problem attached, the problem's own PSI element replaces the enclosing
            // element, so navigation and PSI lookups point at the exact location. Problems that
            // are not ProblemDescriptor instances yield no data at all.
            if (problem != null) {
                if (!(problem instanceof ProblemDescriptor)) return null;
                fileOrClass = ((ProblemDescriptor)problem).getPsiElement();
                if (fileOrClass == null) return null;
            }

            if ("Navigatable".equals(dataId)) {
                return createNavigatable(problem, fileOrClass);
            }

            if ("psi.Element".equals(dataId)) {
                return fileOrClass.isValid() ? fileOrClass : null;
            }
        }
        else if (node instanceof ProblemDescriptionNode) {
            if ("Navigatable".equals(dataId)) {
                return createNavigatable(((ProblemDescriptionNode) node).getDescriptor());
            }
        } 


        return null;
    }


    /**
     * Only ProblemDescriptor instances carry a PSI element; any other descriptor leads to a null
     * target.
     */
    private Navigatable createNavigatable(final CommonProblemDescriptor problem) {
        return createNavigatable(problem,
            problem instanceof ProblemDescriptor ? ((ProblemDescriptor)problem).getPsiElement() : null);
    }

    /**
     * Builds a file descriptor at the element's text offset; returns null when the element is null
     * or invalid or its file has no virtual file.
     */
    private Navigatable createNavigatable(final CommonProblemDescriptor problem, final PsiElement psiElement) {
        if (psiElement != null && psiElement.isValid()) {
            PsiFile containingFile = psiElement.getContainingFile();
            VirtualFile virtualFile = containingFile != null ? containingFile.getVirtualFile() : null;
            if (virtualFile != null) {
                int offset = psiElement.getTextOffset();
                return new OpenFileDescriptor(project, virtualFile, offset);
            }
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * Collects the PSI elements behind the selected entities, skipping entities that are not
     * RefElement and elements that are null or invalid.
     */
    private PsiElement[] getSelectedPsiElements() {
        RefEntity[] refElements = analysisTree.getSelectedElements();
        List<PsiElement> result = new ArrayList<PsiElement>();
        for (RefEntity refElement : refElements) {
            PsiElement psiElement = null;
            if (refElement instanceof RefElement) {
                psiElement = ((RefElement) refElement).getElement();
            }
            if (psiElement != null && psiElement.isValid()) result.add(psiElement);
        }
        return result.toArray(new PsiElement[result.size()]);
    }

    /**
     * Builds the context menu for the lead selection: edit source, find usages, include and
     * exclude, then the selected rule's quick fixes and settings, then the version-control group.
     * Nothing is shown when nothing is selected.
     */
    private void showPopupMenu(Component component, int x, int y) {
        TreePath leadSelectionPath = analysisTree.getLeadSelectionPath();
        if (leadSelectionPath == null) return;

        DefaultActionGroup group = new DefaultActionGroup(); 

        ActionManager manager = ActionManager.getInstance();
        AnAction action = manager.getAction(IdeActions.ACTION_EDIT_SOURCE);
        group.add(action);
        action = manager.getAction(IdeActions.ACTION_FIND_USAGES);
        group.add(action);

        group.add(includeAction);
        group.add(excludeAction);

        group.addSeparator();
        final AnalysisProfileEntry tool = analysisTree.getSelectedTool();
        if (tool != null) {
            // Quick fixes are asked from the content provider with the tree, so they can depend on
            // what is selected in it.
            final QuickFixAction[] quickFixActions = rvContentProvider.getQuickFixes(tool, analysisTree);
            if (quickFixActions != null) {
                for (final QuickFixAction quickFixAction : quickFixActions) {
                    group.add(quickFixAction);
                }
            }

            final HighlightDisplayKey key = HighlightDisplayKey.find(tool.getShortName());
            if (key == null) {
                return;
            }

            group.addSeparator();
            group.add(new EditSettingsAction());
        }
        group.addSeparator();
        group.add(manager.getAction("VersionControlsGroup"));

        ActionPopupMenu popupMenu = manager.createActionPopupMenu("CodeAnalysis", group);
        popupMenu.getComponent().show(component, x, y);
    }

    public AnalysisTree getTree() {
        return analysisTree;
    }

    public AnalysisRVContentProvider getProvider() {
        return rvContentProvider;
    }

    /**
     * True when the selection maps to exactly one rule, as reported by the tree.
     */
    public boolean isSingleToolInSelection() {
        return analysisTree.getSelectedTool() != null;
    }

    /**
     * Returns whether a rerun was requested since the last call and clears the flag, so each
     * request is reported once.
     */
    public boolean isRerun() {
        boolean rerun = rerunRequested;
        rerunRequested = false;
        return rerun;
    }

    /**
     * Picks a profile for the selected elements by asking the profile manager for each element's
     * profile. Duplicates collapse in the set, and if several differ an arbitrary one is taken
     * from the set. With no usable selection the project profile is returned.
     */
    private AnalysisProfile computeProfile(AnalysisProjectProfileManager profileManager) {
        Collection<AnalysisProfile> profiles = new HashSet<AnalysisProfile>();
        for (RefEntity entity : analysisTree.getSelectedElements() ) {
            if (entity instanceof RefElement) {
                PsiElement element = ((RefElement)entity).getElement();
                if (element != null) {
                    profiles.add(profileManager.getAnalysisProfile(element));
                }
            }
        }
        if (!profiles.isEmpty()) {
            return profiles.iterator().next();
        }
        return (AnalysisProfile)profileManager.getProjectProfileImpl();
    }

    /**
     * A profile counts as defined only when it exists and is editable; EditSettingsAction
     * refreshes the view's profile only in that case.
     */
    public boolean isProfileDefined(){
        return profile != null && profile.isEditable();
    }

	/**
	 * Shows a popup under the clicked component for mouse-triggered actions, and at the best
	 * position for the data context for keyboard or other triggers.
	 */
	public static void showPopup(AnActionEvent event, JBPopup popup) {
		InputEvent inputEvent = event.getInputEvent();
		if (inputEvent instanceof MouseEvent) {
			popup.showUnderneathOf(inputEvent.getComponent());
		} else {
			popup.showInBestPositionFor(event.getDataContext());
		}
	}

    public AnalysisScope getScope() {
        return scope;
    }

    /**
     * Re-reads the profile by name from its own profile manager, so the view picks up the instance
     * that holds the edited settings.
     */
    public void updateCurrentProfile() {
        String name = profile.getName();
        profile = (AnalysisProfile)profile.getProfileManager().getProfile(name);
    }

    /**
     * Must be called before CloseAction can remove this view's tab.
     */
    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * Holds the info given at construction until a root node is selected, after which it holds
     * that root's info.
     */
    public AnalysisInfo getAnalysisInfo() {
        return analysisInfo;
    }
}
