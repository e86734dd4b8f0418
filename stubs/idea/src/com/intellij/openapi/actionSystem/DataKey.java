// Stand-in for the IntelliJ IDEA host (not the real platform): a typed name for a data context entry.
package com.intellij.openapi.actionSystem;

import java.util.HashMap;
import java.util.Map;

public final class DataKey<T> {
    private static final Map<String, DataKey<?>> KEYS = new HashMap<String, DataKey<?>>();

    private final String name;

    private DataKey(String name) {
        this.name = name;
    }

    /** One key per name. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> DataKey<T> create(String name) {
        DataKey<?> key = KEYS.get(name);
        if (key == null) {
            key = new DataKey<T>(name);
            KEYS.put(name, key);
        }
        return (DataKey<T>) key;
    }

    public String getName() {
        return name;
    }

    public boolean is(String dataId) {
        return name.equals(dataId);
    }

    @SuppressWarnings("unchecked")
    public T getData(DataContext dataContext) {
        return dataContext == null ? null : (T) dataContext.getData(name);
    }

    public String toString() {
        return name;
    }
}
