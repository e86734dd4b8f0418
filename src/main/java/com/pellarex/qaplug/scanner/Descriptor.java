package com.pellarex.qaplug.scanner;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.WriteExternalException;

import java.io.IOException;

import javax.swing.JComponent;

import org.jdom.Element;

/**
 * One rule in the profile editor. It keeps the rule's level, enabled flag and settings as they
 * were when the editor took the rule, so the editor can tell what changed since.
 */
public class Descriptor {
    private static final Logger logger = Logger.getInstance(Descriptor.class.getName());

    private final AnalysisProfileEntry codingRule;
    private final HighlightDisplayKey key;
    private final HighlightDisplayLevel level;
    private final boolean enabled;
    private final Element config;
    private JComponent additionalConfigPanel;

    public Descriptor(AnalysisProfileEntry codingRule, AnalysisProfile profile) {
        this.codingRule = codingRule;
        key = HighlightDisplayKey.find(codingRule.getShortName());
        level = profile.getErrorLevel(key);
        enabled = profile.isCodingRuleEnabled(key);
        Element options = new Element("options");
        try {
            codingRule.writeSettings(options);
        } catch (WriteExternalException e) {
            logger.error(e);
            options = null;
        }
        config = options;
    }

    public AnalysisProfileEntry getCodingRule() {
        return codingRule;
    }

    public HighlightDisplayKey getKey() {
        return key;
    }

    /** The rule's level when the descriptor was made. */
    public HighlightDisplayLevel getLevel() {
        return level;
    }

    /** Whether the rule was enabled when the descriptor was made. */
    public boolean isEnabled() {
        return enabled;
    }

    /** The rule's settings when the descriptor was made ("options" element), or null. */
    public Element getConfig() {
        return config;
    }

    public String getText() {
        return codingRule.getDisplayName();
    }

    /**
     * The category the rule is listed under: its Sonar-way group, or else its engine's category;
     * "Generic" when that is empty.
     */
    public String getGroup(boolean showSonarWay) {
        String group = showSonarWay ? codingRule.getGroupDisplayName() : codingRule.getOrigCategory();
        return group == null || group.length() == 0 ? "Generic" : group;
    }

    /** The rule's HTML description, or null when it has none or it cannot be read. */
    public String loadDescription() {
        try {
            return codingRule.loadDescription();
        } catch (IOException e) {
            logger.debug(e);
            return null;
        }
    }

    /** The editor of the rule's parameters (made once, until resetConfigPanel), or null. */
    public JComponent getAdditionalConfigPanel() {
        if (additionalConfigPanel == null) {
            additionalConfigPanel = codingRule.createOptionsPanel();
        }
        return additionalConfigPanel;
    }

    /** Drops the editor, so the next one shows the rule's current values. */
    public void resetConfigPanel() {
        additionalConfigPanel = null;
    }

    /** The rule's text, as the tree shows it by default. */
    @Override
    public String toString() {
        return getText();
    }
}
