/*
 * Settings-tree entry for one analysis profile, exposing a ModifiableModel's name and icon and
 * delegating editing to a SingleAnalysisProfilePanel. The panel is created lazily on the first
 * getPanel call. isModified and disposeUIResources tolerate the panel being absent, while apply
 * and reset expect it to exist already, which createOptionsPanel ensures.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.NamedConfigurable;
import com.pellarex.qaplug.QAPlugBundle;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Manages configurable entry for every profile
 */
public class AnalysisConfigurable extends NamedConfigurable<ModifiableModel>
{

	/**
	 * Created on demand by getPanel from the current model; null until then.
	 */
	private SingleAnalysisProfilePanel singleAnalysisProfilePanel;
	// --- private ---
	// members
	private QAPlugProjectProfilesConfigurable profilesConfigurable;
	private static final Icon defaultProfileIcon = AllIcons.Ide.LocalScope;
	private static final Icon defaultProjectProfileIcon = AllIcons.Nodes.Project;
	/**
	 * Replaced by the panel's model on apply, so later name and icon reads reflect applied edits.
	 */
	private ModifiableModel modifiableModel;

	/**
	 * Manages configurable entry for every profile
	 */
	public AnalysisConfigurable(final ModifiableModel modifiableModel, Runnable updater,
		final QAPlugProjectProfilesConfigurable profilesConfigurable) 
	{
		super(true, updater);
		this.modifiableModel = modifiableModel;
		this.profilesConfigurable = profilesConfigurable;
	}

	public void setDisplayName(final String name) 
	{
		modifiableModel.setName(name);
	}

	public ModifiableModel getEditableObject() 
	{
		return modifiableModel;
	}

	public String getBannerSlogan() 
	{
		return QAPlugBundle.message("profile.analysis.profile.banner.0", getDisplayName());
	}

	public String getDisplayName() 
	{
		return getEditableObject().getName();
	}

	public Icon getIcon() 
	{
		final ModifiableModel profile = getEditableObject();
		// Local profiles get the scope icon, every other profile the project icon.
		if (profile.isLocal()) 
		{
			return defaultProfileIcon;
		} 
		return defaultProjectProfileIcon;
	}

	public boolean isResetEnabled() 
	{
		return getPanel().isResetEnabled();
	}

	public void resetToBaseAction() 
	{
		getPanel().resetToBaseAction();
	}

	public void resetToEmptyAction() 
	{
		getPanel().resetToEmptyAction();
	}

	public String getHelpTopic() 
	{
		return null;
	}

	public JComponent createOptionsPanel() 
	{
		return getPanel();
	}

	public boolean isModified() 
	{
		// Returns false without creating the panel, so a profile whose panel was never opened
		// never reports changes.
		return singleAnalysisProfilePanel != null && singleAnalysisProfilePanel.isModified();
	}

	public void apply() throws ConfigurationException 
	{
		singleAnalysisProfilePanel.apply();
		// After the panel applies its edits, its model becomes this entry's model.
		modifiableModel = singleAnalysisProfilePanel.getModifiableModel();
	}

	public void reset() 
	{
		singleAnalysisProfilePanel.reset();
	}

	public void disposeUIResources() 
	{
		if (singleAnalysisProfilePanel != null) 
		{
			singleAnalysisProfilePanel.disposeUI();
		}
	}

	public void setModified(boolean modified) 
	{
		getPanel().setSelectedProfileModified(modified);
	}

	public void filterTree(String filter) 
	{
		final SingleAnalysisProfilePanel panel = getPanel();
		// The filter is both stored on the panel and applied to its tree.
		panel.setFilter(filter);
		panel.filterTree(filter);
	}

	public void selectCodingRule(String ruleName) 
	{
		getPanel().selectCodingRule(ruleName);
	}

	public SingleAnalysisProfilePanel getPanel() 
	{
		if (singleAnalysisProfilePanel == null) 
		{
			singleAnalysisProfilePanel = new SingleAnalysisProfilePanel(modifiableModel.getName(), modifiableModel);
		}
		return singleAnalysisProfilePanel;
	}
}
