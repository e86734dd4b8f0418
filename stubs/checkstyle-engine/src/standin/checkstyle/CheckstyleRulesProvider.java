// Stand-in for a Checkstyle engine plug-in of QAPlug (not the real one): its rules, and profile export/import as a Checkstyle configuration.
package standin.checkstyle;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.pellarex.qaplug.codingrules.CodingRuleIntegerArrayParam;
import com.pellarex.qaplug.codingrules.CodingRuleParam;
import com.pellarex.qaplug.scanner.AnalysisProfile;
import com.pellarex.qaplug.scanner.AnalysisProfileEntry;
import com.pellarex.qaplug.scanner.CodingRulesProvider;
import com.pellarex.qaplug.scanner.ImportException;
import com.pellarex.qaplug.scanner.ImportExportInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Names the rule classes and writes/reads a profile's Checkstyle rules as a Checkstyle
 * configuration: module Checker, holding the Checker-level checks and a module TreeWalker with the
 * others, each module with one property element per param.
 */
public class CheckstyleRulesProvider implements CodingRulesProvider {

    private static final String MODULE = "module";
    private static final String PROPERTY = "property";
    private static final String NAME = "name";
    private static final String VALUE = "value";

    public Class[] getCodingRuleClasses() {
        return new Class[]{LineLengthRule.class, RegexpSinglelineRule.class, MagicNumberRule.class, MethodLengthRule.class};
    }

    public String getExportName() {
        return CheckstyleRule.PROVIDER_NAME;
    }

    /**
     * The configuration as a document of its own, with Checkstyle's DOCTYPE.
     */
    public Document saveToDocument(AnalysisProfile profile, ImportExportInfo context) {
        Element checker = createConfiguration(profile, context);
        return new Document(checker, new DocType(MODULE, "-//Checkstyle//DTD Checkstyle Configuration 1.3//EN",
                "https://checkstyle.org/dtds/configuration_1_3.dtd"));
    }

    /**
     * Adds the configuration (a module Checker element) to the given element.
     */
    public ImportExportInfo writeExternal(AnalysisProfile profile, Element element) {
        ImportExportInfo info = new ImportExportInfo();
        element.addContent(createConfiguration(profile, info));
        return info;
    }

    /**
     * True when the element is a Checkstyle configuration (module Checker) or holds one.
     */
    public boolean isImportPossible(Element globalAnalysisRoot) {
        return findChecker(globalAnalysisRoot) != null;
    }

    /**
     * Enables the profile's rules named by the modules of the configuration, with their params
     * from the modules' properties. Modules the profile has no rule for are counted as skipped.
     */
    public ImportExportInfo readExternal(AnalysisProfile profile, Element globalAnalysisRoot) throws ImportException {
        Element checker = findChecker(globalAnalysisRoot);
        if (checker == null) {
            throw new ImportException("Not a Checkstyle configuration: no module Checker found.");
        }
        ImportExportInfo info = new ImportExportInfo();
        readModules(profile, checker, info);
        return info;
    }

    private void readModules(AnalysisProfile profile, Element parent, ImportExportInfo info) throws ImportException {
        for (Object child : parent.getChildren(MODULE)) {
            Element module = (Element) child;
            String name = module.getAttributeValue(NAME);
            if (name == null) {
                throw new ImportException("Invalid Checkstyle configuration: a module without a name.");
            }
            if (CheckstyleRule.TREE_WALKER.equals(name)) {
                readModules(profile, module, info);
                continue;
            }
            CheckstyleRule rule = findRule(profile, name);
            if (rule == null) {
                info.ruleSkipped(name);
                continue;
            }
            for (Object propertyObject : module.getChildren(PROPERTY)) {
                Element property = (Element) propertyObject;
                CodingRuleParam param = findParam(rule, property.getAttributeValue(NAME));
                if (param == null) {
                    continue;
                }
                String value = property.getAttributeValue(VALUE);
                if (value != null && param instanceof CodingRuleIntegerArrayParam) {
                    // Checkstyle files write lists as "-1, 0, 1"
                    value = value.trim().replaceAll("\\s*,\\s*", ",");
                }
                if (!param.isValid(value)) {
                    throw new ImportException("Invalid value '" + value + "' of property " + param.getName() + " of module " + name + ".");
                }
                param.setStringValue(value);
            }
            profile.enableCodingRule(rule.getShortName());
            info.ruleImported();
        }
    }

    private Element createConfiguration(AnalysisProfile profile, ImportExportInfo info) {
        Element checker = createModule(CheckstyleRule.CHECKER);
        Element treeWalker = createModule(CheckstyleRule.TREE_WALKER);
        for (CheckstyleRule rule : getRules(profile)) {
            if (!profile.isCodingRuleEnabled(HighlightDisplayKey.find(rule.getShortName()))) {
                continue;
            }
            Element module = createModule(rule.getModuleName());
            for (CodingRuleParam param : rule.params) {
                String value = param.getStringValue();
                if (value != null) {
                    Element property = new Element(PROPERTY);
                    property.setAttribute(NAME, param.getName());
                    property.setAttribute(VALUE, value);
                    module.addContent(property);
                }
            }
            if (CheckstyleRule.CHECKER.equals(rule.getParentModuleName())) {
                checker.addContent(module);
            } else {
                treeWalker.addContent(module);
            }
            info.ruleExported();
        }
        checker.addContent(treeWalker);
        return checker;
    }

    private static Element createModule(String name) {
        Element module = new Element(MODULE);
        module.setAttribute(NAME, name);
        return module;
    }

    private static Element findChecker(Element root) {
        if (isChecker(root)) {
            return root;
        }
        for (Object child : root.getChildren(MODULE)) {
            if (isChecker((Element) child)) {
                return (Element) child;
            }
        }
        return null;
    }

    private static boolean isChecker(Element element) {
        return MODULE.equals(element.getName()) && CheckstyleRule.CHECKER.equals(element.getAttributeValue(NAME));
    }

    /** The profile's Checkstyle rules: its built-in ones, then the user's. */
    static List<CheckstyleRule> getRules(AnalysisProfile profile) {
        List<AnalysisProfileEntry> entries = new ArrayList<AnalysisProfileEntry>(Arrays.asList(profile.getCodingRules()));
        entries.addAll(Arrays.asList(profile.getUserCodingRules()));
        List<CheckstyleRule> rules = new ArrayList<CheckstyleRule>();
        for (AnalysisProfileEntry entry : entries) {
            if (entry instanceof CheckstyleRule) {
                rules.add((CheckstyleRule) entry);
            }
        }
        return rules;
    }

    private static CheckstyleRule findRule(AnalysisProfile profile, String moduleName) {
        for (AnalysisProfileEntry entry : profile.getCodingRules()) {
            if (entry instanceof CheckstyleRule && ((CheckstyleRule) entry).isModule(moduleName)) {
                return (CheckstyleRule) entry;
            }
        }
        return null;
    }

    private static CodingRuleParam findParam(CheckstyleRule rule, String name) {
        for (CodingRuleParam param : rule.params) {
            if (param.getName().equals(name)) {
                return param;
            }
        }
        return null;
    }
}
