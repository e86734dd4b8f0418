// Stand-in for the IntelliJ IDEA host (not the real platform): loads icons from class path resources.
package com.intellij.openapi.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ui.EmptyIcon;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconLoader {
    private static final Logger LOG = Logger.getInstance(IconLoader.class);
    private static final Map<String, Icon> CACHE = new HashMap<String, Icon>();

    private IconLoader() {
    }

    /**
     * The icon of a resource path such as "/actions/help.png". A resource that is not on the class
     * path gives a blank 16x16 icon (an EmptyIcon) and a logged warning.
     */
    public static synchronized Icon getIcon(String path) {
        Icon icon = CACHE.get(path);
        if (icon == null) {
            icon = findIcon(path);
            if (icon == null) {
                LOG.warn("Icon resource not found: " + path);
                icon = new EmptyIcon(16, 16);
            }
            CACHE.put(path, icon);
        }
        return icon;
    }

    /** The icon of a resource path, or null when it is missing. */
    public static Icon findIcon(String path) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        URL url = null;
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        if (contextLoader != null) {
            url = contextLoader.getResource(name);
        }
        if (url == null) {
            url = IconLoader.class.getClassLoader().getResource(name);
        }
        return url == null ? null : new ImageIcon(url);
    }

    /** A grayed copy of the icon (null for null). */
    public static Icon getDisabledIcon(Icon icon) {
        if (icon == null || icon instanceof EmptyIcon || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
            return icon;
        }
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        Image gray = GrayFilter.createDisabledImage(image);
        return new ImageIcon(gray);
    }
}
