/*
 * Settings page for one analysis profile, wrapping a SingleAnalysisProfilePanel built on the
 * profile's modifiable model. Modified, apply and reset checks go to the panel, and reset also
 * selects the named rule when one was given. After disposeUIResources the panel is null, so
 * createComponent then returns null.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;
import javax.swing.JComponent;

public class CodingRulesConfigurable implements Configurable {

    private AnalysisProfile profile;
    private String codingRuleName;
    private SingleAnalysisProfilePanel profilePanel;


    public CodingRulesConfigurable(final AnalysisProfile profile, final String codingRuleName) {
        this.profile = profile;
        this.codingRuleName = codingRuleName;
        // The panel is built eagerly, once for each configurable, from a modifiable copy of the
        // profile.
        profilePanel = new SingleAnalysisProfilePanel(this.profile.getName(), profile.getModifiableModel());
    }

    public String getDisplayName() {
        return "Profile: " + profile.getName();
    }

    public Icon getIcon() {
        return IconLoader.getIcon("/general/configurableErrorHighlighting.png");
    }

    public String getHelpTopic() {
        return "preferences.errorHighlight";
    }

    public JComponent createComponent() {
        return profilePanel;
    }

    public boolean isModified() {
           return profilePanel.isModified();
    }

    public void apply() throws ConfigurationException {
        profilePanel.apply();
    }

    public void reset() {
        profilePanel.reset();
        // The rule is selected again on every reset, not only the first.
        if(codingRuleName != null){
            profilePanel.selectCodingRule(codingRuleName);
        }
    }

    public void disposeUIResources() {
        if(profilePanel != null){
            profilePanel.disposeUI();
            profilePanel = null;
        }
    }
}
