package com.pellarex.qaplug.scanner;

import com.intellij.openapi.util.Condition;
import com.intellij.profile.Profile;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box of analysis profiles, sorted by name, optionally headed by USE_GLOBAL_PROFILE (the
 * project then uses the IDE's profile). Project profiles are marked "(project)".
 */
public class ProfilesComboBox extends JComboBox {
    /**
     * The entry that stands for "no project profile, use the global one".
     */
    public static final String USE_GLOBAL_PROFILE = "Use global settings";

    private AnalysisProjectProfileManager projectProfileManager;
    private Condition<ModifiableModel> updateCallback;

    public ProfilesComboBox() {
        setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Profile) {
                    final Profile profile = (Profile)value;
                    setText(isProjectProfile(profile) ? profile.getName() + " (project)" : profile.getName());
                }
                return this;
            }
        });
        // Picking a profile is reported to the update callback, if there is one.
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED && updateCallback != null
                        && e.getItem() instanceof ModifiableModel) {
                    updateCallback.value((ModifiableModel)e.getItem());
                }
            }
        });
    }

    /**
     * Fills the combo with USE_GLOBAL_PROFILE and the given profiles, and selects selectedProfile
     * (USE_GLOBAL_PROFILE when it is null).
     */
    public void createProfilesCombo(Profile selectedProfile, Set<Profile> profiles,
                                    AnalysisProjectProfileManager projectProfileManager) {
        reloadProfiles(projectProfileManager, true, profiles, selectedProfile);
        if (selectedProfile == null) {
            setSelectedItem(USE_GLOBAL_PROFILE);
        }
    }

    public void setUpdateCallback(Condition<ModifiableModel> updateCallback) {
        this.updateCallback = updateCallback;
    }

    /**
     * Reloads the list with USE_GLOBAL_PROFILE first.
     */
    public void reloadProfiles(AnalysisProjectProfileManager projectProfileManager, Set<Profile> profiles,
                               Profile selectedProfile) {
        reloadProfiles(projectProfileManager, true, profiles, selectedProfile);
    }

    /**
     * Replaces the list with the given profiles (and USE_GLOBAL_PROFILE first when plusGlobal),
     * then selects selectedProfile; when that is null, the entry selected before keeps its
     * selection if a profile of the same name is still listed, otherwise the first entry is
     * selected.
     */
    public void reloadProfiles(AnalysisProjectProfileManager projectProfileManager, boolean plusGlobal,
                               Set<Profile> profiles, Profile selectedProfile) {
        this.projectProfileManager = projectProfileManager;
        final Object previous = getSelectedItem();
        final List<Profile> sorted = new ArrayList<Profile>(profiles);
        Collections.sort(sorted, new Comparator<Profile>() {
            public int compare(Profile p1, Profile p2) {
                return p1.getName().compareToIgnoreCase(p2.getName());
            }
        });
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        if (plusGlobal) {
            model.addElement(USE_GLOBAL_PROFILE);
        }
        for (Profile profile : sorted) {
            model.addElement(profile);
        }
        Object toSelect = null;
        if (selectedProfile != null) {
            toSelect = findByName(sorted, selectedProfile.getName());
        } else if (previous instanceof Profile) {
            toSelect = findByName(sorted, ((Profile)previous).getName());
        } else if (plusGlobal && USE_GLOBAL_PROFILE.equals(previous)) {
            toSelect = USE_GLOBAL_PROFILE;
        }
        if (toSelect == null && model.getSize() > 0) {
            toSelect = model.getElementAt(0);
        }
        model.setSelectedItem(toSelect);
        setModel(model);
    }

    private static Profile findByName(List<Profile> profiles, String name) {
        for (Profile profile : profiles) {
            if (profile.getName().equals(name)) {
                return profile;
            }
        }
        return null;
    }

    private boolean isProjectProfile(Profile profile) {
        return projectProfileManager != null && profile instanceof AnalysisProfile
                && ((AnalysisProfile)profile).getProfileManager() == projectProfileManager;
    }
}
