/*
 * Shows HTML pages in a read-only editor pane and turns activated links on them into navigation,
 * quick fixes or web browsing. Each show method builds an HTML string and hands it to setPage,
 * which records the page's element, rule and problem in the current fields. linkClicked later
 * resolves anchors such as "#descr:2" against those fields, so a link always acts on the page it
 * was clicked on. Navigation is not done here: it goes out as ClickEvents to the registered
 * ClickListeners.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.QuickFix;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.ScrollPaneFactory;
import com.pellarex.qaplug.scanner.reference.RefElementImpl;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * The detail pane of the results view: an HTML page with the analysis summary, a rule's
 * description, or the problems of the selected element. Links on the pages open sources (through
 * the click listeners) or apply quick fixes.
 */
public class Browser extends JPanel {

    private static final Logger logger = Logger.getInstance(Browser.class.getName());

    /**
     * Supplies the selected rule from its tree, the project for local fixes, and the refresh after
     * a fix.
     */
    private final AnalysisResultsView view;
    private final JEditorPane htmlView;
    /**
     * Notified in order of registration; fireClickEvent walks a copy of this list.
     */
    private final List<ClickListener> clickListeners = new ArrayList<ClickListener>();

    /** The element, rule and problem of the page shown, for its links; null on other pages. */
    private RefEntity currentEntity;
    private AnalysisProfileEntry currentTool;
    private CommonProblemDescriptor currentDescriptor;

    public interface ClickListener {
        void referenceClicked(ClickEvent e);
    }

    /**
     * A click on a link to an element (REF_ELEMENT, with the element) or to a place in a file
     * (FILE_OFFSET, with the file and the range to mark).
     */
    public static class ClickEvent {
        /**
         * Values of getEventType. A REF_ELEMENT event has a null file and zero offsets; a
         * FILE_OFFSET event has a null element.
         */
        public static final int REF_ELEMENT = 1;
        public static final int FILE_OFFSET = 2;

        private final int eventType;
        private final RefElement clickedElement;
        private final VirtualFile file;
        private final int startOffset;
        private final int endOffset;

        public ClickEvent(RefElement clickedElement) {
            this.eventType = REF_ELEMENT;
            this.clickedElement = clickedElement;
            this.file = null;
            this.startOffset = 0;
            this.endOffset = 0;
        }

        public ClickEvent(VirtualFile file, int startOffset, int endOffset) {
            this.eventType = FILE_OFFSET;
            this.clickedElement = null;
            this.file = file;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }

        public int getEventType() {
            return eventType;
        }

        public RefElement getClickedElement() {
            return clickedElement;
        }

        public VirtualFile getFile() {
            return file;
        }

        public int getStartOffset() {
            return startOffset;
        }

        public int getEndOffset() {
            return endOffset;
        }
    }

