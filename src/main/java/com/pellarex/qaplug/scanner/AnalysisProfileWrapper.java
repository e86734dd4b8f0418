/*
 * Wraps one AnalysisProfile for per-project use and forwards its lookups to that profile. init
 * tells every rule entry that a project opened. cleanup tells every entry that the project closed
 * and then cleans up the profile.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class AnalysisProfileWrapper {
    private final AnalysisProfile analysisProfile;

    public AnalysisProfileWrapper(AnalysisProfile analysisProfile) {
        this.analysisProfile = analysisProfile;
    }

    public AnalysisProfileEntry[] getCodingRules() {
        return this.analysisProfile.getCodingRules();
    }

    /**
     * Keeps rule order and filters by looking up each entry's key from its short name. For
     * example, rules A, B and C with B disabled give A and C.
     */
    public AnalysisProfileEntry[] getHighlightingLocalCodeRules() {
        List<AnalysisProfileEntry> codingRules = new ArrayList<>();

        for (AnalysisProfileEntry codingRule : getCodingRules()) {
            if (analysisProfile.isCodingRuleEnabled(HighlightDisplayKey.find(codingRule.getShortName()))) {
                codingRules.add(codingRule);
            }
        }

        return codingRules.toArray(new AnalysisProfileEntry[codingRules.size()]);
    }

    public String getName() {
        return this.analysisProfile.getName();
    }

    public boolean isCodingRuleEnabled(HighlightDisplayKey key) {
        return this.analysisProfile.isCodingRuleEnabled(key);
    }

    public AnalysisProfileEntry getCodingRule(String shortName) {
        return this.analysisProfile.getCodingRule(shortName);
    }

    public void init(Project project) {
        for (AnalysisProfileEntry codingRule : this.analysisProfile.getCodingRules()) {
            codingRule.projectOpened(project);
        }

    }

    /**
     * Entries are notified before the profile's own cleanup runs.
     */
    public void cleanup(Project project) {
        for (AnalysisProfileEntry codingRule : this.analysisProfile.getCodingRules()) {
            codingRule.projectClosed(project);
        }

        this.analysisProfile.cleanup();
    }

    public AnalysisProfile getAnalysisProfile() {
        return this.analysisProfile;
    }

    public HighlightDisplayLevel getErrorLevel(HighlightDisplayKey key) {
        return this.analysisProfile.getErrorLevel(key);
    }
}
