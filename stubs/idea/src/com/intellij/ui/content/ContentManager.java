// Stand-in for the IntelliJ IDEA host (not the real platform): the tabs of a tool window (a JTabbedPane of contents).
package com.intellij.ui.content;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Closeable contents are closed (and released) with a middle click on their tab when the manager allows it. */
public class ContentManager {
    private final boolean canCloseContents;
    private final List<Content> contents = new ArrayList<Content>();
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    private Content selected;

    /**
     * This stub builds the manager directly with a constructor, whereas in IntelliJ IDEA
     * ContentManager is an interface whose instances are obtained from ContentFactory.
     */
    public ContentManager(boolean canCloseContents) {
        this.canCloseContents = canCloseContents;
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int index = tabs.getSelectedIndex();
                Content now = index >= 0 && index < contents.size() ? contents.get(index) : null;
                selected = now;
            }
        });
        tabs.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int index = tabs.indexAtLocation(e.getX(), e.getY());
                if (SwingUtilities.isMiddleMouseButton(e) && index >= 0 && ContentManager.this.canCloseContents
                        && contents.get(index).isCloseable()) {
                    removeContent(contents.get(index), true);
                }
            }
        });
    }

    /** The component showing the contents as tabs. */
    public JComponent getComponent() {
        return tabs;
    }

    public void addContent(Content content) {
        contents.add(content);
        tabs.addTab(content.getDisplayName(), content.getIcon(), content.getComponent());
        if (contents.size() == 1) {
            setSelectedContent(content);
        }
    }

    /** Removes the content; with dispose it is also released. Returns whether it was here. */
    public boolean removeContent(Content content, boolean dispose) {
        int index = contents.indexOf(content);
        if (index < 0) {
            return false;
        }
        contents.remove(index);
        tabs.removeTabAt(index);
        if (selected == content) {
            selected = contents.isEmpty() ? null : contents.get(Math.max(0, tabs.getSelectedIndex()));
        }
        if (dispose) {
            content.release();
        }
        return true;
    }

    public void removeAllContents(boolean dispose) {
        for (Content content : getContents()) {
            removeContent(content, dispose);
        }
    }

    public void setSelectedContent(Content content) {
        int index = contents.indexOf(content);
        if (index >= 0) {
            tabs.setSelectedIndex(index);
            selected = content;
        }
    }

    public Content getSelectedContent() {
        return selected;
    }

    public Content[] getContents() {
        return contents.toArray(new Content[contents.size()]);
    }

    public int getContentCount() {
        return contents.size();
    }
}
