// Stand-in for the IntelliJ IDEA host (not the real platform): the PSI of a file, scanned from its Document's text.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no Java parser: a small scanner splits the text into comments (// and block comments
 * as PsiComment; doc comments as a "PsiDocComment" element holding PsiDocTokens, one per line
 * part, its last child the closing token), string and character literals, identifiers and
 * numbers, white space (each '\n' on its own, so a line's first element starts on that line)
 * and single other characters. The text is scanned again whenever the Document changed.
 */
public class PsiFileImpl implements PsiFile {

    private final PsiManager manager;
    private final VirtualFile file;

    private String text;
    private Document scannedDocument;
    private long scannedStamp = -1;
    private List<PsiElement> children = new ArrayList<PsiElement>();
    private List<PsiTextElement> leaves = new ArrayList<PsiTextElement>();

    public PsiFileImpl(PsiManager manager, VirtualFile file) {
        this.manager = manager;
        this.file = file;
    }

    /** Scans the Document's current text when it changed since the last scan. */
    private synchronized void ensureScanned() {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        if (text != null && document == scannedDocument
                && (document == null || document.getModificationStamp() == scannedStamp)) {
            return;
        }
        scannedDocument = document;
        scannedStamp = document == null ? -1 : document.getModificationStamp();
        text = document == null ? "" : document.getText();
        children = new ArrayList<PsiElement>();
        leaves = new ArrayList<PsiTextElement>();
        scan();
    }

    private void scan() {
        int length = text.length();
        int i = 0;
        while (i < length) {
            char c = text.charAt(i);
            char next = i + 1 < length ? text.charAt(i + 1) : 0;
            int end;
            if (c == '/' && next == '/') {
                end = text.indexOf('\n', i);
                end = end < 0 ? length : end;
                addLeaf(new PsiCommentImpl(this, this, text, i, end, "PsiComment(END_OF_LINE_COMMENT)"));
            } else if (c == '/' && next == '*' && text.startsWith("/**", i) && !text.startsWith("/**/", i)) {
                end = scanDocComment(i);
            } else if (c == '/' && next == '*') {
                end = text.indexOf("*/", i + 2);
                end = end < 0 ? length : end + 2;
                addLeaf(new PsiCommentImpl(this, this, text, i, end, "PsiComment(C_STYLE_COMMENT)"));
            } else if (c == '"' && text.startsWith("\"\"\"", i)) {
                end = text.indexOf("\"\"\"", i + 3);
                end = end < 0 ? length : end + 3;
                addLeaf(new PsiTextElement(this, this, text, i, end, "PsiJavaToken:TEXT_BLOCK_LITERAL"));
            } else if (c == '"' || c == '\'') {
                end = scanQuoted(i, c);
                addLeaf(new PsiTextElement(this, this, text, i, end,
                        c == '"' ? "PsiJavaToken:STRING_LITERAL" : "PsiJavaToken:CHARACTER_LITERAL"));
            } else if (c == '\n') {
                end = i + 1;
                addLeaf(new PsiTextElement(this, this, text, i, end, "PsiWhiteSpace"));
            } else if (Character.isWhitespace(c)) {
                end = i + 1;
                while (end < length && text.charAt(end) != '\n' && Character.isWhitespace(text.charAt(end))) {
                    end++;
                }
                addLeaf(new PsiTextElement(this, this, text, i, end, "PsiWhiteSpace"));
            } else if (Character.isJavaIdentifierPart(c)) {
                end = i + 1;
                while (end < length && Character.isJavaIdentifierPart(text.charAt(end))) {
                    end++;
                }
                addLeaf(new PsiTextElement(this, this, text, i, end, "PsiIdentifier:" + text.substring(i, end)));
            } else {
                end = i + 1;
                addLeaf(new PsiTextElement(this, this, text, i, end, "PsiJavaToken:" + c));
            }
            i = end;
        }
    }

    /** A literal ends at its closing quote (escapes skipped) or, unclosed, at the end of the line. */
    private int scanQuoted(int start, char quote) {
        int i = start + 1;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\') {
                i += 2;
            } else if (c == quote) {
                return i + 1;
            } else if (c == '\n') {
                return i;
            } else {
                i++;
            }
        }
        return text.length();
    }

    /** Adds a doc comment starting at start, with its tokens; answers its end. */
    private int scanDocComment(int start) {
        int close = text.indexOf("*/", start + 3);
        int end = close < 0 ? text.length() : close + 2;
        PsiTextElement comment = new PsiTextElement(this, this, text, start, end, "PsiDocComment");
        children.add(comment);
        addDocToken(comment, start, start + 3, "PsiDocToken:DOC_COMMENT_START");
        int dataEnd = close < 0 ? end : close;
        int i = start + 3;
        while (i < dataEnd) {
            if (text.charAt(i) == '\n') {
                addDocToken(comment, i, i + 1, "PsiDocToken:DOC_COMMENT_LINE_END");
                i++;
            } else {
                int lineEnd = text.indexOf('\n', i);
                lineEnd = lineEnd < 0 || lineEnd > dataEnd ? dataEnd : lineEnd;
                // The rest of each line, leading asterisks and @ tags included, becomes one
                // DOC_COMMENT_DATA token here, whereas IntelliJ's Java lexer gives leading
                // asterisks and tag names tokens of their own.
                addDocToken(comment, i, lineEnd, "PsiDocToken:DOC_COMMENT_DATA");
                i = lineEnd;
            }
        }
        if (close >= 0) {
            addDocToken(comment, close, end, "PsiDocToken:DOC_COMMENT_END");
        }
        return end;
    }

    private void addDocToken(PsiTextElement comment, int start, int end, String kind) {
        PsiDocTokenImpl token = new PsiDocTokenImpl(this, comment, text, start, end, kind);
        comment.addChild(token);
        leaves.add(token);
    }

    private void addLeaf(PsiTextElement leaf) {
        children.add(leaf);
        leaves.add(leaf);
    }

    public synchronized PsiElement findElementAt(int offset) {
        ensureScanned();
        int low = 0;
        int high = leaves.size() - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            TextRange range = leaves.get(mid).getTextRange();
            if (offset < range.getStartOffset()) {
                high = mid - 1;
            } else if (offset >= range.getEndOffset()) {
                low = mid + 1;
            } else {
                return leaves.get(mid);
            }
        }
        return null;
    }

    public VirtualFile getVirtualFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public Project getProject() {
        return manager.getProject();
    }

    /** Java for .java files; any other file has no language of its own. */
    public Language getLanguage() {
        // Files other than .java get Language.ANY in this stub, unlike IntelliJ, where a file's
        // language comes from its file type, for example plain text for a .txt file.
        return "java".equalsIgnoreCase(file.getExtension()) ? JavaLanguage.INSTANCE : Language.ANY;
    }

    public PsiManager getManager() {
        return manager;
    }

    public PsiElement getParent() {
        return manager.findDirectory(file.getParent());
    }

    public synchronized PsiElement getLastChild() {
        ensureScanned();
        // The children are a flat list of tokens and doc comments, so this answers the file's last
        // token or doc comment, unlike IntelliJ, where a Java file's children are its package
        // statement, imports and classes.
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    public PsiFile getContainingFile() {
        return this;
    }

    public synchronized TextRange getTextRange() {
        ensureScanned();
        return new TextRange(0, text.length());
    }

    public int getTextOffset() {
        return 0;
    }

    public synchronized String getText() {
        ensureScanned();
        return text;
    }

    public char[] textToCharArray() {
        return getText().toCharArray();
    }

    public boolean isValid() {
        // This only checks that the file exists, whereas IntelliJ's file PSI also requires a valid
        // virtual file and project.
        return file.exists();
    }

    @Override
    public String toString() {
        return "PsiFile:" + file.getName();
    }
}
