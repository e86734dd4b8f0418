// Stand-in for the IntelliJ IDEA host (not the real platform): formats a message from a resource bundle.
package com.intellij;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommonBundle {

    private CommonBundle() {
    }

    /**
     * The bundle's text for key, with {0}, {1}... filled from params; "!key!" when the key is missing.
     */
    public static String message(ResourceBundle bundle, String key, Object... params) {
        String value;
        try {
            value = bundle.getString(key);
        } catch (MissingResourceException e) {
            return "!" + key + "!";
        }
        if (params == null || params.length == 0) {
            return value;
        }
        return new MessageFormat(value).format(params);
    }
}
