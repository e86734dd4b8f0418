// Stand-in for the IntelliJ IDEA host (not the real platform): collection helpers.
package com.intellij.util.containers;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.Collection;

public class ContainerUtil {

    private ContainerUtil() {
    }

    /** Adds element to result and removes it again when parentDisposable is disposed. */
    public static <T> void add(final T element, final Collection<T> result, Disposable parentDisposable) {
        if (result.add(element)) {
            Disposer.register(parentDisposable, new Disposable() {
                public void dispose() {
                    result.remove(element);
                }
            });
        }
    }
}
