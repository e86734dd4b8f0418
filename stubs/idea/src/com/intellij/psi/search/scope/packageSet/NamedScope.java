// Stand-in for the IntelliJ IDEA host (not the real platform): a named set of files (a scope), e.g. "Tests".
package com.intellij.psi.search.scope.packageSet;

/**
 * Scopes are equal when their names are.
 */
public class NamedScope {

    private final String name;
    private final PackageSet value;

    public NamedScope(String name, PackageSet value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /** The rule of the scope, or null. */
    public PackageSet getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamedScope && name.equals(((NamedScope) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
