// Stand-in for the IntelliJ IDEA host (not the real platform): the language of .java files.
package com.intellij.lang.java;

import com.intellij.lang.Language;

public class JavaLanguage extends Language {

    public static final JavaLanguage INSTANCE = new JavaLanguage();

    private JavaLanguage() {
        super("JAVA");
    }
}
