package com.pellarex.qaplug.scanner;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

/**
 * Opens the rule settings of a profile (CodingRulesConfigurable) with one rule selected.
 */
public class EditCodingRulesSettingsAction {

    private final HighlightDisplayKey key;

    public EditCodingRulesSettingsAction(HighlightDisplayKey key) {
        this.key = key;
    }

    /**
     * Edits the profile with this action's rule selected.
     *
     * @return true when the settings were applied (OK), false when cancelled
     */
    public boolean editToolSettings(Project project, AnalysisProfile profile, boolean canChooseDifferentProfile) {
        return editToolSettings(project, profile, canChooseDifferentProfile, key.toString());
    }

    /**
     * Edits the profile, with the named rule selected when one is given (null selects none).
     * canChooseDifferentProfile is true when the profile is the one the view is bound to; the
     * page edits the given profile either way, and the caller reloads it afterwards if so.
     *
     * @return true when the settings were applied (OK), false when cancelled
     */
    public static boolean editToolSettings(Project project, AnalysisProfile profile, boolean canChooseDifferentProfile,
                                           String selectedToolShortName) {
        CodingRulesConfigurable configurable = new CodingRulesConfigurable(profile, selectedToolShortName);
        return ShowSettingsUtil.getInstance().editConfigurable(project, configurable);
    }
}
