// Stand-in for the IntelliJ IDEA host (not the real platform): told when profiles change or another one becomes active.
package com.intellij.profile;

public interface ProfileChangeAdapter {

    default void profileChanged(Profile profile) {
    }
}
