// Stand-in for the IntelliJ IDEA host (not the real platform): modality tags for invokeLater (all run on the Swing event thread).
package com.intellij.openapi.application;

public final class ModalityState {

    public static final ModalityState NON_MODAL = new ModalityState("NON_MODAL");

    private final String name;

    private ModalityState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
