// Stand-in for the IntelliJ IDEA host (not the real platform): a panel split in two by a draggable divider at a proportion.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A vertical splitter has its first component on top, a horizontal one on the left. Dragging the
 * divider changes the proportion (the first component's share) and fires a PROP_PROPORTION property
 * change with Float values.
 */
public class Splitter extends JPanel {
    public static final String PROP_PROPORTION = "proportion";

    private boolean vertical;
    private float proportion;
    private JComponent firstComponent;
    private JComponent secondComponent;
    private final JPanel divider = new JPanel();
    private int dividerWidth = 5;
    private boolean honorMinimumSize;
    private boolean showDividerControls;

    public Splitter(boolean vertical) {
        this(vertical, 0.5f);
    }

    public Splitter(boolean vertical, float proportion) {
        this.vertical = vertical;
        this.proportion = clamp(proportion);
        setLayout(new SplitLayout());
        updateDividerCursor();
        MouseAdapter dragger = new MouseAdapter() {
            public void mouseDragged(MouseEvent e) {
                java.awt.Point point = SwingUtilities.convertPoint(divider, e.getPoint(), Splitter.this);
                int total = (Splitter.this.vertical ? getHeight() : getWidth()) - dividerWidth;
                if (total > 0) {
                    setProportion((float) (Splitter.this.vertical ? point.y : point.x) / total);
                }
            }

            public void mouseClicked(MouseEvent e) {
                if (showDividerControls && e.getClickCount() == 2) {
                    setProportion(0.5f);
                }
            }
        };
        divider.addMouseListener(dragger);
        divider.addMouseMotionListener(dragger);
        add(divider);
    }

    public void setFirstComponent(JComponent component) {
        if (firstComponent != null) {
            remove(firstComponent);
        }
        firstComponent = component;
        if (component != null) {
            add(component);
        }
        revalidate();
        repaint();
    }

    public void setSecondComponent(JComponent component) {
        if (secondComponent != null) {
            remove(secondComponent);
        }
        secondComponent = component;
        if (component != null) {
            add(component);
        }
        revalidate();
        repaint();
    }

    /** Sets the first component's share (0..1) and fires PROP_PROPORTION when it changes. */
    public void setProportion(float proportion) {
        float old = this.proportion;
        // A value outside 0..1 is clamped here, for example 1.4f becomes 1f, unlike IntelliJ
        // IDEA's Splitter, which throws IllegalArgumentException for such a proportion.
        this.proportion = clamp(proportion);
        if (old != this.proportion) {
            firePropertyChange(PROP_PROPORTION, Float.valueOf(old), Float.valueOf(this.proportion));
            revalidate();
            repaint();
        }
    }

    /** When shown, a double click on the divider puts it back in the middle. */
    public void setShowDividerControls(boolean show) {
        showDividerControls = show;
    }

    /** Keeps the divider where both components get at least their minimum size. */
    public void setHonorComponentsMinimumSize(boolean honor) {
        honorMinimumSize = honor;
        revalidate();
    }

    /** Removes the components. */
    public void dispose() {
        removeAll();
        firstComponent = null;
        secondComponent = null;
    }

    private void updateDividerCursor() {
        divider.setCursor(Cursor.getPredefinedCursor(vertical ? Cursor.N_RESIZE_CURSOR : Cursor.E_RESIZE_CURSOR));
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static boolean shown(Component component) {
        return component != null && component.isVisible();
    }

    private int along(Dimension d) {
        return vertical ? d.height : d.width;
    }

    private int across(Dimension d) {
        return vertical ? d.width : d.height;
    }

    private class SplitLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return size(true);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return size(false);
        }

        private Dimension size(boolean preferred) {
            int alongSize = 0;
            int acrossSize = 0;
            int count = 0;
            for (Component component : new Component[]{firstComponent, secondComponent}) {
                if (shown(component)) {
                    Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
                    alongSize += along(d);
                    acrossSize = Math.max(acrossSize, across(d));
                    count++;
                }
            }
            if (count == 2) {
                alongSize += dividerWidth;
            }
            java.awt.Insets insets = getInsets();
            return vertical
                    ? new Dimension(acrossSize + insets.left + insets.right, alongSize + insets.top + insets.bottom)
                    : new Dimension(alongSize + insets.left + insets.right, acrossSize + insets.top + insets.bottom);
        }

        public void layoutContainer(Container parent) {
            java.awt.Insets insets = getInsets();
            int x = insets.left;
            int y = insets.top;
            int width = getWidth() - insets.left - insets.right;
            int height = getHeight() - insets.top - insets.bottom;
            boolean first = shown(firstComponent);
            boolean second = shown(secondComponent);
            if (first && second) {
                divider.setVisible(true);
                int total = (vertical ? height : width) - dividerWidth;
                int firstSize = Math.round(total * proportion);
                if (honorMinimumSize) {
                    int min1 = along(firstComponent.getMinimumSize());
                    int min2 = along(secondComponent.getMinimumSize());
                    firstSize = Math.max(Math.min(firstSize, total - min2), Math.min(min1, total));
                }
                firstSize = Math.max(0, Math.min(total, firstSize));
                if (vertical) {
                    firstComponent.setBounds(x, y, width, firstSize);
                    divider.setBounds(x, y + firstSize, width, dividerWidth);
                    secondComponent.setBounds(x, y + firstSize + dividerWidth, width, total - firstSize);
                } else {
                    firstComponent.setBounds(x, y, firstSize, height);
                    divider.setBounds(x + firstSize, y, dividerWidth, height);
                    secondComponent.setBounds(x + firstSize + dividerWidth, y, total - firstSize, height);
                }
            } else {
                divider.setVisible(false);
                Component only = first ? firstComponent : second ? secondComponent : null;
                if (only != null) {
                    only.setBounds(x, y, width, height);
                }
            }
        }
    }
}
