// Stand-in for the IntelliJ IDEA host (not the real platform): answers input dialogs in unit-test mode.
package com.intellij.openapi.ui;

public interface TestInputDialog {
    /** Cancels every input dialog. */
    TestInputDialog DEFAULT = new TestInputDialog() {
        public String show(String message) {
            return null;
        }
    };

    /** The text entered for the message, or null for Cancel. */
    String show(String message);
}
