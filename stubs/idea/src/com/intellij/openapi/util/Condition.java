// Stand-in for the IntelliJ IDEA host (not the real platform): a predicate.
package com.intellij.openapi.util;

public interface Condition<T> {

    boolean value(T t);
}
