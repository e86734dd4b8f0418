/*
 * Runs code analysis from an IDE action. update enables the action only when the data context
 * yields a usable scope. actionPerformed asks for a scope and profile in a dialog, saves
 * documents, then hands the chosen scope, a new profile built from the selection and all
 * registered scanner engines to the shared scanner manager. Both paths derive the scope through
 * createFilteredAnalysisScope, which walks data context keys in a fixed priority order and rejects
 * INVALID scopes. Nothing happens beyond an error dialog when no coding rules provider extension
 * is registered.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.analysis.AnalysisScope;
import com.intellij.analysis.AnalysisScopeUtil;
import com.intellij.injected.editor.VirtualFileWindow;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.pellarex.qaplug.QAPlugBundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Main entry for scanner, triggers a scanner main frame running which
 * informs about the progress
 */
public class ActionAnalyzeCode extends AnAction
{
	/**
	 * @see com.intellij.openapi.actionSystem.AnAction#update(com.intellij.openapi.actionSystem.AnActionEvent)
	 */
	@Override
    public void update(final AnActionEvent e) 
    {
        final Presentation presentation = e.getPresentation();
        // The scope is recomputed on each update from the current data context; a null result,
        // meaning none found or INVALID, disables the action.
        final AnalysisScope scope = createFilteredAnalysisScope(e.getDataContext());
        presentation.setEnabled(scope != null);
    }

    /**
     * Perform analysis action:
     * 1) creates a GUI component
     * 2) saves all documents
     * 3) invoke manager in order to run engines
     * 
     * @see com.intellij.openapi.actionSystem.AnAction#actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent)
     */
    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(final AnActionEvent e) 
    {
    	final CodingRulesProvider[] providers = Extensions.getExtensions(CodingRulesProvider.EP_NAME);
    	
    	// With no registered coding rules provider there are no rules to run, so an error dialog
    	// is shown and the action ends before any dialog or save.
    	if (providers.length == 0)
    	{
    		Messages.showErrorDialog(QAPlugBundle.message("analysis.qaplug.missing.submodules.dialog.text"),
    				                 QAPlugBundle.message("analysis.qaplug.missing.submodules.dialog.title"));
    		return;
    	}
    		
        final DataContext dataContext = e.getDataContext();
        final Project project = e.getData(PlatformDataKeys.PROJECT);
        if (project == null) return;
        final Module module = e.getData(LangDataKeys.MODULE);
        final AnalysisScope analysisScope = createFilteredAnalysisScope(dataContext);
        // The module name goes to the dialog only when a module is in context and the derived
        // scope is not of MODULE type; otherwise null is passed.
        AnalyzeCodeScope mainPanel = new AnalyzeCodeScope(project, analysisScope,
                module != null && analysisScope.getScopeType() != AnalysisScope.MODULE ? ModuleUtil.getModuleNameInReadAction(module) : null,
                e.getPlace());
        mainPanel.show();
        // Cancelling the dialog returns before any document is saved or analysis started.
        if (!mainPanel.isOK()) return;
        // Unsaved editor changes are written out before the engines run, so they work on the
        // current text.
        FileDocumentManager.getInstance().saveAllDocuments();

        // common instance of manager
        ScannerManager analysisManager = ScannerManagerImpl.getInstance();
        
        // services
        ScannerEngine[] scannerEngines = Extensions.getExtensions(ScannerEngine.EP_NAME);
        // A new AnalysisProfile is built from the profile chosen in the dialog, and that object,
        // not the selection itself, is handed to the manager.
        AnalysisProfile profile = new AnalysisProfile(mainPanel.getSelectedProfile());
        
        profile.setEditable("Performing analysis...");
        analysisManager.performAnalysis(project,
                                        mainPanel.getSelectedScope(),
                                        profile, 
                                        Arrays.asList(scannerEngines), 
                                        null);
    }
   

