// Stand-in for a Checkstyle engine plug-in of QAPlug (not the real one): the magic number rule.
package standin.checkstyle;

import com.pellarex.qaplug.codingrules.CodingRuleIntegerArrayParam;
import com.pellarex.qaplug.scanner.HighlightInfoType;

/**
 * Checkstyle's MagicNumber check (a TreeWalker child).
 */
public class MagicNumberRule extends CheckstyleRule {

    public MagicNumberRule() {
        super("MagicNumber", "com.puppycrawl.tools.checkstyle.checks.coding.MagicNumberCheck", false,
                "Magic Number", "Maintainability", "Coding", HighlightInfoType.MAJOR_HDL, true,
                "<html><body>Reports numeric literals that are not defined as constants; "
                        + "the numbers in <b>ignoreNumbers</b> are allowed.</body></html>");
        params.add(new CodingRuleIntegerArrayParam("ignoreNumbers", new Integer[]{-1, 0, 1, 2}));
    }
}
