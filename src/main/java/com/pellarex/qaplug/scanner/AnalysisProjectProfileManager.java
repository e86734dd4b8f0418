package com.pellarex.qaplug.scanner;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.packageDependencies.DependencyValidationManager;
import com.intellij.profile.Profile;
import com.intellij.profile.ProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.scope.packageSet.FilePatternPackageSet;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.psi.search.scope.packageSet.PackageSet;
import com.intellij.util.ArrayUtil;
import com.pellarex.qaplug.QAPlugConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * The project's analysis profiles and how the project uses them: whether it uses a project-level
 * profile or the IDE's root profile, which profile is its default, and which profile applies to
 * each named scope. It also keeps a wrapper of every profile (IDE and project ones) whose rules are
 * told when the project opens and closes. Stored in the project's file.
 */
@State(
        name = QAPlugConstants.STATE_ANALYSIS_PROJECT_PROFILE,
        storages = @Storage(id = "default", file = "$PROJECT_FILE$"))
public class AnalysisProjectProfileManager implements ProjectComponent, ProfileManager, SeverityProvider,
        PersistentStateComponent<Element> {
    private static final Logger logger = Logger.getInstance(AnalysisProjectProfileManager.class.getName());

    /** Pattern text of the scope of all files, as the project profiles page writes it. */
    private static final String ALL_FILES_TEXT = "file:*//*";

    private final Project project;
    private final Map<String, AnalysisProfile> profiles = new LinkedHashMap<String, AnalysisProfile>();
    private final Map<NamedScope, String> scopeProfiles = new LinkedHashMap<NamedScope, String>();
    private final Map<String, AnalysisProfileWrapper> wrappers = new LinkedHashMap<String, AnalysisProfileWrapper>();
    private String projectProfile;
    private boolean useProjectLevelSettings;

    public AnalysisProjectProfileManager(Project project) {
        this.project = project;
    }

    public static AnalysisProjectProfileManager getInstance(Project project) {
        return project.getComponent(AnalysisProjectProfileManager.class);
    }

    // ------------- component

    public void initComponent() {
    }

    public void disposeComponent() {
    }

    @NotNull
    public String getComponentName() {
        return QAPlugConstants.STATE_ANALYSIS_PROJECT_PROFILE;
    }

    /** Makes the wrappers of the IDE's and the project's profiles, telling their rules. */
    public void projectOpened() {
        for (Profile profile : AnalysisProfileManager.getInstance().getProfiles()) {
            initProfileWrapper(profile);
        }
        for (AnalysisProfile profile : new ArrayList<AnalysisProfile>(profiles.values())) {
            initProfileWrapper(profile);
        }
    }

    /** Tells the rules of every wrapped profile that the project closes. */
    public void projectClosed() {
        for (AnalysisProfileWrapper wrapper : wrappers.values()) {
            wrapper.cleanup(project);
        }
        wrappers.clear();
    }

    /** The page of the IDE's and the project's profiles (and the project's use of them). */
    public QAPlugProjectProfilesConfigurable getProfilesConfigurable() {
        return new QAPlugProjectProfilesConfigurable(project);
    }

    // ------------- wrappers

    /**
     * (Re)makes the wrapper of the profile: the rules of the wrapper it replaces are first told the
     * project is closed, then those of the profile now that it is open.
     */
    public void initProfileWrapper(Profile profile) {
        AnalysisProfileWrapper old = wrappers.remove(profile.getName());
        if (old != null) {
            old.cleanup(project);
        }
        AnalysisProfileWrapper wrapper = new AnalysisProfileWrapper((AnalysisProfile) profile);
        wrapper.init(project);
        wrappers.put(profile.getName(), wrapper);
    }

    // ------------- the project's use of profiles

    public boolean useProjectLevelProfileSettings() {
        return useProjectLevelSettings;
    }

    public void useProjectLevelProfileSettings(boolean useProjectLevelSettings) {
        this.useProjectLevelSettings = useProjectLevelSettings;
    }

    /** Name of the project's default profile, or null when none was chosen. */
    public String getProjectProfile() {
        return projectProfile;
    }

    public void setProjectProfile(String projectProfile) {
        this.projectProfile = projectProfile;
    }

    /**
     * The profile the project analyses with: its default profile when it uses project-level
     * settings and that profile exists, otherwise the IDE's root profile.
     */
    public Profile getProjectProfileImpl() {
        if (useProjectLevelSettings && projectProfile != null) {
            Profile profile = getProfile(projectProfile, false);
            if (profile != null) {
                return profile;
            }
        }
        return AnalysisProfileManager.getInstance().getRootProfile();
    }

    /**
     * The profile for the element's file: with project-level settings the profile of the first
     * assigned scope holding the file, else the project's default profile; otherwise the IDE's
     * root profile.
     */
    public AnalysisProfile getAnalysisProfile(PsiElement element) {
        if (useProjectLevelSettings) {
            PsiFile file = element.getContainingFile();
            DependencyValidationManager holder = DependencyValidationManager.getInstance(project);
            for (Map.Entry<NamedScope, String> entry : scopeProfiles.entrySet()) {
                PackageSet packageSet = entry.getKey().getValue();
                if (file != null && packageSet != null && packageSet.contains(file, holder)) {
                    Profile profile = getProfile(entry.getValue(), false);
                    if (profile != null) {
                        return (AnalysisProfile) profile;
                    }
                }
            }
        }
        return (AnalysisProfile) getProjectProfileImpl();
    }

    /** Scope -> name of the profile assigned to it, in assignment order. */
    public Map<NamedScope, String> getProfilesUsedInProject() {
        return new LinkedHashMap<NamedScope, String>(scopeProfiles);
    }

    public void clearProfileScopeAssignments() {
        scopeProfiles.clear();
    }

    /**
     * Assigns the profile to the scope. A name no profile has is replaced by the project's profile.
     *
     * @return the name of the profile assigned
     */
    public String assignProfileToScope(String profileName, NamedScope scope) {
        String name = profileName != null && getProfile(profileName, false) != null ? profileName : getProjectProfileImpl().getName();
        scopeProfiles.put(scope, name);
        return name;
    }

    // ------------- ProfileManager: the project's own profiles

    /** The project's own profiles. */
    public Collection<Profile> getProfiles() {
        return new ArrayList<Profile>(profiles.values());
    }

    /** Names of the project's own profiles. */
    public String[] getAvailableProfileNames() {
        return ArrayUtil.toStringArray(profiles.keySet());
    }

    /** A project profile, else an IDE profile of that name; else the project's profile. */
    public Profile getProfile(@NotNull String name) {
        return getProfile(name, true);
    }

    /**
     * A project profile, else an IDE profile of that name; when there is none, the project's
     * profile or null, as asked.
     */
    public Profile getProfile(@NotNull String name, boolean returnRootProfileIfNamedIsAbsent) {
        Profile profile = name == null ? null : profiles.get(name);
        if (profile == null && name != null) {
            profile = AnalysisProfileManager.getInstance().getProfile(name, false);
        }
        if (profile == null && returnRootProfileIfNamedIsAbsent) {
            return getProjectProfileImpl();
        }
        return profile;
    }

    /** Stores the profile as a project profile under its name and rewraps it. */
    public void updateProfile(Profile profile) {
        AnalysisProfile analysisProfile = (AnalysisProfile) profile;
        for (Map.Entry<String, AnalysisProfile> entry : new ArrayList<Map.Entry<String, AnalysisProfile>>(profiles.entrySet())) {
            // a renamed profile is stored under its new name only
            if (entry.getValue() == analysisProfile && !entry.getKey().equals(profile.getName())) {
                profiles.remove(entry.getKey());
            }
        }
        profiles.put(profile.getName(), analysisProfile);
        initProfileWrapper(profile);
    }

    /**
     * Removes the project profile of that name, its wrapper and its scope assignments; the project
     * then has no default profile if it was that one.
     */
    public void deleteProfile(String name) {
        if (profiles.remove(name) == null) {
            return;
        }
        AnalysisProfileWrapper wrapper = wrappers.remove(name);
        if (wrapper != null) {
            wrapper.cleanup(project);
        }
        scopeProfiles.values().removeIf(name::equals);
        if (name.equals(projectProfile)) {
            projectProfile = null;
        }
    }

    // ------------- severities: the IDE's

    public SeverityRegistrar getOwnSeverityRegistrar() {
        return AnalysisProfileManager.getInstance().getOwnSeverityRegistrar();
    }

    // ------------- stored state

    /**
     * children: "settings" (use_project_profile, project_profile), "profile" per project profile
     * (its name in profile_name, then the profile's own content), "scope" per assignment (name,
     * pattern, profile).
     */
    public Element getState() {
        Element state = new Element("state");
        Element settings = new Element("settings");
        settings.setAttribute("use_project_profile", String.valueOf(useProjectLevelSettings));
        if (projectProfile != null) {
            settings.setAttribute("project_profile", projectProfile);
        }
        state.addContent(settings);
        for (AnalysisProfile profile : profiles.values()) {
            Element profileElement = new Element("profile");
            profileElement.setAttribute("profile_name", profile.getName());
            try {
                profile.writeExternal(profileElement);
            } catch (WriteExternalException e) {
                logger.error(e);
                continue;
            }
            state.addContent(profileElement);
        }
        for (Map.Entry<NamedScope, String> entry : scopeProfiles.entrySet()) {
            Element scopeElement = new Element("scope");
            scopeElement.setAttribute("name", entry.getKey().getName());
            PackageSet packageSet = entry.getKey().getValue();
            if (packageSet != null) {
                scopeElement.setAttribute("pattern", packageSet.getText());
            }
            scopeElement.setAttribute("profile", entry.getValue());
            state.addContent(scopeElement);
        }
        return state;
    }

    public void loadState(Element state) {
        profiles.clear();
        scopeProfiles.clear();
        Element settings = state.getChild("settings");
        useProjectLevelSettings = settings != null && Boolean.parseBoolean(settings.getAttributeValue("use_project_profile"));
        projectProfile = settings == null ? null : settings.getAttributeValue("project_profile");
        for (Object child : state.getChildren("profile")) {
            Element profileElement = (Element) child;
            String name = profileElement.getAttributeValue("profile_name");
            if (name == null) {
                continue;
            }
            AnalysisProfile profile = new AnalysisProfile(CodingRuleRegistrar.getInstance(), this, name);
            profile.load(profileElement);
            profile.setName(name);
            profile.setLocal(false);
            profiles.put(name, profile);
        }
        for (Object child : state.getChildren("scope")) {
            Element scopeElement = (Element) child;
            String name = scopeElement.getAttributeValue("name");
            String profile = scopeElement.getAttributeValue("profile");
            if (name != null && profile != null) {
                scopeProfiles.put(findScope(name, scopeElement.getAttributeValue("pattern")), profile);
            }
        }
    }

    /**
     * The project's scope of that name; else a scope of the files the stored pattern matches (all
     * files for the all-files pattern or none).
     */
    private NamedScope findScope(String name, String pattern) {
        NamedScope scope = DependencyValidationManager.getInstance(project).getScope(name);
        if (scope != null) {
            return scope;
        }
        String filePattern = pattern == null || ALL_FILES_TEXT.equals(pattern) ? "**" : pattern;
        return new NamedScope(name, new FilePatternPackageSet(filePattern));
    }
}
