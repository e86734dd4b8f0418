// Stand-in for the IntelliJ IDEA host (not the real platform): boots the application from the META-INF/plugin.xml files, opens a project folder, saves state, exits and restarts.
package com.intellij.idea;

import com.intellij.codeInspection.InspectionToolProvider;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ex.ApplicationEx;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SchemesManagerFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.util.proxy.CommonProxy;
import org.jdom.Element;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The host's boot. start() loads every META-INF/plugin.xml on the class path in order: extension
 * points and extensions, application and project components, actions (through ActionManager) and
 * the project settings pages; then it creates the application components (constructor, stored
 * state, initComponent) and opens the project folder: project components (constructor with the
 * Project, stored state, initComponent), then projectOpened() on the Swing event thread.
 */
public final class Host {

    private static final Logger LOG = Logger.getInstance(Host.class);

    /** The extension point of InspectionToolProviders (plugin.xml: extensions defaultExtensionNs="com.intellij"). */
    public static final String INSPECTION_TOOL_PROVIDER_EP = "com.intellij.inspectionToolProvider";
    private static final String PROJECT_CONFIGURABLE_EP = "com.intellij.projectConfigurable";

    private static final Object APP_LOCK = new Object();
    private static final Object START_LOCK = new Object();

    private static volatile ApplicationImpl application;
    private static volatile boolean booted;
    private static volatile ProjectImpl project;
    private static volatile ProjectImpl defaultProject;

    /** [interface, implementation] of each project component, in plugin.xml order. */
    private static final List<Class<?>[]> projectComponentClasses = new ArrayList<Class<?>[]>();
    /** Classes named by <projectConfigurable instance|implementation=...>. */
    private static final List<Class<?>> projectConfigurableClasses = new ArrayList<Class<?>>();

    private Host() {
    }

    /** The application (created on first use; its components exist once start() has booted it). */
    public static ApplicationEx getApplication() {
        ApplicationImpl app = application;
        if (app != null) {
            return app;
        }
        synchronized (APP_LOCK) {
            if (application == null) {
                application = new ApplicationImpl();
            }
            return application;
        }
    }

    private static ApplicationImpl app() {
        return (ApplicationImpl) getApplication();
    }

    /** The open project, or null. */
    public static Project getProject() {
        return project;
    }

    /**
     * Boots the application (once) and opens the folder as the project; a project open for another
     * folder is saved and closed first.
     */
    public static Project start(File projectFolder) {
        synchronized (START_LOCK) {
            File folder;
            try {
                folder = projectFolder.getCanonicalFile();
            } catch (IOException e) {
                folder = projectFolder.getAbsoluteFile();
            }
            if (!folder.isDirectory()) {
                throw new IllegalArgumentException("Not a folder: " + folder);
            }
            if (!booted) {
                boot();
            }
            ProjectImpl current = project;
            if (current != null && !current.isDisposed()) {
                if (folder.getPath().equals(current.getBasePath())) {
                    return current;
                }
                save();
                project = null;
                current.dispose();
            }
            return openProject(folder);
        }
    }

    private static void boot() {
        try {
            StartupActionScriptManager.executeActionScript();
        } catch (IOException e) {
            LOG.warn("Cannot run the startup actions", e);
        }
        CommonProxy.isInstalledAssertion();
        ApplicationImpl app = app();
        Extensions.registerExtensionPoint(INSPECTION_TOOL_PROVIDER_EP, InspectionToolProvider.class);
        ClassLoader loader = Host.class.getClassLoader();
        try {
            Enumeration<URL> urls = loader.getResources("META-INF/plugin.xml");
            while (urls.hasMoreElements()) {
                loadPlugin(urls.nextElement(), loader, app);
            }
        } catch (IOException e) {
            LOG.error("Cannot list the plugin.xml files", e);
        }
        booted = true;
        app.components.createAll();
    }

