// Stand-in for a Checkstyle engine plug-in of QAPlug (not the real one): the line length rule.
package standin.checkstyle;

import com.pellarex.qaplug.codingrules.CodingRuleIntegerParam;
import com.pellarex.qaplug.scanner.HighlightInfoType;

/**
 * Checkstyle's LineLength check (a Checker child since Checkstyle 8.24).
 */
public class LineLengthRule extends CheckstyleRule {

    public LineLengthRule() {
        super("LineLength", "com.puppycrawl.tools.checkstyle.checks.sizes.LineLengthCheck", true,
                "Line Length", "Maintainability", "Sizes", HighlightInfoType.MINOR_HDL, true,
                "<html><body>Checks for long lines: a line longer than <b>max</b> characters is reported.</body></html>");
        params.add(new CodingRuleIntegerParam(true, "max", 80));
    }
}
