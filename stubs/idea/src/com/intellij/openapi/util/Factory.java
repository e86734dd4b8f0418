// Stand-in for the IntelliJ IDEA host (not the real platform): creates objects.
package com.intellij.openapi.util;

public interface Factory<T> {

    T create();
}
