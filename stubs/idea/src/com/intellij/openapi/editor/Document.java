// Stand-in for the IntelliJ IDEA host (not the real platform): the text of a file as the editor holds it (lines end in '\n').
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentListener;

public interface Document {

    String getText();

    CharSequence getCharsSequence();

    int getTextLength();

    /** Replaces the whole text. */
    void setText(CharSequence text);

    void insertString(int offset, CharSequence text);

    void deleteString(int startOffset, int endOffset);

    void replaceString(int startOffset, int endOffset, CharSequence text);

    /** Number of lines: the line breaks plus one, so every line below it has a start offset. */
    int getLineCount();

    /** 0-based line of the offset. */
    int getLineNumber(int offset);

    int getLineStartOffset(int line);

    /** Offset of the line's end, before its '\n'. */
    int getLineEndOffset(int line);

    /** Grows on every change. */
    long getModificationStamp();

    void addDocumentListener(DocumentListener listener);

    void removeDocumentListener(DocumentListener listener);
}
