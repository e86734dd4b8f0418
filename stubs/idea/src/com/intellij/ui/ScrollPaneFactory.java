// Stand-in for the IntelliJ IDEA host (not the real platform): makes scroll panes.
package com.intellij.ui;

import java.awt.Component;


import javax.swing.JScrollPane;

public class ScrollPaneFactory {

    public static JScrollPane createScrollPane(Component view) {
        return new JScrollPane(view);
    }
}