    public Browser(AnalysisResultsView view) {
        super(new BorderLayout());
        this.view = view;
        htmlView = new JEditorPane("text/html", "");
        htmlView.setEditable(false);
        // Only ACTIVATED events act; the ENTERED and EXITED events sent while the mouse passes
        // over a link are ignored.
        htmlView.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    linkClicked(e.getURL(), e.getDescription());
                }
            }
        });
        add(ScrollPaneFactory.createScrollPane(htmlView), BorderLayout.CENTER);
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public void showEmpty() {
        // Also clears the stored element, rule and problem, so links clicked afterwards find
        // nothing to act on.
        setPage(null, null, null, "");
    }

    public void showPageFor(AnalysisInfo info) {
        setPage(null, null, null, info.toString());
    }

    /**
     * All problems of the element for the selected rule.
     */
    public void showPageFor(RefEntity refEntity) {
        // The rule comes from the results tree's selection, not from a parameter; with no rule
        // selected or no element, the page is blanked.
        AnalysisProfileEntry tool = view.getTree().getSelectedTool();
        if (tool == null || refEntity == null) {
            showEmpty();
            return;
        }
        StringBuffer buf = new StringBuffer();
        new CodingRuleHTMLComposer(tool).compose(buf, refEntity);
        // With no problem stored, "#invokelocal:" links on this page do nothing, while "#descr:N"
        // resolves against the rule's problems for the element.
        setPage(refEntity, tool, null, buf.toString());
    }

    /**
     * One problem of the element.
     */
    public void showPageFor(RefEntity refEntity, CommonProblemDescriptor descriptor) {
        AnalysisProfileEntry tool = view.getTree().getSelectedTool();
        if (tool == null || refEntity == null) {
            showEmpty();
            return;
        }
        StringBuffer buf = new StringBuffer();
        new CodingRuleHTMLComposer(tool).compose(buf, refEntity, descriptor);
        // The problem is kept so that "#invokelocal:N" applies the N-th fix of this problem.
        setPage(refEntity, tool, descriptor, buf.toString());
    }

    /**
     * The rule's description, or a note that it has none.
     */
    public void showDescription(AnalysisProfileEntry tool) {
        String description = null;
        try {
            // A read failure is logged and then handled like a missing description.
            description = tool.loadDescription();
        } catch (IOException e) {
            logger.warn(e);
        }
        if (description == null) {
            description = "<b>" + tool.getDisplayName() + "</b><br><br>No description available.";
        }
        // Only the rule is stored, so invoke and descr links on this page find no element and do
        // nothing.
        setPage(null, tool, null, description);
    }

    public void dispose() {
        // Drops the listeners and the page references so the pane no longer holds analysis
        // results.
        clickListeners.clear();
        currentEntity = null;
        currentTool = null;
        currentDescriptor = null;
    }

    private void setPage(RefEntity entity, AnalysisProfileEntry tool, CommonProblemDescriptor descriptor, String html) {
        currentEntity = entity;
        currentTool = tool;
        currentDescriptor = descriptor;
        // Trim and lowercase serve only the test. For example, "  <HTML><body>x" is passed on
        // unchanged, while "<b>x</b>" becomes "<html><body><b>x</b></body></html>".
        String page = html.trim().toLowerCase().startsWith("<html") ? html : "<html><body>" + html + "</body></html>";
        htmlView.setText(page);
        // Moving the caret to 0 scrolls the new page to its top.
        htmlView.setCaretPosition(0);
    }

    /**
     * Link kinds written by the pages: "#descr:N" (the N-th problem of the element), "#N" (offset N
     * in the file, marked to the end of its line), "#invoke:N" (the N-th quick fix of the rule for
     * the element), "#invokelocal:N" (the N-th fix of the problem shown), a link without anchor to
     * the element's file, and web links (opened in the system browser).
     */
    private void linkClicked(URL url, String description) {
        // getURL is null when the link text could not be made into a URL.
        if (url == null) {
            return;
        }
        // The anchor after '#', or null when the link has none.
        String ref = url.getRef();
        try {
            if (ref == null) {
                // Web links open only where the platform supports Desktop; elsewhere the click
                // does nothing.
                if ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol())) {
                    if (Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().browse(url.toURI());
                    }
                } else if (currentEntity instanceof RefElementImpl && url.equals(((RefElementImpl) currentEntity).getURL())) {
                    fireClickEvent(new ClickEvent((RefElement) currentEntity));
                }
            } else if (ref.startsWith("invokelocal:")) {
                invokeLocalFix(Integer.parseInt(ref.substring("invokelocal:".length())));
            } else if (ref.startsWith("invoke:")) {
                invokeFix(Integer.parseInt(ref.substring("invoke:".length())));
            } else if (ref.startsWith("descr:")) {
                navigateToDescriptor(Integer.parseInt(ref.substring("descr:".length())));
            } else {
                // Any other anchor must be a plain offset. For example, "#120" marks from offset
                // 120 in the file named by the URL's path.
                navigateToOffset(url, Integer.parseInt(ref));
            }
        } catch (NumberFormatException e) {
            logger.warn("Unknown link: " + description);
        } catch (Exception e) {
            logger.warn(e);
        }
    }

    private void navigateToDescriptor(int index) {
        // The problem shown is the fallback. With an element and a rule, the index picks from the
        // rule's problems for the element, and the fallback stays when the list is null or too
        // short.
        CommonProblemDescriptor descriptor = currentDescriptor;
        if (currentEntity != null && currentTool != null) {
            CommonProblemDescriptor[] descriptors = currentTool.getDescriptions(currentEntity);
            if (descriptors != null && index < descriptors.length) {
                descriptor = descriptors[index];
            }
        }
        // Only a ProblemDescriptor carries a PSI element to navigate to; other problems are
        // ignored.
        if (!(descriptor instanceof ProblemDescriptor)) {
            return;
        }
        PsiElement element = ((ProblemDescriptor) descriptor).getPsiElement();
        // Elements made invalid by edits since the analysis are skipped.
        if (element == null || !element.isValid()) {
            return;
        }
        PsiFile file = element.getContainingFile();
        VirtualFile vFile = file == null ? null : file.getVirtualFile();
        if (vFile != null) {
            TextRange range = element.getTextRange();
            fireClickEvent(new ClickEvent(vFile, range.getStartOffset(), range.getEndOffset()));
        }
    }

    private void navigateToOffset(URL url, int offset) {
        VirtualFile vFile = LocalFileSystem.getInstance().findFileByPath(url.getPath());
        if (vFile == null) {
            return;
        }
        // The mark defaults to zero length when the file has no document or the offset lies past
        // its text.
        int end = offset;
        Document document = FileDocumentManager.getInstance().getDocument(vFile);
        if (document != null && offset <= document.getTextLength()) {
            // For example, offset 120 on a line that ends at 135 marks 120..135.
            end = document.getLineEndOffset(document.getLineNumber(offset));
        }
        fireClickEvent(new ClickEvent(vFile, offset, end));
    }

    private void invokeFix(int index) {
        if (currentEntity == null || currentTool == null) {
            return;
        }
        // The fixes are asked for the current element alone. The N-th one runs through the
        // ActionManager, with the tree as the context component.
        QuickFixAction[] fixes = currentTool.getQuickFixes(new RefEntity[]{currentEntity});
        if (fixes != null && index < fixes.length) {
            ActionManager.getInstance().tryToExecute(fixes[index], null, view.getTree(), "CodeAnalysis");
        }
    }

    private void invokeLocalFix(int index) {
        if (currentDescriptor == null) {
            return;
        }
        QuickFix[] fixes = currentDescriptor.getFixes();
        if (fixes != null && index < fixes.length) {
            // After the fix changes the code, the view is updated to reflect it.
            fixes[index].applyFix(view.getProject(), currentDescriptor);
            view.update();
        }
    }

    private void fireClickEvent(ClickEvent event) {
        // Iterating a copy lets a listener add or remove listeners during dispatch without a
        // ConcurrentModificationException.
        for (ClickListener listener : new ArrayList<ClickListener>(clickListeners)) {
            listener.referenceClicked(event);
        }
    }
}
