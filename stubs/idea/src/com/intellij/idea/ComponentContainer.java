// Stand-in for the IntelliJ IDEA host (not the real platform): the components of the application or of a project, created in plugin.xml order.
package com.intellij.idea;

import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * A component is created when the container creates all (or earlier, when it is first asked for):
 * constructor, then its stored state is loaded, then initComponent(). Constructor parameters may be
 * the Project and other components.
 */
final class ComponentContainer {

    private static final Logger LOG = Logger.getInstance(ComponentContainer.class);

    private static final class Entry {
        final Class<?> interfaceClass;
        final Class<?> implementationClass;
        Object instance;
        boolean creating;

        Entry(Class<?> interfaceClass, Class<?> implementationClass) {
            this.interfaceClass = interfaceClass;
            this.implementationClass = implementationClass;
        }
    }

    private final ProjectImpl project;
    private final ComponentContainer parent;
    private final List<Entry> entries = new ArrayList<Entry>();

    /** project is null for the application's container; parent is where other constructor arguments come from. */
    ComponentContainer(ProjectImpl project, ComponentContainer parent) {
        this.project = project;
        this.parent = parent;
    }

    synchronized void register(Class<?> interfaceClass, Class<?> implementationClass) {
        entries.add(new Entry(interfaceClass, implementationClass));
    }

    /** Creates every registered component not created yet, in registration order. */
    void createAll() {
        for (Entry entry : snapshot()) {
            instance(entry);
        }
    }

    private synchronized List<Entry> snapshot() {
        return new ArrayList<Entry>(entries);
    }

    private Object instance(Entry entry) {
        synchronized (this) {
            // A component asked for while its own constructor is still running gets null here,
            // whereas the real platform's container reports a cyclic dependency.
            if (entry.instance != null || entry.creating) {
                return entry.instance;
            }
            entry.creating = true;
        }
        Object component;
        try {
            component = construct(entry.implementationClass);
        } catch (Throwable t) {
            LOG.error("Cannot create component " + entry.implementationClass.getName(), t);
            return null;
        } finally {
            synchronized (this) {
                entry.creating = false;
            }
        }
        synchronized (this) {
            entry.instance = component;
        }
        try {
            StateStore.loadState(component, project);
            if (component instanceof BaseComponent) {
                ((BaseComponent) component).initComponent();
            }
        } catch (Throwable t) {
            LOG.error("Cannot initialize component " + entry.implementationClass.getName(), t);
        }
        return component;
    }

    private Object construct(Class<?> cl) throws InstantiationException, IllegalAccessException, InvocationTargetException {
        Constructor<?>[] constructors = cl.getConstructors();
        Constructor<?> best = null;
        for (Constructor<?> constructor : constructors) {
            // The constructor with the most parameters wins even if some of them cannot be
            // supplied, and those get null; the real platform picks the greediest constructor it
            // can fully satisfy and fails when there is none.
            if (best == null || constructor.getParameterTypes().length > best.getParameterTypes().length) {
                best = constructor;
            }
        }
        if (best == null) {
            throw new InstantiationException("No public constructor in " + cl.getName());
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Project.class || types[i] == ProjectImpl.class) {
                args[i] = project;
            } else {
                args[i] = findComponent(types[i]);
            }
        }
        return best.newInstance(args);
    }

    private Object findComponent(Class<?> type) {
        Object component = getComponent(type);
        if (component == null && parent != null) {
            component = parent.getComponent(type);
        }
        return component;
    }

    /** The component registered for that interface, else the first one of that class (created if needed). */
    @SuppressWarnings("unchecked")
    <T> T getComponent(Class<T> cl) {
        for (Entry entry : snapshot()) {
            if (entry.interfaceClass == cl) {
                return (T) instance(entry);
            }
        }
        for (Entry entry : snapshot()) {
            if (cl.isAssignableFrom(entry.implementationClass)) {
                return (T) instance(entry);
            }
        }
        return null;
    }

    BaseComponent getComponent(String name) {
        for (Entry entry : snapshot()) {
            Object component = instance(entry);
            if (component instanceof BaseComponent && name.equals(((BaseComponent) component).getComponentName())) {
                return (BaseComponent) component;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    <T> T[] getComponents(Class<T> baseClass) {
        List<Object> result = new ArrayList<Object>();
        for (Entry entry : snapshot()) {
            if (baseClass.isAssignableFrom(entry.implementationClass)) {
                Object component = instance(entry);
                if (component != null) {
                    result.add(component);
                }
            }
        }
        return result.toArray((T[]) Array.newInstance(baseClass, result.size()));
    }

    /** The components created so far, in registration order. */
    synchronized List<Object> getCreated() {
        List<Object> result = new ArrayList<Object>();
        for (Entry entry : entries) {
            if (entry.instance != null) {
                result.add(entry.instance);
            }
        }
        return result;
    }

    void projectOpened() {
        for (Object component : getCreated()) {
            if (component instanceof ProjectComponent) {
                try {
                    ((ProjectComponent) component).projectOpened();
                } catch (Throwable t) {
                    LOG.error("projectOpened failed in " + component.getClass().getName(), t);
                }
            }
        }
    }

    void projectClosed() {
        List<Object> created = getCreated();
        for (int i = created.size() - 1; i >= 0; i--) {
            Object component = created.get(i);
            if (component instanceof ProjectComponent) {
                try {
                    ((ProjectComponent) component).projectClosed();
                } catch (Throwable t) {
                    LOG.error("projectClosed failed in " + component.getClass().getName(), t);
                }
            }
        }
    }

    /** disposeComponent() on every created component, last created first. */
    void disposeAll() {
        List<Object> created = getCreated();
        for (int i = created.size() - 1; i >= 0; i--) {
            Object component = created.get(i);
            if (component instanceof BaseComponent) {
                try {
                    ((BaseComponent) component).disposeComponent();
                } catch (Throwable t) {
                    LOG.error("disposeComponent failed in " + component.getClass().getName(), t);
                }
            }
        }
    }
}
