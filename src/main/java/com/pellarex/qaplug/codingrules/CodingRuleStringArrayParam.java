/*
 * Holds a coding-rule parameter whose value is a string array built by splitting text on a
 * delimiter. Constructors hand the name, required flag and default to CodingRuleParam, and some
 * then overwrite the inherited delimiter. setStringValue sends the text through stringToType
 * before storing it with setValue.
 */
package com.pellarex.qaplug.codingrules;

/**
 * This class represent param that holds list of strings inside, the values are delimited
 * by specific separator character (e.g. ',', ..)
 */
public class CodingRuleStringArrayParam extends CodingRuleParam<String[]> {

    public CodingRuleStringArrayParam(String name) {
        super(name);
    }

    /**
     * Constructors that take a delimiter set it after super returns. The others keep whatever
     * delimiter CodingRuleParam already holds.
     */
    public CodingRuleStringArrayParam(String name, String delimeter) {
        super(name);
        this.delimiter = delimeter;
    }

    public CodingRuleStringArrayParam(String name, String[] defaultValue) {
        super(name, defaultValue);
    }

    public CodingRuleStringArrayParam(String name, String[] defaultValue, String delimeter) {
        super(name, defaultValue);
        this.delimiter = delimeter;
    }

    public CodingRuleStringArrayParam(boolean required, String name) {
        super(required, name);
    }

    public CodingRuleStringArrayParam(boolean required, String name, String delimeter) {
        super(required, name);
        this.delimiter = delimeter;
    }

    public CodingRuleStringArrayParam(boolean required, String name, String[] defaultValue) {
        super(required, name, defaultValue);
    }

    public CodingRuleStringArrayParam(boolean required, String name, String[] defaultValue, String delimeter) {
        super(required, name, defaultValue);
        this.delimiter = delimeter;
    }

    @Override
    public void setStringValue(String data) {
        // Invalid or null text reaches setValue as null, not as an empty array.
        super.setValue(stringToType(data));
    }

    @Override
    protected String[] stringToType(String data) {
        if (isValid(data)) {
            if (data == null) {
                return null;
            }
            // "|" is a regex metacharacter and has to be escaped for split
            if ("|".equals(delimiter)) {
                // Escaping gives the pattern "\\|", so "a|b" yields ["a","b"].
                return data.split("\\" + delimiter);
            }
            // The delimiter is used as a regex, and String.split drops trailing empty strings. For
            // example, "a,b,," split on "," gives ["a","b"].
            return data.split(delimiter);
        } else {
            // don't set the value - return
            return null;
        }
    }
}
