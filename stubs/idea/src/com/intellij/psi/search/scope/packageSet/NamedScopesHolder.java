// Stand-in for the IntelliJ IDEA host (not the real platform): a project's list of named scopes.
package com.intellij.psi.search.scope.packageSet;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the scopes in the order added; a scope added under a name already held replaces it.
 */
public abstract class NamedScopesHolder {

    private final Project project;
    private final List<NamedScope> scopes = new ArrayList<NamedScope>();

    protected NamedScopesHolder(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public synchronized NamedScope[] getScopes() {
        return scopes.toArray(new NamedScope[scopes.size()]);
    }

    /** The scope with the name, or null. */
    public synchronized NamedScope getScope(String name) {
        for (NamedScope scope : scopes) {
            if (scope.getName().equals(name)) {
                return scope;
            }
        }
        return null;
    }

    public synchronized void addScope(NamedScope scope) {
        int index = scopes.indexOf(scope);
        if (index >= 0) {
            scopes.set(index, scope);
        } else {
            scopes.add(scope);
        }
    }
}
