// Stand-in for the IntelliJ IDEA host (not the real platform): reads and writes the stored state of PersistentStateComponents (@State/@Storage).
package com.intellij.idea;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.JDOMUtil;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A storage file holds <application> or <project> with one <component name="STATE_NAME"> per
 * component; the component element carries the state element's attributes and children.
 * "$APP_CONFIG$/x.xml" is PathManager.getConfigPath()/x.xml, "$PROJECT_FILE$" is
 * <project folder>/.idea-standin/project.xml and "$WORKSPACE_FILE$" .idea-standin/workspace.xml.
 */
final class StateStore {

    private static final Logger LOG = Logger.getInstance(StateStore.class);

    static final String PROJECT_DIR = ".idea-standin";

    private StateStore() {
    }

    static File fileFor(String spec, ProjectImpl project) {
        String config = PathManager.getConfigPath();
        // $APP_CONFIG$ resolves to the config folder itself here, the same as $ROOT_CONFIG$, while
        // the platform resolves $APP_CONFIG$ to the options subfolder of the config folder.
        String path = spec.replace("$APP_CONFIG$", config).replace("$ROOT_CONFIG$", config)
                .replace("$OPTIONS$", config + File.separator + "options");
        if (path.contains("$PROJECT") || path.contains("$WORKSPACE_FILE$")) {
            if (project == null || project.getBasePath() == null) {
                return null;
            }
            String dir = project.getBasePath() + File.separator + PROJECT_DIR;
            path = path.replace("$PROJECT_FILE$", dir + File.separator + "project.xml")
                    .replace("$WORKSPACE_FILE$", dir + File.separator + "workspace.xml")
                    .replace("$PROJECT_CONFIG_DIR$", dir);
        }
        return new File(path);
    }

    private static State stateOf(Object component) {
        return component instanceof PersistentStateComponent ? component.getClass().getAnnotation(State.class) : null;
    }

    /** Calls loadState with the stored <component> element, if the component's file has one. */
    @SuppressWarnings("unchecked")
    static void loadState(Object component, ProjectImpl project) {
        State state = stateOf(component);
        if (state == null) {
            return;
        }
        for (Storage storage : state.storages()) {
            File file = fileFor(storage.file(), project);
            if (file == null || !file.isFile()) {
                continue;
            }
            try {
                Element root = JDOMUtil.loadDocument(file).getRootElement();
                for (Object o : root.getChildren("component")) {
                    Element element = (Element) o;
                    if (state.name().equals(element.getAttributeValue("name"))) {
                        ((PersistentStateComponent<Element>) component).loadState((Element) element.clone());
                        return;
                    }
                }
            } catch (Exception e) {
                LOG.warn("Cannot load state " + state.name() + " from " + file, e);
            }
        }
    }

    /** Writes the state of every component with @State into its (first) storage file. */
    @SuppressWarnings("unchecked")
    static void save(List<Object> components, ProjectImpl project) {
        Map<File, List<Element>> byFile = new LinkedHashMap<File, List<Element>>();
        for (Object component : components) {
            State state = stateOf(component);
            if (state == null || state.storages().length == 0) {
                continue;
            }
            File file = fileFor(state.storages()[0].file(), project);
            if (file == null) {
                continue;
            }
            Element element;
            try {
                Object value = ((PersistentStateComponent<Object>) component).getState();
                // States that are not JDOM Elements are skipped and never written, unlike the
                // platform, which serializes bean states with XmlSerializer.
                if (!(value instanceof Element)) {
                    continue;
                }
                element = toComponentElement(state.name(), (Element) value);
            } catch (Exception e) {
                LOG.warn("Cannot get state " + state.name(), e);
                continue;
            }
            List<Element> list = byFile.get(file);
            if (list == null) {
                list = new ArrayList<Element>();
                byFile.put(file, list);
            }
            list.add(element);
        }
        for (Map.Entry<File, List<Element>> entry : byFile.entrySet()) {
            write(entry.getKey(), entry.getValue(), project != null ? "project" : "application");
        }
    }

    private static Element toComponentElement(String name, Element state) {
        Element element = new Element("component");
        element.setAttribute("name", name);
        for (Object o : state.getAttributes()) {
            Attribute attribute = (Attribute) o;
            if (!"name".equals(attribute.getName())) {
                element.setAttribute(attribute.getName(), attribute.getValue());
            }
        }
        for (Object o : new ArrayList<Object>(state.getContent())) {
            element.addContent((org.jdom.Content) ((org.jdom.Content) o).clone());
        }
        return element;
    }

    /** Replaces those components in the file, keeping the other components it holds. */
    private static void write(File file, List<Element> components, String rootName) {
        try {
            Document document;
            if (file.isFile()) {
                document = JDOMUtil.loadDocument(file);
            } else {
                document = new Document(new Element(rootName));
            }
            Element root = document.getRootElement();
            for (Element component : components) {
                String name = component.getAttributeValue("name");
                for (Object o : new ArrayList<Object>(root.getChildren("component"))) {
                    Element old = (Element) o;
                    if (name.equals(old.getAttributeValue("name"))) {
                        root.removeContent(old);
                    }
                }
                root.addContent(component);
            }
            JDOMUtil.writeDocument(document, file, "\n");
        } catch (Exception e) {
            LOG.warn("Cannot write " + file, e);
        }
    }
}
