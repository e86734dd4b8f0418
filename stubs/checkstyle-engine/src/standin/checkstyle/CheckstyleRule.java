// Stand-in for a Checkstyle engine plug-in of QAPlug (not the real one): base of its rules, each one Checkstyle check.
package standin.checkstyle;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.pellarex.qaplug.codingrules.CodingRuleParam;
import com.pellarex.qaplug.scanner.AnalysisProfileEntry;
import com.puppycrawl.tools.checkstyle.DefaultConfiguration;

/**
 * A coding rule run by Checkstyle: one check module, placed under the Checker module or under its
 * TreeWalker module as Checkstyle requires, with the rule's params as the module's properties.
 */
public abstract class CheckstyleRule extends AnalysisProfileEntry {

    /** Name of the engine, the provider of these rules. */
    public static final String PROVIDER_NAME = "Checkstyle";

    public static final String CHECKER = "Checker";
    public static final String TREE_WALKER = "TreeWalker";

    private final String moduleName;
    private final String checkClass;
    private final boolean checkerChild;
    private final String displayName;
    private final String group;
    private final String category;
    private final HighlightDisplayLevel defaultLevel;
    private final boolean enabledByDefault;
    private final String description;

    /**
     * @param moduleName   module name in a Checkstyle configuration
     * @param checkClass   class name of the check (what Checkstyle reports as the source of its events)
     * @param checkerChild true for a Checker child (a file set check), false for a TreeWalker child
     */
    protected CheckstyleRule(String moduleName, String checkClass, boolean checkerChild, String displayName, String group,
                             String category, HighlightDisplayLevel defaultLevel, boolean enabledByDefault, String description) {
        this.moduleName = moduleName;
        this.checkClass = checkClass;
        this.checkerChild = checkerChild;
        this.displayName = displayName;
        this.group = group;
        this.category = category;
        this.defaultLevel = defaultLevel;
        this.enabledByDefault = enabledByDefault;
        this.description = description;
    }

    public String getModuleName() {
        return moduleName;
    }

    /** Name of the module this rule's module goes under: Checker or TreeWalker. */
    public String getParentModuleName() {
        return checkerChild ? CHECKER : TREE_WALKER;
    }

    /** Whether a module of a Checkstyle configuration stands for this rule (its name or its check class). */
    public boolean isModule(String name) {
        return moduleName.equals(name) || checkClass.equals(name) || (moduleName + "Check").equals(name);
    }

    public String getShortName() {
        return moduleName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGroupDisplayName() {
        return group;
    }

    public String getOrigCategory() {
        return category;
    }

    public String getProviderName() {
        return PROVIDER_NAME;
    }

    public String getSourceChecker() {
        return checkClass;
    }

    @Override
    public HighlightDisplayLevel getDefaultLevel() {
        return defaultLevel;
    }

    @Override
    public boolean isEnabledByDefault() {
        return enabledByDefault;
    }

    @Override
    public String loadDescription() {
        return description;
    }

    /** The rule's module with one property per param that has a value. */
    public DefaultConfiguration toConfiguration() {
        DefaultConfiguration module = new DefaultConfiguration(moduleName);
        for (CodingRuleParam param : params) {
            String value = param.getStringValue();
            if (value != null) {
                module.addProperty(param.getName(), value);
            }
        }
        return module;
    }
}