    private static void loadPlugin(URL url, ClassLoader loader, ApplicationImpl app) {
        Element root;
        try {
            InputStream stream = url.openStream();
            try {
                root = JDOMUtil.loadDocument(stream).getRootElement();
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            LOG.error("Cannot read " + url, e);
            return;
        }
        if (!"idea-plugin".equals(root.getName())) {
            return;
        }
        IdeaPluginDescriptorImpl descriptor = new IdeaPluginDescriptorImpl(root, url);
        PluginManager.addPlugin(descriptor);
        if (!descriptor.isEnabled()) {
            LOG.info("Plugin " + descriptor.getPluginId() + " is disabled");
            return;
        }
        String pluginId = descriptor.getPluginId().getIdString();

        for (Element points : children(root, "extensionPoints")) {
            for (Element point : children(points, "extensionPoint")) {
                String name = point.getAttributeValue("name");
                // a dotted name is taken as already qualified
                if (name != null && name.indexOf('.') < 0) {
                    name = pluginId + "." + name;
                }
                String type = point.getAttributeValue("interface");
                Class<?> cl = type == null ? null : loadClass(type, loader);
                if (name != null) {
                    Extensions.registerExtensionPoint(name, cl == null ? Object.class : cl);
                }
            }
        }

        for (Element extensions : children(root, "extensions")) {
            String ns = extensions.getAttributeValue("defaultExtensionNs");
            for (Element extension : children(extensions, null)) {
                String pointName = ns == null ? extension.getName() : ns + "." + extension.getName();
                String className = firstAttribute(extension, "implementation", "instance");
                if (className == null) {
                    LOG.warn("Extension without class in " + url + ": " + pointName);
                    continue;
                }
                if (PROJECT_CONFIGURABLE_EP.equals(pointName)) {
                    Class<?> cl = loadClass(className, loader);
                    if (cl != null) {
                        projectConfigurableClasses.add(cl);
                    }
                } else {
                    Extensions.registerExtension(pointName, className, loader);
                }
            }
        }

        for (Element group : children(root, "application-components")) {
            for (Element component : children(group, "component")) {
                Class<?>[] classes = componentClasses(component, loader);
                if (classes != null) {
                    app.components.register(classes[0], classes[1]);
                }
            }
        }
        for (Element group : children(root, "project-components")) {
            for (Element component : children(group, "component")) {
                Class<?>[] classes = componentClasses(component, loader);
                if (classes != null) {
                    projectComponentClasses.add(classes);
                }
            }
        }

        for (Element actions : children(root, "actions")) {
            for (Element child : children(actions, null)) {
                registerAction(child, loader);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Element> children(Element parent, String name) {
        return new ArrayList<Element>(name == null ? parent.getChildren() : parent.getChildren(name, parent.getNamespace()));
    }

    private static String firstAttribute(Element element, String... names) {
        for (String name : names) {
            String value = element.getAttributeValue(name);
            if (value != null) {
                return value.trim();
            }
        }
        return null;
    }

    private static Class<?> loadClass(String name, ClassLoader loader) {
        try {
            return Class.forName(name.trim(), false, loader);
        } catch (ClassNotFoundException e) {
            LOG.error("Class not found: " + name, e);
            return null;
        } catch (LinkageError e) {
            LOG.error("Cannot load class " + name, e);
            return null;
        }
    }

    private static Class<?>[] componentClasses(Element component, ClassLoader loader) {
        String implementation = component.getChildTextTrim("implementation-class", component.getNamespace());
        if (implementation == null) {
            return null;
        }
        Class<?> implementationClass = loadClass(implementation, loader);
        if (implementationClass == null) {
            return null;
        }
        // Only <implementation-class> is read, and it serves as both key and class; unlike the
        // real platform, <interface-class> is ignored, so a lookup by interface finds the
        // component only through the assignability search in ComponentContainer.getComponent.
        return new Class<?>[]{implementationClass, implementationClass};
    }

    /** An <action> registered with ActionManager and added to its groups. */
    private static void registerAction(Element element, ClassLoader loader) {
        ActionManager manager = ActionManager.getInstance();
        String tag = element.getName();
        AnAction action;
        if ("action".equals(tag)) {
            String className = element.getAttributeValue("class");
            action = className == null ? null : (AnAction) newInstance(className, loader);
            if (action == null) {
                return;
            }
            Presentation presentation = action.getTemplatePresentation();
            if (element.getAttributeValue("text") != null) {
                presentation.setText(element.getAttributeValue("text"));
            }
            if (element.getAttributeValue("description") != null) {
                presentation.setDescription(element.getAttributeValue("description"));
            }
            String id = element.getAttributeValue("id");
            if (id != null) {
                manager.registerAction(id, action);
            }
        } else {
            // Only <action> elements are handled; <group>, <reference> and <separator> entries,
            // which the real platform also reads, are skipped here along with their add-to-group
            // children.
            return;
        }
        for (Element addTo : children(element, "add-to-group")) {
            String groupId = addTo.getAttributeValue("group-id");
            AnAction group = manager.getAction(groupId);
            if (!(group instanceof DefaultActionGroup)) {
                // A group id that is not registered gets a new empty group here, where the real
                // platform reports the unknown group; each action is also appended at the end,
                // with anchor and relative-to-action ignored.
                group = new DefaultActionGroup(groupId, true);
                manager.registerAction(groupId, group);
            }
            ((DefaultActionGroup) group).add(action);
        }
    }

    private static Object newInstance(String className, ClassLoader loader) {
        Class<?> cl = loadClass(className, loader);
        if (cl == null) {
            return null;
        }
        try {
            Constructor<?> constructor = cl.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            LOG.error("Cannot create " + className, e);
            return null;
        }
    }

    private static Project openProject(File folder) {
        final ProjectImpl opened = new ProjectImpl(folder, app().components);
        for (Class<?>[] classes : projectComponentClasses) {
            opened.components.register(classes[0], classes[1]);
        }
        opened.components.createAll();
        project = opened;
        runOnEdt(new Runnable() {
            public void run() {
                opened.opened();
            }
        });
        return opened;
    }

    private static void runOnEdt(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread() || GraphicsEnvironment.isHeadless()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.lang.reflect.InvocationTargetException e) {
            LOG.error(e.getCause());
        }
    }

    /** The inspection classes of every InspectionToolProvider (extensions, then application components). */
    public static List<Class> getInspectionClasses() {
        List<Class> result = new ArrayList<Class>();
        List<Object> providers = new ArrayList<Object>();
        Collections.addAll(providers, Extensions.getExtensions(INSPECTION_TOOL_PROVIDER_EP));
        Collections.addAll(providers, getApplication().getComponents(InspectionToolProvider.class));
        for (Object provider : providers) {
            for (Class cl : ((InspectionToolProvider) provider).getInspectionClasses()) {
                if (!result.contains(cl)) {
                    result.add(cl);
                }
            }
        }
        return result;
    }

    /**
     * The project settings group: the <projectConfigurable> classes (the project's component when the
     * class is one, else a new instance), then the other project components that are Configurable.
     */
    public static List<Configurable> getProjectConfigurables(Project forProject) {
        List<Configurable> result = new ArrayList<Configurable>();
        for (Class<?> cl : projectConfigurableClasses) {
            Object configurable = forProject.getComponent(cl);
            if (configurable == null) {
                configurable = newConfigurable(cl, forProject);
            }
            if (configurable instanceof Configurable && !result.contains(configurable)) {
                result.add((Configurable) configurable);
            }
        }
        for (Configurable configurable : forProject.getComponents(Configurable.class)) {
            if (!result.contains(configurable)) {
                result.add(configurable);
            }
        }
        return result;
    }

    private static Object newConfigurable(Class<?> cl, Project forProject) {
        try {
            try {
                return cl.getConstructor(Project.class).newInstance(forProject);
            } catch (NoSuchMethodException e) {
                return cl.getConstructor().newInstance();
            }
        } catch (Exception e) {
            LOG.error("Cannot create settings page " + cl.getName(), e);
            return null;
        }
    }

    /**
     * Writes the open documents' unsaved text, the state of every application and project component
     * and every SchemesManager's schemes.
     */
    public static void save() {
        FileDocumentManager.getInstance().saveAllDocuments();
        ApplicationImpl app = application;
        if (app != null) {
            StateStore.save(app.components.getCreated(), null);
        }
        ProjectImpl current = project;
        if (current != null && !current.isDisposed()) {
            StateStore.save(current.components.getCreated(), current);
        }
        SchemesManagerFactory.getInstance().saveAll();
    }

    /** Closes the project and disposes the application; the next start() boots again. */
    private static void shutdown() {
        ProjectImpl current = project;
        project = null;
        if (current != null) {
            current.dispose();
        }
        ApplicationImpl app;
        synchronized (APP_LOCK) {
            app = application;
            application = null;
            defaultProject = null;
        }
        if (app != null) {
            app.dispose();
        }
        booted = false;
        projectComponentClasses.clear();
        projectConfigurableClasses.clear();
        Extensions.clear();
        PluginManager.clear();
        SchemesManagerFactory.getInstance().clear();
        FileDocumentManager.getInstance().clear();
    }

    /** Saves, disposes everything and ends the JVM (not in unit-test mode). */
    public static void exit() {
        boolean unitTest = getApplication().isUnitTestMode();
        synchronized (START_LOCK) {
            save();
            shutdown();
        }
        if (!unitTest) {
            System.exit(0);
        }
    }

    /**
     * Saves, disposes everything and starts again with the same project folder: in a new JVM, so
     * that the plug-ins' static state starts afresh as after a real restart (in unit-test mode, or
     * when that JVM cannot be started, in this process); unless headless or in unit-test mode the
     * main window is shown for the new project.
     */
    public static void restart() {
        final Project reopened;
        boolean unitTest = getApplication().isUnitTestMode();
        synchronized (START_LOCK) {
            ProjectImpl current = project;
            String folder = current == null ? null : current.getBasePath();
            save();
            shutdown();
            if (!unitTest) {
                relaunch(folder);
            }
            if (folder == null) {
                boot();
                return;
            }
            reopened = start(new File(folder));
        }
        if (!GraphicsEnvironment.isHeadless() && !unitTest) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    IdeFrame.show(reopened);
                }
            });
        }
    }

    /** Starts Main in a new JVM with this JVM's options and class path, then ends this one. */
    private static void relaunch(String folder) {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(Main.class.getName());
        if (folder != null) {
            command.add(folder);
        }
        try {
            new ProcessBuilder(command).inheritIO().start();
        } catch (IOException e) {
            LOG.error("Cannot start a new JVM, restarting in this one", e);
            return;
        }
        System.exit(0);
    }
}
