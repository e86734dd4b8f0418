// Stand-in for the IntelliJ IDEA host (not the real platform): checks the text of an input dialog.
package com.intellij.openapi.ui;

public interface InputValidator {

    boolean checkInput(String inputString);

    boolean canClose(String inputString);
}
