// Stand-in for the IntelliJ IDEA host (not the real platform): answers message boxes in unit-test mode.
package com.intellij.openapi.ui;

public interface TestDialog {
    /** Answers every message with OK / Yes / the first option. */
    TestDialog DEFAULT = new TestDialog() {
        public int show(String message) {
            return Messages.OK;
        }
    };
    TestDialog NO = new TestDialog() {
        public int show(String message) {
            return Messages.NO;
        }
    };

    /** The button (option index, or Messages.OK/YES/NO/CANCEL) chosen for the message. */
    int show(String message);
}
