package com.pellarex.qaplug.codingrules;

import com.intellij.openapi.diagnostic.Logger;

/**
 * Rule parameter holding one integer edited in the base text field.
 */
public class CodingRuleIntegerParam extends CodingRuleParam<Integer> {

    private static final Logger LOG =
            Logger.getInstance(CodingRuleIntegerParam.class.getName());

    public CodingRuleIntegerParam(String name) {
        super(name);
    }

    public CodingRuleIntegerParam(String name, Integer defaultValue) {
        super(name, defaultValue);
    }

    public CodingRuleIntegerParam(boolean required, String name) {
        super(required, name);
    }

    public CodingRuleIntegerParam(boolean required, String name, Integer defaultValue) {
        super(required, name, defaultValue);
    }

    public void setStringValue(String value) {
        // Null or empty text clears the value; text that fails to parse is logged as an error and
        // the previous value stays.
        if ("".equals(value) || value == null) {
            setValue(null);
        } else {
            try {
                // Uses the same parse as isValid, so non-empty text that isValid accepts never
                // reaches the catch.
                setValue(Integer.valueOf(value));
            } catch (NumberFormatException e) {
                LOG.error(e);
            }
        }
    }

    @Override
    public boolean isValid(String value) {
        // After the base required check, null and empty pass; other text must parse as a decimal
        // int, so "+7" passes while " 7", "7.0" and "2147483648" fail.
        boolean superValid = super.isValid(value);
        if (superValid) {
            if (value == null || "".equals(value)) {
                return true;
            }
            try {
                Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Integer stringToType(String value) {
        // Empty text reads back as cleared (null); other text that does not parse throws
        // NumberFormatException.
        return "".equals(value) ? null : Integer.valueOf(value);
    }
}
