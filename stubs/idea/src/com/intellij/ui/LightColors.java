// Stand-in for the IntelliJ IDEA host (not the real platform): light background colours.
package com.intellij.ui;

import java.awt.Color;

public interface LightColors {
    Color YELLOW = new Color(0xFFFFCC);
    Color GREEN = new Color(0xCCFFCC);
    Color BLUE = new Color(0xCCCCFF);
    Color RED = new Color(0xFFCCCC);
    Color CYAN = new Color(0xCCFFFF);
    Color SLIGHTLY_GREEN = new Color(0xEEFFEE);
}