    /**
     * Wraps createAnalysisScope, mapping both a missing scope and one of INVALID type to null,
     * which both callers treat as no analysable selection.
     */
    private static AnalysisScope createFilteredAnalysisScope(final DataContext dataContext) 
    {
        final AnalysisScope scope = createAnalysisScope(dataContext);
        return scope != null && scope.getScopeType() != AnalysisScope.INVALID ? scope : null;
    }

    /**
     * Checks data keys in priority order and returns the first match: project context, a
     * ready-made analysis scope, one module, several modules, an in-project PSI file, an
     * in-project PSI directory, selected virtual files, and finally the whole project; null when
     * none applies.
     */
    private static AnalysisScope createAnalysisScope(final DataContext dataContext) 
    {
        final Project projectContext = PlatformDataKeys.PROJECT_CONTEXT.getData(dataContext);
        if (projectContext != null) {
            return new AnalysisScope (projectContext);
        }

        final AnalysisScope scopeContext = AnalysisScopeUtil.KEY.getData(dataContext);
        if (scopeContext != null) {
            return scopeContext;
        }

        final Module moduleContext = LangDataKeys.MODULE_CONTEXT.getData(dataContext);
        if (moduleContext != null) {
            return new AnalysisScope(moduleContext);
        }

        final Module[] moduleContextArray = LangDataKeys.MODULE_CONTEXT_ARRAY.getData(dataContext);
        if (moduleContextArray != null) {
            return new AnalysisScope(moduleContextArray);
        }

        final PsiFile psiFileContext = LangDataKeys.PSI_FILE.getData(dataContext);
        if (psiFileContext != null && psiFileContext.getManager().isInProject(psiFileContext)) {
            return new AnalysisScope(psiFileContext);
        }

        final PsiElement psiTarget = LangDataKeys.PSI_ELEMENT.getData(dataContext);
        if (psiTarget instanceof PsiDirectory) {
            PsiDirectory directoryContext = (PsiDirectory)psiTarget;
            // A directory outside the project yields null rather than falling through to the later
            // keys.
            if (!directoryContext.getManager().isInProject(directoryContext)) return null;
            return new AnalysisScope(directoryContext);
        }

        // Any other PSI element also ends the search with null, so the file selection and project
        // fallback are not reached in that case.
        if (psiTarget != null) return null;

        final VirtualFile[] virtualFiles = PlatformDataKeys.VIRTUAL_FILE_ARRAY.getData(dataContext);
        if (virtualFiles != null) {
            // An empty file selection gives null instead of an empty file scope.
            if (virtualFiles.length == 0) return null;
            final Project project = PlatformDataKeys.PROJECT.getData(dataContext);

            final ProjectFileIndex fileIndex = ProjectRootManager.getInstance(project).getFileIndex();
            final Set<VirtualFile> result = new HashSet<VirtualFile>();
            for (VirtualFile vFile : virtualFiles) {
                // Only files in project content are taken; other selected files are dropped
                // without notice.
                if (fileIndex.isInContent(vFile)) {
                    // For a file window, the window itself is kept and its delegate is then
                    // expanded like any other selected file.
                    if (vFile instanceof VirtualFileWindow) {
                        result.add(vFile);
                        vFile = ((VirtualFileWindow)vFile).getDelegate();
                    }
                    recursiveAdd(vFile, result);
                }
            }
            return new AnalysisScope(project, result);
        }

        final Project project = PlatformDataKeys.PROJECT.getData(dataContext);
        if (project != null) {
            return new AnalysisScope(project);
        }
        return null;
    }

	/**
	 * Adds every non-directory file below vFile to result by depth-first recursion; directories
	 * themselves are never added, and the caller's content check applies only to the top entry,
	 * not to its children.
	 */
	private static void recursiveAdd(VirtualFile vFile, final Set<VirtualFile> result) 
	{
        if(vFile.isDirectory()) 
        {
            final VirtualFile[] children = vFile.getChildren();
            for (VirtualFile child : children) {
                recursiveAdd(child, result);
            }
        } else {
            result.add(vFile);
        }
    }
}
