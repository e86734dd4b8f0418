/*
 * Tree node that wraps an IntelliJ Module, takes its icon from the module's type and uses the
 * module name as its label through getName and toString.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;

import javax.swing.Icon;

public class AnalysisModuleNode extends AnalysisTreeNode {

    private Module module;

    public AnalysisModuleNode(Module module) {
        super(module);
        this.module = module;
    }

    @Override
    public Icon getIcon(boolean expanded) {
        return ModuleType.get(module).getNodeIcon(expanded);
    }

    public String getName() {
        return module.getName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
