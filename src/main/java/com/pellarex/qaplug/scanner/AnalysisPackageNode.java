/*
 * Tree node whose user object is a package name string, shown with the platform package icon
 * whether expanded or not.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.util.PlatformIcons;

import javax.swing.Icon;

public class AnalysisPackageNode extends AnalysisTreeNode {

    public AnalysisPackageNode(String packageName) {
        super(packageName);
    }

    public String getPackageName() {
        return (String) getUserObject();
    }

    @Override
    public Icon getIcon(boolean expanded) {
        return PlatformIcons.PACKAGE_ICON;
    }
}
