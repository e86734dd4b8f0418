// Stand-in for the IntelliJ IDEA host (not the real platform): paints text ranges in an editor with a style's background.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;

public class HighlightManager {
    private static final Logger LOG = Logger.getInstance(HighlightManager.class);
    private static final Map<Project, HighlightManager> INSTANCES = new WeakHashMap<Project, HighlightManager>();

    public static synchronized HighlightManager getInstance(Project project) {
        HighlightManager manager = INSTANCES.get(project);
        if (manager == null) {
            manager = new HighlightManager();
            INSTANCES.put(project, manager);
        }
        return manager;
    }

    /**
     * Highlights start..end in the attributes' background (yellow when it has none). With
     * hideByTextChange the highlight goes away at the next change of the text. The new highlighter
     * is added to outHighlighters when that is not null.
     */
    public void addRangeHighlight(Editor editor, int startOffset, int endOffset, TextAttributes attributes,
                                  boolean hideByTextChange, Collection<RangeHighlighter> outHighlighters) {
        // If the content component is not a Swing text component, this stub adds no highlight and
        // leaves outHighlighters unchanged, unlike IntelliJ, which highlights through the editor's
        // markup model.
        if (!(editor.getContentComponent() instanceof JTextComponent)) {
            return;
        }
        final JTextComponent text = (JTextComponent) editor.getContentComponent();
        int length = text.getDocument().getLength();
        final int start = Math.max(0, Math.min(startOffset, length));
        final int end = Math.max(start, Math.min(endOffset, length));
        Color background = attributes != null && attributes.getBackgroundColor() != null ? attributes.getBackgroundColor() : Color.YELLOW;
        final Object tag;
        try {
            tag = text.getHighlighter().addHighlight(start, end, new DefaultHighlighter.DefaultHighlightPainter(background));
        } catch (BadLocationException e) {
            LOG.warn("Cannot highlight " + start + ".." + end, e);
            return;
        }
        final RangeHighlighter highlighter = new RangeHighlighter() {
            private boolean valid = true;

            public void dispose() {
                if (valid) {
                    valid = false;
                    text.getHighlighter().removeHighlight(tag);
                }
            }
        };
        if (hideByTextChange) {
            text.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    hide();
                }

                public void removeUpdate(DocumentEvent e) {
                    hide();
                }

                public void changedUpdate(DocumentEvent e) {
                }

                private void hide() {
                    highlighter.dispose();
                    text.getDocument().removeDocumentListener(this);
                }
            });
        }
        if (outHighlighters != null) {
            outHighlighters.add(highlighter);
        }
    }
}
