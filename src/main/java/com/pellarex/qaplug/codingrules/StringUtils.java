/*
 * Turns a parameter value back into text. Double, Integer and String arrays are joined with the
 * delimiter, and any other object uses toString.
 */
package com.pellarex.qaplug.codingrules;

public abstract class StringUtils {

    public static String extractString(Object value, String delimeter) {
        if (value == null) {
            return null;
        }
        if ((value instanceof Double[]) || (value instanceof Integer[]) || (value instanceof String[])) {
            Object[] objectArray = (Object[]) value;
            // An empty array yields null, the same result as a null value, rather than an empty
            // string.
            if (objectArray.length == 0) {
                return null;
            }
            // Starting with the first element puts the delimiter only between items, so [a,b,c]
            // with "," gives "a,b,c".
            StringBuilder strBuilder = new StringBuilder(objectArray[0].toString());
            for (int i = 1; i < objectArray.length; i++) {
                strBuilder.append(delimeter);
                strBuilder.append(objectArray[i].toString());
            }
            return strBuilder.toString();
        } else {
            return value.toString();
        }
    }
}
