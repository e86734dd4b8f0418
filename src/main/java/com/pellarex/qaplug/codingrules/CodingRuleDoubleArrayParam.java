/*
 * Rule parameter holding an array of doubles entered as delimiter-separated text. isValid checks
 * the required rule, then splits and checks each element; stringToType splits again only once
 * isValid passes, and setStringValue stores its result, so invalid text clears the value rather
 * than failing.
 */
package com.pellarex.qaplug.codingrules;

public class CodingRuleDoubleArrayParam extends CodingRuleParam<Double[]> {

    public CodingRuleDoubleArrayParam(String name) {
        super(name);
    }

    public CodingRuleDoubleArrayParam(String name, String splitter) {
        super(name);
        // The splitter replaces the default comma for validating, parsing and, through
        // typeToString, showing the value.
        this.delimiter = splitter;
    }

    public CodingRuleDoubleArrayParam(String name, Double[] defaultValue) {
        super(name, defaultValue);
    }

    public CodingRuleDoubleArrayParam(String name, Double[] defaultValue, String splitter) {
        super(name, defaultValue);
        this.delimiter = splitter;
    }

    public CodingRuleDoubleArrayParam(boolean required, String name) {
        super(required, name);
    }

    public CodingRuleDoubleArrayParam(boolean required, String name, String splitter) {
        super(required, name);
        this.delimiter = splitter;
    }

    public CodingRuleDoubleArrayParam(boolean required, String name, Double[] defaultValue) {
        super(required, name, defaultValue);
    }

    public CodingRuleDoubleArrayParam(boolean required, String name, Double[] defaultValue, String splitter) {
        super(required, name, defaultValue);
        this.delimiter = splitter;
    }

    @Override
    public void setStringValue(String value) {
        setValue(stringToType(value));
    }

    /**
     * Checks if single element of double array is valid
     *
     * @param string string to be checked
     * @return is element value valid
     */
    public boolean isElementValid(String string) {
        if ("".equals(string) || string == null) {
            return true;
        }
        try {
            Double.valueOf(string);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isValid(String value) {
        boolean superValid = super.isValid(value);
        if (superValid) {
            if (value == null) {
                return true;
            }
            String[] strings;
            // split takes a regular expression, so a pipe is escaped to match the literal
            // character, e.g. "1.5|2" gives "1.5" and "2".
            if ("|".equals(this.delimiter)) {
                strings = value.split("\\" + this.delimiter);
            } else {
                strings = value.split(this.delimiter);
            }
            for (String s : strings) {
                // An empty element inside non-empty text fails, e.g. "1,,2"; empty text alone
                // passes, and a trailing delimiter as in "1,2," passes because split drops
                // trailing empty strings.
                if ("".equals(s) && !"".equals(value)) {
                    return false;
                }

                // Double.valueOf trims whitespace, so "1, 2.5" passes with elements 1.0 and 2.5.
                if (!isElementValid(s)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected Double[] stringToType(String value) {
        // Invalid or empty text yields null; for valid text every element has already parsed, so
        // the conversions below do not throw.
        if (!isValid(value) || "".equals(value)) {
            return null;
        }
        if (value == null) return null;
        String[] strings;
        if ("|".equals(delimiter)) {
            strings = value.split("\\" + delimiter);
        } else {
            strings = value.split(delimiter);
        }
        Double[] doubles = new Double[strings.length];
        for (int i = 0; i < doubles.length; i++) {
            doubles[i] = Double.valueOf(strings[i]);
        }
        return doubles;
    }
}
