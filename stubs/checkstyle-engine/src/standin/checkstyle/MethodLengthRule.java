// Stand-in for a Checkstyle engine plug-in of QAPlug (not the real one): the method length rule.
package standin.checkstyle;

import com.pellarex.qaplug.codingrules.CodingRuleBooleanParam;
import com.pellarex.qaplug.codingrules.CodingRuleIntegerParam;
import com.pellarex.qaplug.scanner.HighlightInfoType;

/**
 * Checkstyle's MethodLength check (a TreeWalker child); off in the default profile.
 */
public class MethodLengthRule extends CheckstyleRule {

    public MethodLengthRule() {
        super("MethodLength", "com.puppycrawl.tools.checkstyle.checks.sizes.MethodLengthCheck", false,
                "Method Length", "Maintainability", "Sizes", HighlightInfoType.MAJOR_HDL, false,
                "<html><body>Reports methods longer than <b>max</b> lines; <b>countEmpty</b> says whether "
                        + "empty and comment lines count.</body></html>");
        params.add(new CodingRuleIntegerParam(true, "max", 150));
        params.add(new CodingRuleBooleanParam("countEmpty", true));
    }
}
