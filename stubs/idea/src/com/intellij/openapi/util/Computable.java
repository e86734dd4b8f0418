// Stand-in for the IntelliJ IDEA host (not the real platform): a computation returning a value.
package com.intellij.openapi.util;

public interface Computable<T> {

    T compute();
}
