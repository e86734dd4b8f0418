/*
 * Manages named analysis profiles for the whole application. The profiles are kept as schemes in a
 * qaplug_profiles config folder through a SchemesManager, while a small settings element holds the
 * severity data and the current root profile name. The scheme processor turns XML documents into
 * AnalysisProfile objects. When a scheme is added or the current one changes, it pushes the
 * profile to every open project's project-level manager and notifies the registered listeners.
 * Profiles load lazily, once, on the first getProfiles call, and a default profile is created when
 * none exist.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.ExportableApplicationComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.Scheme;
import com.intellij.openapi.options.SchemeProcessor;
import com.intellij.openapi.options.SchemesManager;
import com.intellij.openapi.options.SchemesManagerFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.profile.ApplicationProfileManager;
import com.intellij.profile.Profile;
import com.intellij.profile.ProfileChangeAdapter;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only the element built by getState goes to this app config file; the profiles themselves are
 * stored as separate scheme files by the schemes manager.
 */
@State(
        name = "AnalysisProfileManager",
        storages = {
                @Storage(
                        id = "default",
                        file = "$APP_CONFIG$/qaplug_config.xml")})
public class AnalysisProfileManager extends ApplicationProfileManager
        implements SeverityProvider,
        ExportableApplicationComponent,
        PersistentStateComponent<Element> {
    private static final Logger logger = Logger.getInstance(AnalysisProfileManager.class.getName());
    public static final String CODING_RULES = "CODING_RULES";

    private CodingRuleRegistrar rulesRegistrar;
    // Plain list, so both fireProfileChanged overloads notify listeners in the order they were
    // added.
    private List<ProfileChangeAdapter> changeListeners;

    public SchemesManager<AnalysisProfile, AnalysisProfile> getSchemesManager() {
        return schemesManager;
    }

    // Flipped to true by the first initProfiles call and never reset; after that, schemes are not
    // reloaded, even when that first call returned early in unit-test mode.
    private AtomicBoolean wasInitialized;

    // Each compute builds a new, unregistered "Default" profile; getRootProfile uses it only when
    // there is no current scheme and no loaded profile.
    private Computable defaultProfileComputable;
    private SeverityRegistrar severityRegistrar;

    // Reading builds a profile named by the document root's profile_name attribute and then loads
    // the root element into it.
    private final SchemeProcessor<AnalysisProfile> schemeProcessor = new SchemeProcessor<AnalysisProfile>() {
        public AnalysisProfile readScheme(Document document) throws InvalidDataException, IOException, JDOMException {
            AnalysisProfile analysisProfile = new AnalysisProfile(CodingRuleRegistrar.getInstance(), AnalysisProfileManager.getInstance(), AnalysisProfileManager.getProfileName(document));
            analysisProfile.load(document.getRootElement());
            return analysisProfile;
        }

        // A profile that reports it was never initialized is not written out.
        public boolean shouldBeSaved(AnalysisProfile analysisProfile) {
            return analysisProfile.wasInitialized();
        }

        public void initScheme(AnalysisProfile analysisProfile) {
        }

        public Document writeScheme(AnalysisProfile analysisProfile) throws WriteExternalException {
            return analysisProfile.saveToDocument();
        }

        // The new profile is wrapped for each open project before listeners hear about it, so
        // listeners can rely on the project wrappers existing.
        public void onSchemeAdded(AnalysisProfile analysisProfile) {
            AnalysisProfileManager.this.initProfile(analysisProfile);
            AnalysisProfileManager.this.fireProfileChanged(analysisProfile);
            AnalysisProfileManager.this.onProfilesChanged();
        }

        public void onSchemeDeleted(AnalysisProfile analysisProfile) {
            AnalysisProfileManager.this.onProfilesChanged();
        }

        // The scheme argument is passed as the old profile and the manager's current scheme as the
        // new one; nothing is fired when there is no current scheme.
        public void onCurrentSchemeChanged(Scheme scheme) {
            Profile profile = AnalysisProfileManager.this.schemesManager.getCurrentScheme();
            if (profile != null) {
                AnalysisProfileManager.this.fireProfileChanged((Profile)scheme, profile, null);
            }

            AnalysisProfileManager.this.onProfilesChanged();
        }
    };
    // Field initializers run in declaration order, so schemeProcessor is already assigned here;
    // moving this line above it would hand the factory a null processor.
    private final SchemesManager<AnalysisProfile, AnalysisProfile> schemesManager = SchemesManagerFactory.getInstance()
            .createSchemesManager("$ROOT_CONFIG$/qaplug_profiles", schemeProcessor, RoamingType.PER_USER);

    // Each call returns a fresh "Default" profile that is not registered; it appears in the
    // manager only after addProfile.
    public Profile createProfile() {
        return new AnalysisProfile(CodingRuleRegistrar.getInstance(), getInstance(), "Default");
    }

    public void addProfileChangeListener(ProfileChangeAdapter listener) {
        this.changeListeners.add(listener);
    }

    // ContainerUtil.add ties the listener's lifetime to parentDisposable, removing it from the
    // list when that disposable is disposed.
    public void addProfileChangeListener(ProfileChangeAdapter listener, Disposable parentDisposable) {
        ContainerUtil.add(listener, this.changeListeners, parentDisposable);
    }

    public void removeProfileChangeListener(ProfileChangeAdapter listener) {
        this.changeListeners.remove(listener);
    }

    public void fireProfileChanged(Profile profile) {
        Iterator listenerIterator = this.changeListeners.iterator();

        while(listenerIterator.hasNext()) {
            ProfileChangeAdapter listener = (ProfileChangeAdapter)listenerIterator.next();
            listener.profileChanged(profile);
        }

    }

    // Takes the first public method named profileActivated that getMethods returns, and that order
    // is unspecified. A missing method or a failed call is logged as a warning, and the loop goes
    // on to the next listener.
    public void fireProfileChanged(Profile oldProfile, Profile profile, @Nullable NamedScope scope) {
        Iterator listenerIterator = this.changeListeners.iterator();

        while(listenerIterator.hasNext()) {
            ProfileChangeAdapter listener = (ProfileChangeAdapter)listenerIterator.next();

            try {
                // profileActivated takes either (scope, oldProfile, profile) or (oldProfile, profile)
                Method profileActivated = null;
                for (Method method : listener.getClass().getMethods()) {
                    if ("profileActivated".equals(method.getName())) {
                        profileActivated = method;
                        break;
                    }
                }
                if (profileActivated == null) {
                    throw new NoSuchMethodException("profileActivated");
                }
                if(profileActivated.getParameterTypes().length == 3) {
                    profileActivated.invoke(listener, scope, oldProfile, profile);
                } else {
                    profileActivated.invoke(listener, oldProfile, profile);
                }
            } catch (NoSuchMethodException e) {
                logger.warn(e);
            } catch (InvocationTargetException e) {
                logger.warn(e);
            } catch (IllegalAccessException e) {
                logger.warn(e);
            }
        }

    }

    // Listeners fire before the switch, and only when a current scheme exists and the name
    // differs. For example, with current "Default", setRootProfile("Strict") fires (Default,
    // Strict) and then makes Strict current. An unknown name resolves through getProfile to the
    // root profile.
    public void setRootProfile(String rootProfile) {
        Profile profile = this.schemesManager.getCurrentScheme();
        if(profile != null && !Comparing.strEqual(rootProfile, profile.getName())) {
            this.fireProfileChanged(profile, this.getProfile(rootProfile), null);
        }

        this.schemesManager.setCurrentSchemeName(rootProfile);
    }

    // Falls back in order: the current scheme, then the first profile from getProfiles (which
    // triggers the lazy load), then a new default from the computable.
    public Profile getRootProfile() {
        Profile profile = this.schemesManager.getCurrentScheme();
        if(profile != null) {
            return profile;
        } else {
            Collection<Profile> profiles = this.getProfiles();
            return profiles.isEmpty()?(Profile)this.defaultProfileComputable.compute():profiles.iterator().next();
        }
    }

    // The cast requires an AnalysisProfile; the true flag replaces an existing scheme of the same
    // name.
    public void addProfile(Profile profile) {
        this.schemesManager.addNewScheme((AnalysisProfile)profile, true);
    }

    // Copies the QAPlug analyze action's icon onto the Analyze menu and prefixes the action text
    // with "&", which marks its first character as the mnemonic.
    public void initComponent() {
        ActionManager manager = ActionManager.getInstance();
        Presentation analyzePresentation = manager.getAction("QAPlug.AnalyzeMenu.AnalyzeCode").getTemplatePresentation();
        Presentation menuPresentation = manager.getAction("AnalyzeMenu").getTemplatePresentation();
        menuPresentation.setIcon(analyzePresentation.getIcon());
        analyzePresentation.setText("&" + analyzePresentation.getText());
    }

    public void disposeComponent() {
    }

    @NotNull
    public String getComponentName() {
        return "AnalysisProfileManager";
    }

    public String getProfileType() {
        return CODING_RULES;
    }

    // Returns a copy, so callers can change the list without touching the schemes manager.
    public Collection<Profile> getProfiles() {
        this.initProfiles();
        return new ArrayList(this.schemesManager.getAllSchemes());
    }

    // getAndSet lets only the first caller load; later or concurrent callers skip straight past,
    // even while that first load is still running.
    private void initProfiles() {
        if(!this.wasInitialized.getAndSet(true)) {
            if(ApplicationManager.getApplication().isUnitTestMode()) {
                return;
            }

            this.schemesManager.loadSchemes();
            List profiles = this.schemesManager.getAllSchemes();
            // With nothing on disk, a default profile based on AnalysisProfile.getDefaultProfile
            // is created; otherwise each loaded scheme is added again, replacing itself by name.
            if(profiles.isEmpty()) {
                this.createDefaultProfile();
            } else {
                Iterator profileIterator = profiles.iterator();

                while(profileIterator.hasNext()) {
                    Object profile = profileIterator.next();
                    this.addProfile((Profile)profile);
                }
            }
        }

    }

    private void createDefaultProfile() {
        AnalysisProfile profile = (AnalysisProfile)this.createProfile();
        profile.setBaseProfile(AnalysisProfile.getDefaultProfile());
        this.addProfile(profile);
    }

    // Exact-name lookup. A missing name yields the root profile or null, depending on the flag.
    public Profile getProfile(@NotNull String name, boolean returnRootProfileIfNamedIsAbsent) {
        if(name == null) {
            throw new IllegalArgumentException("Argument for @NotNull parameter \'name\' of com/pellarex/qaplug/scanner/AnalysisProfileManager.getProfile must not be null");
        } else {
            Profile profile = this.schemesManager.findSchemeByName(name);
            if(profile != null) {
                return profile;
            } else {
                return returnRootProfileIfNamedIsAbsent?this.getRootProfile():null;
            }
        }
    }

    // Always falls back to the root profile when the name is unknown.
    public Profile getProfile(@NotNull String name) {
        if(name == null) {
            throw new IllegalArgumentException("Argument for @NotNull parameter \'name\' of com/pellarex/qaplug/scanner/AnalysisProfileManager.getProfile must not be null");
        } else {
            return this.getProfile(name, true);
        }
    }

    // Replaces the scheme by name and re-wraps the profile for each open project; it does not call
    // any listener itself.
    public void updateProfile(Profile profile) {
        this.schemesManager.addNewScheme((AnalysisProfile)profile, true);
        this.initProfile(profile);
    }

    public String[] getAvailableProfileNames() {
        return ArrayUtil.toStringArray(this.schemesManager.getAllSchemeNames());
    }

    // Unknown names are ignored.
    public void deleteProfile(String name) {
        Profile profile = this.schemesManager.findSchemeByName(name);
        if(profile != null) {
            this.schemesManager.removeScheme((AnalysisProfile)profile);
        }

    }

    // The name comes from the root element's profile_name attribute, or "unnamed" when that
    // attribute is absent.
    private static String getProfileName(Document document) throws JDOMException, IOException {
        String profileName = getAttributeValue(document, "profile_name");
        return profileName != null?profileName:"unnamed";
    }

    // Empty hook, called by the scheme processor after each add, delete and current-scheme change.
    public void onProfilesChanged() {
    }

    private static String getAttributeValue(Document document, String attrName) throws JDOMException, IOException {
        Element rootElement = document.getRootElement();
        String attributeValue = rootElement.getAttributeValue(attrName);
        return attributeValue;
    }

    // Gives every currently open project's project-level manager a wrapper for this profile.
    private void initProfile(Profile profile) {
        for(Project project : ProjectManager.getInstance().getOpenProjects()) {
            AnalysisProjectProfileManager.getInstance(project).initProfileWrapper(profile);
        }

    }

    @NotNull
    public File[] getExportFiles() {
        return new File[]{getProfileDirectory()};
    }

    // Creates only the last folder level when it is missing; returns null if the folder neither
    // exists nor can be created.
    public static File getProfileDirectory() {
        String path = PathManager.getConfigPath() + File.separator + "qaplug_profiles";
        File file = new File(path);
        return !file.exists() && !file.mkdir()?null:file;
    }

    @NotNull
    public String getPresentableName() {
        return "Analysis Profile Manager";
    }

    public static AnalysisProfileManager getInstance() {
        return ApplicationManager.getApplication().getComponent(AnalysisProfileManager.class);
    }

    public SeverityRegistrar getSeverityRegistrar() {
        return this.severityRegistrar;
    }

    // Returns the same registrar as getSeverityRegistrar.
    public SeverityRegistrar getOwnSeverityRegistrar() {
        return this.severityRegistrar;
    }

    // Severity data is written first, then a root_profile child with the root's name. Calling
    // getRootProfile here can trigger the lazy profile load. A write failure yields null instead
    // of an element.
    public Element getState() {
        Element element = new Element("settings");

        try {
            this.severityRegistrar.writeExternal(element);
            if (getRootProfile() != null) {
                Element rootProfileElement = new Element("root_profile");
                rootProfileElement.setAttribute("name", getRootProfile().getName());
                element.addContent(rootProfileElement);
            }
            return element;
        } catch (WriteExternalException e) {
            return null;
        }
    }

    // Severity data is read before the root profile is restored. Restoring goes through
    // setRootProfile, so listeners may fire during loading; a read failure is logged as an error.
    public void loadState(Element element) {
        try {
            this.severityRegistrar.readExternal(element);
            Element rootProfileElement = element.getChild("root_profile");
            if (rootProfileElement != null) {
                setRootProfile(rootProfileElement.getAttributeValue("name"));
            }
        } catch (InvalidDataException e) {
            logger.error(e);
        }

    }

    public CodingRuleRegistrar getRulesRegistrar() {
        return this.rulesRegistrar;
    }

    // Runs after the field initializers, so schemeProcessor and schemesManager already exist here
    // while the listener list and the flags are still being set.
    public AnalysisProfileManager() {
        this.rulesRegistrar = new CodingRuleRegistrar();
        this.changeListeners = new ArrayList();
        this.wasInitialized = new AtomicBoolean(false);
        this.defaultProfileComputable = new Computable() {
            public Profile compute() {
                return new AnalysisProfile(CodingRuleRegistrar.getInstance(), AnalysisProfileManager.getInstance(), "Default");
            }
        };
        this.severityRegistrar = new SeverityRegistrar();
    }
}
