package com.pellarex.qaplug.scanner;

import com.intellij.openapi.project.Project;

/**
 * Chooses the named scope of one row of the project profiles table: the project's scopes in a
 * combo box, with the scope named selectedScopeName selected at the start.
 */
public class PackageChooser extends ScopeChooserComboBox {

    public PackageChooser(Project project, String selectedScopeName) {
        super();
        init(project, selectedScopeName);
    }
}
