// Stand-in for a Checkstyle engine plug-in of QAPlug (not the real one): a custom rule from the user's XML and jar.
package standin.checkstyle;

import com.pellarex.qaplug.scanner.HighlightInfoType;

/**
 * A user's own check, named by its class in the user rules XML (a TreeWalker child there) and
 * loaded from the user's jar. UserRulesLoader creates it and adds the params from the XML.
 */
public class UserCheckRule extends CheckstyleRule {

    public UserCheckRule(String className) {
        super(className, className, false, className.substring(className.lastIndexOf('.') + 1),
                "User rules", "Custom", HighlightInfoType.CRITICAL_HDL, true,
                "<html><body>Custom Checkstyle check <b>" + className + "</b> from the user rules jar.</body></html>");
    }
}
