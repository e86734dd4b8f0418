// Stand-in for the IntelliJ IDEA host (not the real platform): how an action looks (text, description, icon, enabled, visible).
package com.intellij.openapi.actionSystem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;

public final class Presentation implements Cloneable {
    public static final String PROP_TEXT = "text";
    public static final String PROP_DESCRIPTION = "description";
    public static final String PROP_ICON = "icon";
    public static final String PROP_ENABLED = "enabled";
    public static final String PROP_VISIBLE = "visible";

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private String text;
    private String description;
    private Icon icon;
    private boolean enabled = true;
    private boolean visible = true;

    public Presentation() {
    }

    public Presentation(String text) {
        this.text = text;
    }

    /** The text as set, with the mnemonic marker '&' kept. */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        String old = this.text;
        this.text = text;
        changeSupport.firePropertyChange(PROP_TEXT, old, text);
    }

    /** The text without the '&' mnemonic marker ("&&" gives '&'). */
    public String getTextWithoutMnemonic() {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                if (i + 1 < text.length() && text.charAt(i + 1) == '&') {
                    sb.append('&');
                    i++;
                }
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** The character after the first single '&', or 0. */
    public char getMnemonic() {
        if (text == null) {
            return 0;
        }
        for (int i = 0; i + 1 < text.length(); i++) {
            if (text.charAt(i) == '&') {
                if (text.charAt(i + 1) == '&') {
                    i++;
                } else {
                    return text.charAt(i + 1);
                }
            }
        }
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String old = this.description;
        this.description = description;
        changeSupport.firePropertyChange(PROP_DESCRIPTION, old, description);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        Icon old = this.icon;
        this.icon = icon;
        changeSupport.firePropertyChange(PROP_ICON, old, icon);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        changeSupport.firePropertyChange(PROP_ENABLED, old, enabled);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        changeSupport.firePropertyChange(PROP_VISIBLE, old, visible);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** A copy with the same values and no listeners. */
    public Presentation clone() {
        Presentation copy = new Presentation(text);
        copy.description = description;
        copy.icon = icon;
        copy.enabled = enabled;
        copy.visible = visible;
        return copy;
    }

    public String toString() {
        return text + " (" + description + ")";
    }
}
