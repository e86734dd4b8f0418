// Stand-in for the IntelliJ IDEA host (not the real platform): a Document kept in memory.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Text with '\n' line ends ("\r\n" and "\r" are turned into '\n'); line starts are recomputed on
 * each change.
 */
public class DocumentImpl implements Document {

    private String text;
    private int[] lineStarts;
    private long modificationStamp;
    private final List<DocumentListener> listeners = new CopyOnWriteArrayList<DocumentListener>();

    public DocumentImpl(CharSequence text) {
        setTextQuietly(text);
    }

    /**
     * Line breaks "\r\n" and "\r" silently become '\n' here, whereas IntelliJ's DocumentImpl
     * rejects text containing '\r' unless told to accept it.
     */
    private static String normalize(CharSequence text) {
        return text.toString().replace("\r\n", "\n").replace('\r', '\n');
    }

    private synchronized void setTextQuietly(CharSequence newText) {
        text = normalize(newText);
        List<Integer> starts = new ArrayList<Integer>();
        starts.add(0);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                starts.add(i + 1);
            }
        }
        lineStarts = new int[starts.size()];
        for (int i = 0; i < lineStarts.length; i++) {
            lineStarts[i] = starts.get(i);
        }
        modificationStamp++;
    }

    public synchronized String getText() {
        return text;
    }

    public CharSequence getCharsSequence() {
        return getText();
    }

    public synchronized int getTextLength() {
        return text.length();
    }

    public void setText(CharSequence newText) {
        replaceString(0, getTextLength(), newText);
    }

    public void insertString(int offset, CharSequence s) {
        replaceString(offset, offset, s);
    }

    public void deleteString(int startOffset, int endOffset) {
        replaceString(startOffset, endOffset, "");
    }

    /**
     * No write-action check and no beforeDocumentChange call happen here; IntelliJ requires write
     * access for every change and notifies listeners both before and after it.
     */
    public void replaceString(int startOffset, int endOffset, CharSequence s) {
        String old;
        String inserted = normalize(s);
        synchronized (this) {
            old = text.substring(startOffset, endOffset);
            setTextQuietly(text.substring(0, startOffset) + inserted + text.substring(endOffset));
        }
        DocumentEvent event = new DocumentEvent(this, startOffset, old, inserted);
        for (DocumentListener listener : listeners) {
            listener.documentChanged(event);
        }
    }

    public synchronized int getLineCount() {
        return lineStarts.length;
    }

    public synchronized int getLineNumber(int offset) {
        if (offset < 0 || offset > text.length()) {
            throw new IndexOutOfBoundsException("Wrong offset: " + offset + ", length: " + text.length());
        }
        int low = 0;
        int high = lineStarts.length - 1;
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (lineStarts[mid] <= offset) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    public synchronized int getLineStartOffset(int line) {
        if (line < 0 || line >= lineStarts.length) {
            throw new IndexOutOfBoundsException("Wrong line: " + line + ", lines: " + lineStarts.length);
        }
        return lineStarts[line];
    }

    public synchronized int getLineEndOffset(int line) {
        int start = getLineStartOffset(line);
        int end = text.indexOf('\n', start);
        return end < 0 ? text.length() : end;
    }

    public synchronized long getModificationStamp() {
        return modificationStamp;
    }

    public void addDocumentListener(DocumentListener listener) {
        listeners.add(listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        listeners.remove(listener);
    }
}
