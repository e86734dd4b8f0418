/*
 * Looks up message texts by key in the properties resource bundle and formats them with the given
 * parameters through CommonBundle.
 */
package com.pellarex.qaplug;

import com.intellij.CommonBundle;

import java.util.ResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public class QAPlugBundle {

    /**
     * Loaded once when the class initializes, and read only from properties files.
     */
    private static final ResourceBundle QAPLUG_BUNDLE = ResourceBundle.getBundle("com.pellarex.qaplug.QAPlugBundle",
            ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));


    private QAPlugBundle() {
    }

    public static String message(@PropertyKey(resourceBundle = "com.pellarex.qaplug.QAPlugBundle") String inKey, Object... inParams) {
        return CommonBundle.message(QAPLUG_BUNDLE, inKey, inParams);
    }

}
