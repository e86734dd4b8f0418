// Stand-in for the IntelliJ IDEA host (not the real platform): how a text range is decorated besides its colours.
package com.intellij.openapi.editor.markup;

public enum EffectType {
    LINE_UNDERSCORE, WAVE_UNDERSCORE, BOXED, STRIKEOUT, BOLD_LINE_UNDERSCORE
}
