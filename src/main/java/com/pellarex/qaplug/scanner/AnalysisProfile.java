/*
 * Keeps a named set of analysis rules, each with a state made of a highlight level and an enabled
 * flag, layered over a base profile, and reads and writes that set as XML. Rule entries are
 * created lazily from the registrar and the user rules loader and are keyed by short name. A
 * rule's state is looked up in the profile's own map, then in the base, and otherwise defaults to
 * disabled at MAJOR_HDL. The setters drop an own state that matches the base unless the profile is
 * locked. Edits are made on a copy from getModifiableModel and are written back to its parent by
 * commit, which also updates the profile manager and notifies listeners.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.ExternalInfo;
import com.intellij.openapi.options.ExternalizableScheme;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.profile.ProfileEx;
import com.intellij.profile.ProfileManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.ArrayUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class AnalysisProfile extends ProfileEx implements ModifiableModel, ExternalizableScheme {
    private static final Logger logger = Logger.getInstance(AnalysisProfile.class.getName());

    /**
     * Shared fallback profile created on the first getDefaultProfile call. It has no base, and its
     * states come from each rule's default level and default enabled flag.
     */
    private static AnalysisProfile defaultProfile;

    /**
     * Profile whose states apply to any rule with no own entry in codeRuleStates. The state
     * setters compare against it to decide whether to keep an override.
     */
    private AnalysisProfile baseProfile;
    private ExternalInfo externalInfo = new ExternalInfo();

    private CodingRuleRegistrar rulesRegistrar;
    /**
     * Expanded-node state of the rules tree. It is read in load, copied for a modifiable model,
     * and handed to the parent by reference on commit.
     */
    private ExternalizableTree visibleTreeState = new ExternalizableTree();
    /**
     * Set by the first initCodingRules call, so registrar rules are created at most once per
     * instance.
     */
    private final AtomicBoolean wasInitialized = new AtomicBoolean(false);

    /**
     * Per-rule overrides keyed by short name. A missing key means the state comes from the base,
     * and an empty map makes isDefault true.
     */
    private Map<String, CodeRuleState> codeRuleStates = new LinkedHashMap<String, CodeRuleState>();
    /**
     * Built-in rules from the registrar, kept in short-name order because the map is a TreeMap.
     */
    private Map<String, AnalysisProfileEntry> codingRules = new TreeMap<String, AnalysisProfileEntry>();
    /**
     * Rules from UserRulesLoader. The map is filled only while it is empty, and each rule is
     * enabled at CRITICAL_HDL when loaded.
     */
    private Map<String, AnalysisProfileEntry> userCodingRules = new TreeMap<String, AnalysisProfileEntry>();
    /**
     * When true, states taken from the base read as disabled, and overrides equal to the base are
     * kept instead of removed.
     */
    private boolean locked = false;
    /**
     * Change flag set from outside; isChanged reports it whatever the lock comparison gives.
     */
    private boolean modified = false;

    /**
     * Profile this instance was copied from by getModifiableModel. commit writes into it and then
     * clears this reference.
     */
    private AnalysisProfile parentProfile;
    /**
     * A null reason means the profile can be edited.
     */
    private String notEditableReason;

    /**
     * Level and enabled flag for one rule. It also holds the raw XML element of a rule read
     * without a registered key, so that element can be written back as it was read.
     */
    private static class CodeRuleState {
        private final HighlightDisplayLevel highlightDisplayLevel;
        private boolean enabled;
        private Element codeRuleElement = null;

        public HighlightDisplayLevel getLevel() {
            return highlightDisplayLevel;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Equality ignores the stored element, so a state read from XML can match a built one.
         * hashCode uses the level only, which stays consistent with this equals.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CodeRuleState)) {
                return false;
            }
            CodeRuleState state = (CodeRuleState)obj;
            return highlightDisplayLevel.equals(state.getLevel()) && enabled == state.isEnabled();
        }

        @Override
        public int hashCode() {
            return highlightDisplayLevel.hashCode();
        }

        public Element getCodeRuleElement() {
            return codeRuleElement;
        }

        public void setCodeRuleElement(Element element) {
            codeRuleElement = element;
        }

        private CodeRuleState(HighlightDisplayLevel level, boolean isEnabled) {
            highlightDisplayLevel = level;
            enabled = isEnabled;
        }
    }

    /**
     * Creates a profile with no base, so every rule without an own state reads as disabled at
     * MAJOR_HDL.
     */
    public AnalysisProfile(CodingRuleRegistrar rulesRegistrar, ProfileManager profileManager, @NotNull String name) {
        super(name);
        this.rulesRegistrar = rulesRegistrar;

        setProfileManager(profileManager);
    }

    /**
     * Copy constructor used for modifiable models. Rules are created while the base and parent are
     * still unset, so neither is initialized from here. copyFrom then replaces the states set
     * during user rule loading with the parent's own states and copies each rule's settings.
     */
    public AnalysisProfile(AnalysisProfile parentProfile) {
        super(parentProfile.getName());
        rulesRegistrar = parentProfile.rulesRegistrar;

        initCodingRules();
        initUserCodingRules();

        baseProfile = parentProfile.baseProfile;
        locked = parentProfile.locked;
        this.parentProfile = parentProfile;
        visibleTreeState = new ExternalizableTree(parentProfile.visibleTreeState);

        setProfileManager(parentProfile.getProfileManager());
        copyFrom(parentProfile);

    }

    /**
     * Uses the shared default profile as base, so rules without an own state take the default
     * levels and enabled flags.
     */
    public AnalysisProfile(String name, CodingRuleRegistrar rulesRegistrar, ProfileManager profileManager) {
        super(name);
        this.rulesRegistrar = rulesRegistrar;

        baseProfile = getDefaultProfile();
        setProfileManager(profileManager);
    }

    /**
     * Only built-in rules are visited; entries in userCodingRules keep their problem elements.
     */
    public void clearProblemElements() {
        for (Iterator<Map.Entry<String, AnalysisProfileEntry>> it = codingRules.entrySet().iterator(); it.hasNext();) {
            final Map.Entry<String, AnalysisProfileEntry> entry = it.next();
            final AnalysisProfileEntry ref = entry.getValue();
            ref.clearProblemElements();
        }
    }

    /**
     * Like clearProblemElements, this reaches built-in rules only.
     */
    public void cleanup() {
        for (Iterator<Map.Entry<String, AnalysisProfileEntry>> it = codingRules.entrySet().iterator(); it.hasNext();) {
            final Map.Entry<String, AnalysisProfileEntry> entry = it.next();
            final AnalysisProfileEntry ref = entry.getValue();
            ref.cleanup();
        }
    }

    public ExternalizableTree getExpandedNodes() {
        return visibleTreeState;
    }

    /**
     * The copy keeps this profile as its parent, so edits stay in the copy until commit writes
     * them back.
     */
    public AnalysisProfile getModifiableModel() {
        final AnalysisProfile analysisProfile = new AnalysisProfile(this);
        analysisProfile.externalInfo.copy(externalInfo);
        return analysisProfile;
    }
    /**
     * Returns null for a profile that is not local, so callers must handle a missing document. The
     * root carries the profile name beside the written rules.
     */
    public Document saveToDocument() throws WriteExternalException {
        if (isLocal()) {
            Element root = new Element("coding_rules");
            root.setAttribute("profile_name", myName);
            writeExternal(root);
            return new Document(root);
        }
        return null;
    }

    @Override
    public void readExternal(Element element) throws InvalidDataException {
        // Base class attributes are read first. Rules are then created so the per-rule loop can
        // find their entries, and old states are cleared so only rules named in this element have
        // an override.
        super.readExternal(element);
        initCodingRules();
        codeRuleStates.clear();

        final String isLockedString = element.getAttributeValue("is_locked");
        if (isLockedString != null) {
            locked = Boolean.parseBoolean(isLockedString);
        }
        final Element usedLevels = element.getChild("used_levels");
        // A used_levels child is loaded into the manager's severity registrar before the rules, so
        // the level names in the rules resolve against it.
        if (usedLevels != null) {
            ((SeverityProvider)getProfileManager()).getOwnSeverityRegistrar().readExternal(usedLevels);
        }

        // Whatever base was set before, a profile read from XML is layered over the shared default
        // profile.
        baseProfile = getDefaultProfile();
        for (Iterator iterator = element.getChildren("coding_rule").iterator(); iterator.hasNext();) {
            Element codeRuleElement = (Element)iterator.next();
            final String ruleName = codeRuleElement.getAttributeValue("class");
            String levelName = codeRuleElement.getAttributeValue("level");
            if (("ERROR".equals(levelName) || "WARNING".equals(levelName)) && getCodingRule(ruleName) != null) { // generic levels fall back to the rule's default severity
                levelName = getCodingRule(ruleName).getDefaultLevel().getSeverity().myName;
            }
            HighlightDisplayLevel level = HighlightDisplayLevel.find(((SeverityProvider)getProfileManager()).getOwnSeverityRegistrar().getSeverity(levelName));
            // An unresolved level, or DO_NOT_SHOW, is stored as MAJOR_HDL.
            if (level == null || level.equals(HighlightDisplayLevel.DO_NOT_SHOW)) {
                level = HighlightInfoType.MAJOR_HDL;
            }
            final String enabled = codeRuleElement.getAttributeValue("enabled");
            final HighlightDisplayKey highlightDisplayKey = HighlightDisplayKey.find(ruleName);
            // A missing enabled attribute reads as disabled. Each rule that is read gets an own
            // state, even when that state matches the base.
            final CodeRuleState codeRuleState = new CodeRuleState(level, enabled != null && Boolean.parseBoolean(enabled));
            codeRuleStates.put(ruleName, codeRuleState);
            // Without a registered key, the element itself is kept, and writeExternal emits it
            // unchanged instead of building a new one.
            if (highlightDisplayKey == null) {
                codeRuleState.setCodeRuleElement(codeRuleElement);
                continue;
            }
            final AnalysisProfileEntry tool = codingRules.get(ruleName);
            logger.assertTrue(tool != null);
            // Settings are read from the element only when the rule is present in codingRules.
            if (tool != null) {
                tool.readSettings(codeRuleElement);
            }
        }
    }

    @Override
    public void writeExternal(Element element) throws WriteExternalException {
        super.writeExternal(element);
        // The lock flag written here is read back from is_locked in readExternal.
        element.setAttribute("version", "1.0");
        element.setAttribute("is_locked", String.valueOf(locked));

        // Built-in rules and every rule with a state of its own (user rules, and rules read with no
        // registered key) are written, sorted by short name.
        final Set<String> codeRuleNames = new TreeSet<String>(codingRules.keySet());
        codeRuleNames.addAll(codeRuleStates.keySet());
        for (Iterator<String> iterator = codeRuleNames.iterator(); iterator.hasNext();) {
            String codeRuleName = iterator.next();
            // The state is the effective one, so a rule with no own entry is written with the
            // base's level.
            final CodeRuleState state = getCodingRuleState(codeRuleName);
            final HighlightDisplayKey key = HighlightDisplayKey.find(codeRuleName);
            // For example, a rule read without a registered key has a stored element, takes the
            // else branch and keeps its original XML.
            if (key != null && state.getCodeRuleElement() == null) {
                Element codeRuleElement = new Element("coding_rule");
                codeRuleElement.setAttribute("class", codeRuleName);
                codeRuleElement.setAttribute("level", state.getLevel().toString());
                // The enabled attribute uses the effective value, so in a locked profile a rule
                // that inherits from the base is written as disabled.
                codeRuleElement.setAttribute("enabled", Boolean.toString(isCodingRuleEnabled(key)));

                // Settings come from the built-in entry when one exists, and otherwise from the
                // user rule of that name.
                final AnalysisProfileEntry tool = codingRules.containsKey(codeRuleName) ? codingRules.get(codeRuleName) : userCodingRules.get(codeRuleName);
                logger.assertTrue(tool != null);
                if (tool != null) {
                    tool.writeSettings(codeRuleElement);
                }

                element.addContent(codeRuleElement);
            } else {
                final Element ruleElement = state.getCodeRuleElement();
                logger.assertTrue(ruleElement != null);
                // A JDOM element can have only one parent, so the stored element is detached from
                // wherever it was read from or last written to before it is added.
                if (ruleElement != null) ruleElement.detach();
                element.addContent(ruleElement);
            }
        }
    }

    public void load(Element element) {
        // The tree state is read only if the rules were read without an exception.
        try {
            readExternal(element);
            visibleTreeState.readExternal(element);
        }
        catch (Exception ex) {
            // Any failure is reported later as a non-modal error dialog on the UI thread. Whatever
            // was read before the failure stays in the profile.
            ApplicationManager.getApplication().invokeLater(
                new Runnable() {
                    public void run() {
                        Messages.showErrorDialog("Error occured during loading analysis profile", "Analysis profile error");
                    }
                },
                ModalityState.NON_MODAL);
        }
    }

    @NotNull
    public ExternalInfo getExternalInfo() {
        return externalInfo;
    }

    public boolean wasInitialized() {
        return wasInitialized.get();
    }

    /**
     * Synchronized so that concurrent callers create the default profile only once. The states are
     * filled from each rule's defaults, so every built-in rule has an own state in this profile.
     */
    public static synchronized AnalysisProfile getDefaultProfile() {
        if (defaultProfile == null) {
            defaultProfile = new AnalysisProfile(CodingRuleRegistrar.getInstance(), AnalysisProfileManager.getInstance(), "Default");
            final AnalysisProfileEntry[] codingRules = defaultProfile.getCodingRules();
            for (AnalysisProfileEntry codingRule : codingRules) {
                defaultProfile.codeRuleStates.put(codingRule.getShortName(), new CodeRuleState(codingRule.getDefaultLevel(), codingRule.isEnabledByDefault()));
            }
        }
        return defaultProfile;
    }

    public AnalysisProfile getParentProfile() {
        return parentProfile;
    }

    public String getBaseProfileName() {
        if (baseProfile == null) {
            return null;
        }
        return baseProfile.getName();
    }

    public void setBaseProfile(AnalysisProfile baseProfile) {
        this.baseProfile = baseProfile;
    }

    public void patchCodingRule(AnalysisProfileEntry codingRule) {
        codingRules.put(codingRule.getShortName(), codingRule);
    }

    public void enableCodingRule(String shortName, HighlightDisplayLevel level) {
        setCodingRuleState(shortName, new CodeRuleState(level, true));
    }

    public void enableCodingRule(String shortName) {
        setCodingRuleState(shortName, new CodeRuleState(getErrorLevel(HighlightDisplayKey.find(shortName)), true));
    }

    public void disableCodingRule(String shortName) {
        setCodingRuleState(shortName, new CodeRuleState(getErrorLevel(HighlightDisplayKey.find(shortName)), false));
    }

    /**
     * Keeps an override when there is no base or when the state differs from the base's effective
     * state. When it equals the base and the rule's settings also match, an unlocked profile drops
     * the override; for example, enabling a rule at the base's level and flag with equal settings
     * removes its entry. Otherwise, as in a locked profile, the state is stored.
     */
    private void setCodingRuleState(String shortName, CodeRuleState state) {
        if (baseProfile == null || !state.equals(baseProfile.getCodingRuleState(shortName))) {
            codeRuleStates.put(shortName, state);
        } else if (areEqual(shortName, this, baseProfile) && !locked) {
            codeRuleStates.remove(shortName);
        } else codeRuleStates.put(shortName, state);
    }

    /**
     * Lookup order is own state, then base state, then a disabled MAJOR_HDL state. In a locked
     * profile, a state taken from the base is returned as a disabled copy; the base's own state
     * is left as it is.
     */
    private CodeRuleState getCodingRuleState(String shortName) {
        CodeRuleState state = codeRuleStates.get(shortName);
        if (state == null && baseProfile != null) {
            state = baseProfile.getCodingRuleState(shortName);
            if (locked) {
                if (state != null) {
                    state = new CodeRuleState(state.getLevel(), false);
                }
            }
        }
        if (state == null) {
            state =  new CodeRuleState(HighlightInfoType.MAJOR_HDL, false);
        }
        return state;
    }

    /**
     * Reading a level can also write one. If the registrar no longer accepts the stored severity,
     * the rule is reset to MAJOR_HDL through setErrorLevel and that level is returned.
     */
    public HighlightDisplayLevel getErrorLevel(HighlightDisplayKey key) {
        final HighlightDisplayLevel level = getCodingRuleState(key.toString()).getLevel();
        if (!((SeverityProvider)getProfileManager()).getOwnSeverityRegistrar().isSeverityValid(level.getSeverity())){
            setErrorLevel(key, HighlightInfoType.MAJOR_HDL);
            return HighlightInfoType.MAJOR_HDL;
        }
        return level;
    }

    public boolean isCodingRuleEnabled(HighlightDisplayKey key) {
        CodeRuleState state = getCodingRuleState(key.toString());
        return state != null && state.isEnabled();
    }

    /**
     * Requires a parent set by getModifiableModel. After the copy is written back and the manager
     * is updated, the reference is cleared, so the model is no longer tied to its parent.
     */
    public void commit() throws IOException {
        logger.assertTrue(parentProfile != null);
        parentProfile.copyProfile(this);
        getProfileManager().updateProfile(parentProfile);
        parentProfile = null;
    }

    /**
     * The maps and the tree state are taken by reference, so the parent and the committed model
     * share them. copyFrom then takes the model's states and base before listeners are told.
     */
    private void copyProfile(AnalysisProfile profile) {
        myName = profile.myName;
        locked = profile.locked;
        visibleTreeState = profile.visibleTreeState;
        userCodingRules = profile.userCodingRules;
        codingRules = profile.codingRules;
        externalInfo.copy(profile.getExternalInfo());
        copyFrom(profile);

        AnalysisProfileManager.getInstance().fireProfileChanged(profile);
    }

    public boolean isChanged() {
        // Evaluated as (parent set and lock flag differs) or modified. For example, toggling the
        // lock in a model makes it changed even while modified is false.
        return parentProfile != null && parentProfile.locked != locked || modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Tells whether the rule needs an own state here, and tidies the map along the way. A stored
     * state equal to the base's, with equal settings, is dropped when the profile is unlocked and
     * reported as false. A missing state whose settings differ from the base is pinned to the
     * base's state and reported as true. With no base the answer is false.
     */
    public boolean isProperSetting(HighlightDisplayKey key) {
        if (baseProfile == null) return false;
        final String toolId = key.toString();
        final boolean areEqual = areEqual(toolId, this, baseProfile);
        if (codeRuleStates.keySet().contains(toolId)) {
            if (areEqual && codeRuleStates.get(toolId).equals(baseProfile.getCodingRuleState(toolId))) {
                if (!locked) {
                    codeRuleStates.remove(toolId);
                }
                return false;
            } else {
                return true;
            }
        } else {
            if (!areEqual) {
                codeRuleStates.put(key.toString(), baseProfile.getCodingRuleState(toolId));
                return true;
            } else {
                return false;
            }
        }
    }

    public void resetToBase() {
        codeRuleStates.clear();
        if (baseProfile != null) {
            initProfile(baseProfile);
            // A locked profile would read every state taken from the base as disabled. So the
            // base's states for its built-in and user rules are stored as own entries, which keeps
            // their enabled flags.
            if (locked) {
                for (AnalysisProfileEntry entry : (AnalysisProfileEntry[])ArrayUtils.addAll(baseProfile.getCodingRules(), baseProfile.getUserCodingRules())) {
                    final String shortName = entry.getShortName();
                    codeRuleStates.put(shortName, baseProfile.getCodingRuleState(shortName));
                }
            }
        }
    }

    /**
     * Disables each built-in rule at its current level; user rules keep their state.
     */
    public void resetToEmpty() {
        for (AnalysisProfileEntry entry : getCodingRules()) {
            disableCodingRule(entry.getShortName());
        }
    }

    public AnalysisProfileEntry getUserCodingRule(String shortName) {
        initUserCodingRules();
        return userCodingRules.get(shortName);
    }


    public AnalysisProfileEntry getCodingRule(String shortName) {
        initCodingRules();
        return codingRules.get(shortName);
    }

    /**
     * In unit test mode the lazy loading is skipped, and only rules already present are returned.
     */
    public AnalysisProfileEntry[] getUserCodingRules() {
        if (!ApplicationManager.getApplication().isUnitTestMode()) {
            initUserCodingRules();
        }
        return userCodingRules.values().toArray(new AnalysisProfileEntry[userCodingRules.values().size()]);
    }

    /**
     * Entries come out in short-name order because codingRules is a TreeMap.
     */
    public AnalysisProfileEntry[] getCodingRules() {
        if (!ApplicationManager.getApplication().isUnitTestMode()) {
            initCodingRules();
        }
        return codingRules.values().toArray(new AnalysisProfileEntry[codingRules.values().size()]);
    }

    @Override
    public void copyFrom(AnalysisProfile profile) {
        super.copyFrom(profile);
        this.codeRuleStates = new LinkedHashMap<String, CodeRuleState>(profile.codeRuleStates);
        baseProfile = profile.baseProfile;
        initProfile(profile);
    }

    @Override
    public void inheritFrom(AnalysisProfile profile) {
        baseProfile = profile;
        initProfile(profile);
    }

    /**
     * Default here means no own state at all, so every rule's state comes from the base or the
     * fallback.
     */
    public boolean isDefault() {
        return codeRuleStates.isEmpty();
    }


    /**
     * True as soon as one built-in rule is effectively enabled. Otherwise any loaded user rule is
     * enough, whatever its state.
     */
    public boolean isExecutable() {
        initCodingRules();
        for (String codeRuleName : codingRules.keySet()) {
            if (isCodingRuleEnabled(HighlightDisplayKey.find(codeRuleName))) {
                return true;
            }
        }
        initUserCodingRules();
        return userCodingRules.size() > 0;
    }

    public void setEditable(String notEditableReason) {
        this.notEditableReason = notEditableReason;
    }

    public boolean isEditable() {
        return notEditableReason == null;
    }

    public void save() throws IOException {
        AnalysisProfileManager.getInstance().fireProfileChanged(this);
    }

    public boolean isProfileLocked() {
        return locked;
    }

    /**
     * Locking pins each built-in rule's effective state, read before the flag changes so it is not
     * yet turned into a disabled copy. Unlocking drops the states that isProperSetting reports as
     * not needed. The flag is still set during that call, so isProperSetting does not remove them
     * itself and the removal happens here.
     */
    public void lockProfile(boolean locked) {
        final Iterator<AnalysisProfileEntry> instanceIterator = codingRules.values().iterator();
        while (instanceIterator.hasNext()) {
            final String shortName = instanceIterator.next().getShortName();
            if (locked) {
                codeRuleStates.put(shortName, getCodingRuleState(shortName));
            } else {
                if (!isProperSetting(HighlightDisplayKey.find(shortName))) {
                    codeRuleStates.remove(shortName);
                }
            }
        }
        this.locked = locked;
    }

    /**
     * Keeps the rule's effective enabled flag and changes only the level. It then applies the same
     * keep-or-drop rule as setCodingRuleState.
     */
    public void setErrorLevel(HighlightDisplayKey key, HighlightDisplayLevel level) {
        updateErrorLevel(key.toString(), new CodeRuleState(level, isCodingRuleEnabled(key)));
    }

    /**
     * The base's user rules are loaded first. Loading runs only while the map is empty, so a
     * loader that returns nothing is asked again on every call. Each loaded rule gets a registered
     * key and an own enabled state at CRITICAL_HDL.
     */
    public void initUserCodingRules() {
        if (baseProfile != null) {
            baseProfile.initUserCodingRules();
        }
        if (userCodingRules.size() == 0) {
            final UserRulesLoader userRulesLoader = new UserRulesLoader();
            final AnalysisProfileEntry[] userRules = userRulesLoader.getUserRules();
            if (userRules != null) {
                for (AnalysisProfileEntry userRule : userRules) {
                    final String shortName = userRule.getShortName();
                    if (HighlightDisplayKey.find(shortName) == null) {
                        HighlightDisplayKey.register(shortName);
                    }
                    enableCodingRule(shortName, HighlightInfoType.CRITICAL_HDL);
                    userCodingRules.put(userRule.getShortName(), userRule);
                }
            }
        }
    }

    public void initCodingRules() {
        // getAndSet marks the profile as initialized before the work starts. Nested calls through
        // initProfile or the base therefore return at once, and rules are created once per
        // instance.
        if (!wasInitialized.getAndSet(true)) {
            if (baseProfile != null) {
                baseProfile.initCodingRules();
            }

            final AnalysisProfileEntry[] codingRules = rulesRegistrar.createRules();
            for (AnalysisProfileEntry rule : codingRules) {
                if (rule == null) continue; // a rule that could not be created
                final String shortName = rule.getShortName();
                // Registering a key for every rule lets the HighlightDisplayKey.find lookups
                // elsewhere in the class return a key for these short names.
                if (HighlightDisplayKey.find(shortName) == null) {
                    HighlightDisplayKey.register(shortName);
                }
                this.codingRules.put(rule.getShortName(), rule);
            }
            if (parentProfile != null) {
                initProfile(parentProfile);
            }
        }
    }

    /**
     * Settings are copied rule by rule. A failing rule is logged and ends the loop, so the rules
     * after it keep their settings.
     */
    private void initProfile(AnalysisProfile profile) {
        try {
            for (AnalysisProfileEntry rule : getCodingRules()) {
                initProfileEntry(rule, profile);
            }
        } catch (WriteExternalException e) {
            logger.error(e);
        } catch (InvalidDataException e) {
            logger.error(e);
        }
    }


    /**
     * Settings are moved by writing the source rule into a config element and reading that element
     * into the target. Rules the source lacks are left as they are.
     */
    private static void initProfileEntry(AnalysisProfileEntry entry, AnalysisProfile profile) throws WriteExternalException, InvalidDataException {
        final String shortName = entry.getShortName();
        final AnalysisProfileEntry sourceEntry = profile.getCodingRule(shortName);
        if (sourceEntry != null) {
            final Element oldConfiguration = new Element("config");
            sourceEntry.writeSettings(oldConfiguration);
            entry.readSettings(oldConfiguration);
        }
    }

    private void updateErrorLevel(String shortName, CodeRuleState state) {
        if (baseProfile == null || !state.equals(baseProfile.getCodingRuleState(shortName))) {
            codeRuleStates.put(shortName, state);
        } else if (areEqual(shortName, this, baseProfile) && !locked) {
            codeRuleStates.remove(shortName);
        } else codeRuleStates.put(shortName, state);
    }

    /**
     * Two missing rules count as equal, and one missing rule counts as different. Otherwise the
     * rules are compared by their written settings, and a write failure is logged and counted as
     * different.
     */
    private static boolean areEqual(String shortName, AnalysisProfile p1, AnalysisProfile p2) {
        AnalysisProfileEntry c1 = p1.getCodingRule(shortName);
        AnalysisProfileEntry c2 = p2.getCodingRule(shortName);

        if (c1 == null && c2 == null) {
            return true;
        }
        if (c1 == null || c2 == null) {
            return false;
        }

        final String rootElementName = "root";
        try {
            Element e1 = new Element(rootElementName);
            c1.writeSettings(e1);
            Element e2 = new Element(rootElementName);
            c2.writeSettings(e2);

            return JDOMUtil.areElementsEqual(e1, e2);
        } catch (WriteExternalException e) {
            logger.error(e);
        }
        return false;
    }
}
