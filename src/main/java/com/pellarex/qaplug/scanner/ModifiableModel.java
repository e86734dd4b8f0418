package com.pellarex.qaplug.scanner;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.profile.Profile;

import java.io.IOException;

/**
 * An editable analysis profile: the copy the settings pages change and then commit to its parent
 * profile. AnalysisProfile implements it.
 */
public interface ModifiableModel extends Profile {

    /** The profile this copy was made from and commits to, or null. */
    AnalysisProfile getParentProfile();

    AnalysisProfileEntry[] getCodingRules();

    AnalysisProfileEntry[] getUserCodingRules();

    void enableCodingRule(String shortName);

    void disableCodingRule(String shortName);

    boolean isCodingRuleEnabled(HighlightDisplayKey key);

    HighlightDisplayLevel getErrorLevel(HighlightDisplayKey key);

    void setErrorLevel(HighlightDisplayKey key, HighlightDisplayLevel level);

    /** Whether the rule's setting differs from the base profile. */
    boolean isProperSetting(HighlightDisplayKey key);

    void resetToBase();

    void resetToEmpty();

    /** Takes over the rule states and settings of the given profile. */
    void copyFrom(AnalysisProfile profile);

    /** Takes over the given profile's settings (through its stored form). */
    void copyFrom(Profile profile);

    /** Makes the given profile the base this one differs from. */
    void inheritFrom(AnalysisProfile profile);

    boolean isChanged();

    void setModified(boolean modified);

    /** Pushes the changes into the parent profile and stores it. */
    void commit() throws IOException;
}
