package com.pellarex.qaplug.scanner;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.QuickFix;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.pellarex.qaplug.codingrules.CodingRuleParam;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdom.Element;

/**
 * Base of every coding rule. An engine's CodingRulesProvider names its rule classes; each is a
 * subclass with a no-argument constructor, created once per profile (CodingRuleRegistrar). A rule
 * says who runs it (provider name = engine name, source checker = the engine's check), how it is
 * shown and grouped, its default severity, and holds its parameters in {@link #params}.
 * <p>
 * After an analysis the rule also holds the problems it found, per result element
 * (addProblemElement), which the results view reads back.
 */
public abstract class AnalysisProfileEntry {

    /**
     * The rule's parameters, in the order they are shown and stored. Subclasses add them in their
     * constructor; user rules get them from UserRulesLoader.
     */
    public final List<CodingRuleParam> params = new ArrayList<CodingRuleParam>();

    private final Map<RefEntity, CommonProblemDescriptor[]> problemElements = new LinkedHashMap<RefEntity, CommonProblemDescriptor[]>();

    /** Unique key of the rule (also its HighlightDisplayKey name). */
    public abstract String getShortName();

    /** Name shown to the user. */
    public abstract String getDisplayName();

    /** Sonar-way category of the rule ("" when it has none). */
    public abstract String getGroupDisplayName();

    /** The engine's own category of the rule ("" when it has none). */
    public abstract String getOrigCategory();

    /** Name of the engine that runs the rule (ScannerEngine.getEngineName). */
    public abstract String getProviderName();

    /** The engine's check behind the rule; engines key severities and problems by it. */
    public abstract String getSourceChecker();

    /** Severity of the rule in the default profile: MAJOR unless a rule says otherwise. */
    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightInfoType.MAJOR_HDL;
    }

    /** Whether the default profile enables the rule: yes unless a rule says otherwise. */
    public boolean isEnabledByDefault() {
        return true;
    }

    public List<CodingRuleParam> getParams() {
        return params;
    }

    /**
     * Reads the parameters from the "param" children (name, value) of the element; parameters the
     * element does not name keep their values.
     */
    public void readSettings(Element element) throws InvalidDataException {
        for (Object child : element.getChildren("param")) {
            Element paramElement = (Element) child;
            String name = paramElement.getAttributeValue("name");
            for (CodingRuleParam param : params) {
                if (param.getName().equals(name)) {
                    param.readSettings(paramElement, "value");
                    break;
                }
            }
        }
    }

    /**
     * Writes one "param" child (name, value) per parameter into the element.
     */
    public void writeSettings(Element element) throws WriteExternalException {
        for (CodingRuleParam param : params) {
            param.writeSettings(element);
        }
    }

    /**
     * The editor of the parameters: a scroll pane whose view holds one row per parameter, in
     * params order, each being the parameter's own component (label, then editor). Null when the
     * rule has no parameters.
     */
    public JComponent createOptionsPanel() {
        if (params.isEmpty()) {
            return null;
        }
        JPanel rows = new JPanel(new GridBagLayout());
        int row = 0;
        for (CodingRuleParam param : params) {
            rows.add(param.getComponent(), new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
        }
        // filler below the rows keeps them at the top
        rows.add(new JPanel(), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return new JScrollPane(rows);
    }

    /**
     * HTML description of the rule. By default the resource named after the rule's class with
     * ".html" next to the class (e.g. LineLengthRule.html), or null when there is none.
     */
    public String loadDescription() throws IOException {
        InputStream in = getClass().getResourceAsStream(getClass().getSimpleName() + ".html");
        if (in == null) {
            return null;
        }
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** Icon of the rule's node in the results tree: its default severity's icon. */
    public Icon getProblemIcon() {
        return getDefaultLevel().getIcon();
    }

    /** Called for each rule of the project's profiles when the project opens. Nothing by default. */
    public void projectOpened(Project project) {
    }

    /** Called for each rule of the project's profiles when the project closes. Nothing by default. */
    public void projectClosed(Project project) {
    }

    // ------------- problems found by the last analysis

    /**
     * Records problems of this rule at a result element, after any recorded before at it.
     */
    public void addProblemElement(RefEntity refEntity, CommonProblemDescriptor... descriptors) {
        CommonProblemDescriptor[] old = problemElements.get(refEntity);
        if (old == null) {
            problemElements.put(refEntity, descriptors);
        } else {
            CommonProblemDescriptor[] all = Arrays.copyOf(old, old.length + descriptors.length);
            System.arraycopy(descriptors, 0, all, old.length, descriptors.length);
            problemElements.put(refEntity, all);
        }
    }

    /** Result element -> its problems, in the order they were added. */
    public Map<RefEntity, CommonProblemDescriptor[]> getProblemElements() {
        return problemElements;
    }

    /** The problems of one result element, or null when it has none. */
    public CommonProblemDescriptor[] getDescriptions(RefEntity refEntity) {
        return problemElements.get(refEntity);
    }

    /** Every problem the rule found. */
    public Collection<CommonProblemDescriptor> getProblemDescriptors() {
        List<CommonProblemDescriptor> all = new ArrayList<CommonProblemDescriptor>();
        for (CommonProblemDescriptor[] descriptors : problemElements.values()) {
            all.addAll(Arrays.asList(descriptors));
        }
        return all;
    }

    /** Whether the problem was reported by this rule (same engine and source checker). */
    public boolean reports(ExtendedProblemDescriptor problem) {
        return getProviderName().equals(problem.getEngineName()) && getSourceChecker().equals(problem.getSourceChecker());
    }

    public void clearProblemElements() {
        problemElements.clear();
    }

    /** Frees what the last analysis left in the rule. */
    public void cleanup() {
        clearProblemElements();
    }

    /**
     * Builds the rule's node in the results tree: the provider fills it with this rule's problems
     * (getProblemElements) and adds it under parentNode.
     */
    public AnalysisNode createToolNode(AnalysisRVContentProvider provider, AnalysisTreeNode parentNode, boolean showStructure) {
        AnalysisNode toolNode = new AnalysisNode(this);
        provider.appendToolNodeContent(toolNode, parentNode, showStructure, getProblemElements());
        return toolNode;
    }

    /**
     * The quick fixes offered for the problems of the given elements (all elements when null), one
     * action per distinct fix name; null when there are none.
     */
    public QuickFixAction[] getQuickFixes(RefEntity[] refElements) {
        Map<String, QuickFixAction> actions = new LinkedHashMap<String, QuickFixAction>();
        Collection<RefEntity> entities = refElements == null ? problemElements.keySet() : Arrays.asList(refElements);
        for (RefEntity entity : entities) {
            CommonProblemDescriptor[] descriptors = problemElements.get(entity);
            if (descriptors == null) {
                continue;
            }
            for (CommonProblemDescriptor descriptor : descriptors) {
                QuickFix[] fixes = descriptor.getFixes();
                if (fixes == null) {
                    continue;
                }
                for (QuickFix fix : fixes) {
                    if (fix != null && !actions.containsKey(fix.getName())) {
                        actions.put(fix.getName(), new QuickFixAction(fix, this));
                    }
                }
            }
        }
        return actions.isEmpty() ? null : actions.values().toArray(new QuickFixAction[actions.size()]);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
