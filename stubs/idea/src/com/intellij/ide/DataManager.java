// Stand-in for the IntelliJ IDEA host (not the real platform): data contexts that ask the DataProviders from a component up to its window.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class DataManager {
    private static final String PROVIDER_PROPERTY = "com.intellij.ide.DataManager.provider";
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context of a component: an id is answered by the first DataProvider met walking from the
     * component up through its parents (a popup menu continues at its invoker), up to its window.
     */
    public DataContext getDataContext(final Component component) {
        return new DataContext() {
            public Object getData(String dataId) {
                if (PlatformDataKeys.CONTEXT_COMPONENT.is(dataId)) {
                    return component;
                }
                Component current = component;
                while (current != null) {
                    DataProvider provider = getDataProvider(current);
                    if (provider != null) {
                        Object data = provider.getData(dataId);
                        if (data != null) {
                            return data;
                        }
                    }
                    if (current instanceof Window) {
                        break;
                    }
                    current = current instanceof JPopupMenu ? ((JPopupMenu) current).getInvoker() : current.getParent();
                }
                return null;
            }
        };
    }

    /** Lets a component supply data without implementing DataProvider itself. */
    public static void registerDataProvider(JComponent component, DataProvider provider) {
        component.putClientProperty(PROVIDER_PROPERTY, provider);
    }

    private static DataProvider getDataProvider(Component component) {
        if (component instanceof DataProvider) {
            return (DataProvider) component;
        }
        if (component instanceof JComponent) {
            Object provider = ((JComponent) component).getClientProperty(PROVIDER_PROPERTY);
            if (provider instanceof DataProvider) {
                return (DataProvider) provider;
            }
        }
        return null;
    }
}
