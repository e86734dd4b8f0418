package com.pellarex.qaplug.codingrules;

import com.intellij.openapi.diagnostic.Logger;

/**
 * Rule parameter holding one double edited in the base text field.
 */
public class CodingRuleDoubleParam extends CodingRuleParam<Double> {

    private static final Logger LOG =
            Logger.getInstance(CodingRuleDoubleParam.class.getName());

    public CodingRuleDoubleParam(String name) {
        super(name);
    }

    public CodingRuleDoubleParam(String name, Double defaultValue) {
        super(name, defaultValue);
    }

    public CodingRuleDoubleParam(boolean required, String name) {
        super(required, name);
    }

    public CodingRuleDoubleParam(boolean required, String name, Double defaultValue) {
        super(required, name, defaultValue);
    }

    public void setStringValue(String value) {
        // Empty text clears the value; text that fails to parse is logged as an error and the
        // previous value stays.
        if ("".equals(value)) {
            setValue(null);
        } else {
            try {
                // Uses the same parse as isValid, so non-empty text that isValid accepts never
                // reaches the catch.
                setValue(Double.valueOf(value));
            } catch (NumberFormatException e) {
                LOG.error(e);
            }
        }
    }

    @Override
    public boolean isValid(String value) {
        // After the base required check, null and empty pass; other text must parse with
        // Double.valueOf, which trims whitespace and accepts forms such as "1e3" (1000.0) and
        // "NaN".
        boolean superValid = super.isValid(value);
        if (superValid) {
            if (value == null || "".equals(value)) {
                return true;
            }
            try {
                Double.valueOf(value);
            } catch (NumberFormatException e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Double stringToType(String value) {
        // Empty text reads back as cleared (null); other text that does not parse throws
        // NumberFormatException, e.g. when readSettings passes stored text through.
        return "".equals(value) ? null : Double.valueOf(value);
    }
}
