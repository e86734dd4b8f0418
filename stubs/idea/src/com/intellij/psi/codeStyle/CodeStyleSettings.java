// Stand-in for the IntelliJ IDEA host (not the real platform): the project's code style: new lines get the system's line separator.
package com.intellij.psi.codeStyle;

public class CodeStyleSettings {

    public String getLineSeparator() {
        return System.lineSeparator();
    }
}
