package com.pellarex.qaplug.codingrules;

/**
 * This class represent param of CodingRule that holds String
 * the String is never delimited by specific chars
 */
public class CodingRuleStringParam extends CodingRuleParam<String> {

    public CodingRuleStringParam(String name) {
        super(name);
    }

    public CodingRuleStringParam(String name, String defaultValue) {
        super(name, defaultValue);
    }

    public CodingRuleStringParam(boolean required, String name) {
        super(required, name);
    }

    public CodingRuleStringParam(boolean required, String name, String defaultValue) {
        super(required, name, defaultValue);
    }

    /**
     * Set the value as string - no processing is done on this data
     */
    @Override
    public void setStringValue(String data) {
        super.setValue(data);
    }

    /**
     * The text is the value as given, so any separator characters stay inside the string.
     */
    @Override
    protected String stringToType(String data) {
        return data;
    }
}
