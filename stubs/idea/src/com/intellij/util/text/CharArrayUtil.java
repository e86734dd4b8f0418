// Stand-in for the IntelliJ IDEA host (not the real platform): scanning character sequences.
package com.intellij.util.text;

public class CharArrayUtil {

    private CharArrayUtil() {
    }

    /** The first offset at or after offset whose char is not in chars (or the length). */
    public static int shiftForward(CharSequence buffer, int offset, String chars) {
        int length = buffer.length();
        while (offset < length && chars.indexOf(buffer.charAt(offset)) >= 0) {
            offset++;
        }
        return offset;
    }
}
