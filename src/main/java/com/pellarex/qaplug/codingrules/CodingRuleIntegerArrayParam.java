package com.pellarex.qaplug.codingrules;

/**
 * Rule parameter holding an array of integers entered as delimiter-separated text. isValid checks
 * the required rule, then splits and checks each element; stringToType splits again only once
 * isValid passes, and setStringValue stores its result, so invalid text clears the value rather
 * than failing.
 */
public class CodingRuleIntegerArrayParam extends CodingRuleParam<Integer[]> {

    public CodingRuleIntegerArrayParam(String name) {
        super(name);
    }

    public CodingRuleIntegerArrayParam(String name, String splitter) {
        super(name);
        // The splitter replaces the default comma for validating, parsing and, through
        // typeToString, showing the value.
        this.delimiter = splitter;
    }

    public CodingRuleIntegerArrayParam(String name, Integer[] defaultValue) {
        super(name, defaultValue);
    }

    public CodingRuleIntegerArrayParam(String name, Integer[] defaultValue, String splitter) {
        super(name, defaultValue);
        this.delimiter = splitter;
    }

    public CodingRuleIntegerArrayParam(boolean required, String name) {
        super(required, name);
    }

    public CodingRuleIntegerArrayParam(boolean required, String name, String splitter) {
        super(required, name);
        this.delimiter = splitter;
    }

    public CodingRuleIntegerArrayParam(boolean required, String name, Integer[] defaultValue) {
        super(required, name, defaultValue);
    }

    public CodingRuleIntegerArrayParam(boolean required, String name, Integer[] defaultValue, String splitter) {
        super(required, name, defaultValue);
        this.delimiter = splitter;
    }

    @Override
    public void setStringValue(String value) {
        setValue(stringToType(value));
    }

    /**
     * Checks if single element of integer array is valid
     *
     * @param string string to be checked
     * @return is element value valid
     */
    public boolean isElementValid(String string) {
        if ("".equals(string) || string == null) {
            return true;
        }
        try {
            Integer.valueOf(string);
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
            // character, e.g. "3|4" gives "3" and "4".
            if ("|".equals(this.delimiter)) {
                strings = value.split("\\" + this.delimiter);
            } else {
                strings = value.split(this.delimiter);
            }
            for (String s : strings) {
                // An empty element inside non-empty text fails, e.g. "1,,2"; empty text alone
                // passes, and "1,2," passes because split drops trailing empty strings.
                if ("".equals(s) && !"".equals(value)) {
                    return false;
                }
                // Integer.valueOf does not trim, so "1, 2" fails on " 2", and values beyond int
                // range such as "2147483648" fail too.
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
    protected Integer[] stringToType(String value) {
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
        Integer[] integers = new Integer[strings.length];
        for (int i = 0; i < integers.length; i++) {
            integers[i] = Integer.valueOf(strings[i]);
        }
        return integers;
    }
}
