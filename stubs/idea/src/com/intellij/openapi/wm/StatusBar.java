// Stand-in for the IntelliJ IDEA host (not the real platform): the main window's status bar (a message and custom indicator components).
package com.intellij.openapi.wm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A concrete JPanel that lays out a message label with right-aligned indicator components and pops
 * up notification balloons; in IntelliJ IDEA, StatusBar is an interface that the platform
 * implements, so this class can be constructed and placed in a layout directly, which the real
 * type cannot.
 */
public class StatusBar extends JPanel {
    private static final int NOTIFICATION_MILLIS = 10000;

    private final JLabel info = new JLabel(" ");
    private final JPanel indicators = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
    private Popup notification;
    private Runnable pending;

    public StatusBar() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        add(info, BorderLayout.CENTER);
        add(indicators, BorderLayout.EAST);
    }

    public void addCustomIndicationComponent(JComponent component) {
        indicators.add(component);
        indicators.revalidate();
        indicators.repaint();
    }

    /** The custom indication components, in the order they were added. */
    public JComponent[] getCustomIndicationComponents() {
        java.awt.Component[] components = indicators.getComponents();
        JComponent[] result = new JComponent[components.length];
        for (int i = 0; i < components.length; i++) {
            result[i] = (JComponent) components[i];
        }
        return result;
    }

    /**
     * Shows the content in a balloon above the right end of the status bar, on the background colour;
     * it goes away on a click or after ten seconds. While the status bar is not on screen yet (a check
     * done during start-up), the last content waits until the window shows it.
     */
    public void fireNotificationPopup(final JComponent content, final Color backgroundColor) {
        if (!isShowing()) {
            if (pending == null) {
                addHierarchyListener(new HierarchyListener() {
                    public void hierarchyChanged(HierarchyEvent e) {
                        if (isShowing() && pending != null) {
                            removeHierarchyListener(this);
                            Runnable show = pending;
                            pending = null;
                            show.run();
                        }
                    }
                });
            }
            pending = new Runnable() {
                public void run() {
                    fireNotificationPopup(content, backgroundColor);
                }
            };
            return;
        }
        hideNotification();
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(backgroundColor);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(6, 8, 6, 8)));
        content.setBackground(backgroundColor);
        panel.add(content, BorderLayout.CENTER);
        java.awt.Dimension size = panel.getPreferredSize();
        Point location = new Point(getWidth() - size.width - 4, -size.height - 4);
        SwingUtilities.convertPointToScreen(location, this);
        notification = PopupFactory.getSharedInstance().getPopup(this, panel, location.x, location.y);
        final Popup shown = notification;
        MouseAdapter closer = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (notification == shown) {
                    hideNotification();
                }
            }
        };
        panel.addMouseListener(closer);
        content.addMouseListener(closer);
        Timer timer = new Timer(NOTIFICATION_MILLIS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (notification == shown) {
                    hideNotification();
                }
            }
        });
        timer.setRepeats(false);
        timer.start();
        notification.show();
    }

    private void hideNotification() {
        if (notification != null) {
            notification.hide();
            notification = null;
        }
    }
}
