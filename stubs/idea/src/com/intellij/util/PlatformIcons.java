// Stand-in for the IntelliJ IDEA host (not the real platform): icons of common node kinds.
package com.intellij.util;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public interface PlatformIcons {
    Icon PACKAGE_ICON = AllIcons.Nodes.Package;
}
