// Stand-in for the IntelliJ IDEA host (not the real platform): opens clicked links in the system browser (anchors scroll the pane).
package com.intellij.ui;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.Desktop;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class BrowserHyperlinkListener implements HyperlinkListener {
    private static final Logger LOG = Logger.getInstance(BrowserHyperlinkListener.class);

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        String description = e.getDescription();
        if (description != null && description.startsWith("#") && e.getSource() instanceof JEditorPane) {
            ((JEditorPane) e.getSource()).scrollToReference(description.substring(1));
            return;
        }
        try {
            // Only java.awt.Desktop is used here, and the link is just logged when it cannot
            // browse, unlike IntelliJ, which opens links through BrowserUtil and its browser
            // settings.
            if (e.getURL() != null && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(e.getURL().toURI());
            } else {
                LOG.warn("Cannot open a browser for " + (e.getURL() != null ? e.getURL() : description));
            }
        } catch (Exception ex) {
            LOG.warn("Cannot open " + e.getURL(), ex);
        }
    }
}
