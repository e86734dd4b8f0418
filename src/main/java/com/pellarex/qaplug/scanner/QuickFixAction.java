/*
 * Turns one quick fix into an action of the results view, using the fix only as a name to look for
 * among each problem's own fixes. getText asks the tool entry for an element's problems and
 * reports the name as soon as one of them offers a fix with that name. actionPerformed walks the
 * descriptors selected in the view's tree and applies each one's matching fix. The view is looked
 * up in the event's data context under "analysisView", and update enables the action only when
 * that lookup finds one.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.QuickFix;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

/**
 * Applies one quick fix, by its name, to the problems selected in the results view that offer a
 * fix of that name, then rebuilds the view.
 */
public class QuickFixAction extends AnAction {

    /**
     * Template fix: it labels the action, and its name picks the matching fix instance from each
     * descriptor.
     */
    private final QuickFix fix;
    private final AnalysisProfileEntry tool;

    public QuickFixAction(QuickFix fix, AnalysisProfileEntry tool) {
        super(fix.getName());
        this.fix = fix;
        this.tool = tool;
    }

    /**
     * The fix's name when one of the element's problems offers it, otherwise null.
     */
    public String getText(RefEntity where) {
        // A null array, like an empty one, means no problem offers the fix, so the result is null.
        CommonProblemDescriptor[] descriptors = tool.getDescriptions(where);
        if (descriptors != null) {
            for (CommonProblemDescriptor descriptor : descriptors) {
                if (findFix(descriptor) != null) {
                    return fix.getName();
                }
            }
        }
        return null;
    }

    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(getView(e) != null);
    }

    public void actionPerformed(AnActionEvent e) {
        AnalysisResultsView view = getView(e);
        if (view == null) {
            return;
        }
        for (CommonProblemDescriptor descriptor : view.getTree().getSelectedDescriptors()) {
            // The descriptor's own matching instance is applied, not the template; descriptors
            // without one are skipped.
            QuickFix own = findFix(descriptor);
            if (own != null) {
                own.applyFix(view.getProject(), descriptor);
            }
        }
        // Runs once, after every selected fix has been applied.
        view.update();
    }

    private QuickFix findFix(CommonProblemDescriptor descriptor) {
        QuickFix[] fixes = descriptor.getFixes();
        if (fixes != null) {
            for (QuickFix candidate : fixes) {
                // The first fix with an equal name wins and null entries are skipped; for fixes
                // [null, "Remove", "Remove"] the second element is returned.
                if (candidate != null && fix.getName().equals(candidate.getName())) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static AnalysisResultsView getView(AnActionEvent e) {
        // A missing event or context yields null, which disables the action in update.
        if (e == null || e.getDataContext() == null) {
            return null;
        }
        Object view = e.getDataContext().getData("analysisView");
        // Anything else stored under the key counts as no view.
        return view instanceof AnalysisResultsView ? (AnalysisResultsView) view : null;
    }
}
