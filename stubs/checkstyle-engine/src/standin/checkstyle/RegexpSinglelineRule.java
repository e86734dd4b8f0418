// Stand-in for a Checkstyle engine plug-in of QAPlug (not the real one): the regexp-on-line rule.
package standin.checkstyle;

import com.pellarex.qaplug.codingrules.CodingRuleStringParam;
import com.pellarex.qaplug.scanner.HighlightInfoType;

/**
 * Checkstyle's RegexpSingleline check (a Checker child); by default it finds trailing spaces.
 */
public class RegexpSinglelineRule extends CheckstyleRule {

    public RegexpSinglelineRule() {
        super("RegexpSingleline", "com.puppycrawl.tools.checkstyle.checks.regexp.RegexpSinglelineCheck", true,
                "Regexp Singleline", "Usability", "Regexp", HighlightInfoType.INFO_HDL, true,
                "<html><body>Reports every line matching the regular expression <b>format</b>, "
                        + "with <b>message</b> as the problem text. By default: trailing spaces.</body></html>");
        params.add(new CodingRuleStringParam(true, "format", "\\s+$"));
        params.add(new CodingRuleStringParam("message", "Line has trailing spaces."));
    }
}
