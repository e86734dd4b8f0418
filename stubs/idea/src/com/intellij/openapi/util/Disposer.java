// Stand-in for the IntelliJ IDEA host (not the real platform): a parent/child tree of Disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Disposer {

    private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<Disposable, List<Disposable>>();

    private Disposer() {
    }

    /** child is disposed when parent is disposed. */
    public static synchronized void register(Disposable parent, Disposable child) {
        List<Disposable> list = CHILDREN.get(parent);
        if (list == null) {
            list = new ArrayList<Disposable>();
            CHILDREN.put(parent, list);
        }
        list.add(child);
    }

    /** Disposes the registered children (last registered first), then the disposable itself. */
    public static void dispose(Disposable disposable) {
        List<Disposable> children;
        synchronized (Disposer.class) {
            children = CHILDREN.remove(disposable);
            for (List<Disposable> siblings : CHILDREN.values()) {
                siblings.remove(disposable);
            }
        }
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                dispose(children.get(i));
            }
        }
        disposable.dispose();
    }
}
