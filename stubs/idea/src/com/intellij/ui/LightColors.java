// Stand-in for the IntelliJ IDEA host (not the real platform): light background colours.
package com.intellij.ui;

import java.awt.Color;

public interface LightColors {
    Color CYAN = new Color(0xCCFFFF);
}
