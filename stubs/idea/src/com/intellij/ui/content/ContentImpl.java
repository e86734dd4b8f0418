// Stand-in for the IntelliJ IDEA host (not the real platform): the content made by ContentFactory.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

import javax.swing.Icon;
import javax.swing.JComponent;

class ContentImpl implements Content {
    private final JComponent component;
    private String displayName;
    private Icon icon;
    private boolean closeable = true;
    private Disposable disposer;
    ContentManager manager;

    ContentImpl(JComponent component, String displayName) {
        this.component = component;
        this.displayName = displayName;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        if (manager != null) {
            manager.contentChanged(this);
        }
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        if (manager != null) {
            manager.contentChanged(this);
        }
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public ContentManager getManager() {
        return manager;
    }

    public void setDisposer(Disposable disposer) {
        this.disposer = disposer;
    }

    public void release() {
        if (disposer != null) {
            disposer.dispose();
        } else if (component instanceof Disposable) {
            ((Disposable) component).dispose();
        }
        disposer = null;
    }

    public String toString() {
        return displayName;
    }
}
