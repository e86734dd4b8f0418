// Stand-in for a Checkstyle engine plug-in of QAPlug (not the real one): the project's custom rules settings.
package standin.checkstyle;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.pellarex.qaplug.scanner.UserRulesLoader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.jdom.Element;

/**
 * Holds the paths of the user rules XML and of the jar with their check classes (UserRulesLoader
 * finds this component by its name and these public fields), hands them to UserRulesLoader, and
 * gives Checkstyle a class loader over the jar.
 */
@State(name = "Checkstyle", storages = @Storage(id = "default", file = "$PROJECT_FILE$"))
public class CheckstyleComponent implements ProjectComponent, PersistentStateComponent<Element> {

    private static final Logger logger = Logger.getInstance(CheckstyleComponent.class.getName());

    public String pathToUserRulesConfiguration = "";
    public String pathToJarWithRules = "";

    private URLClassLoader jarClassLoader;
    private String jarClassLoaderPath;

    public static CheckstyleComponent getInstance(Project project) {
        return project.getComponent(CheckstyleComponent.class);
    }

    public String getComponentName() {
        return "Checkstyle";
    }

    /**
     * Hands the paths over and takes the jar's current time stamp, so that only a later change of
     * the jar makes an analysis ask for a restart.
     */
    public void initComponent() {
        handPathsToLoader();
        UserRulesLoader.setJarFileInfo(new File(pathToJarWithRules).lastModified());
    }

    public void disposeComponent() {
        closeClassLoader();
    }

    public void projectOpened() {
    }

    public void projectClosed() {
        closeClassLoader();
    }

    public Element getState() {
        Element element = new Element("settings");
        addOption(element, "pathToUserRulesConfiguration", pathToUserRulesConfiguration);
        addOption(element, "pathToJarWithRules", pathToJarWithRules);
        return element;
    }

    public void loadState(Element state) {
        for (Object child : state.getChildren("option")) {
            Element option = (Element) child;
            String value = option.getAttributeValue("value");
            if ("pathToUserRulesConfiguration".equals(option.getAttributeValue("name"))) {
                pathToUserRulesConfiguration = value != null ? value : "";
            } else if ("pathToJarWithRules".equals(option.getAttributeValue("name"))) {
                pathToJarWithRules = value != null ? value : "";
            }
        }
        handPathsToLoader();
    }

    private static void addOption(Element element, String name, String value) {
        Element option = new Element("option");
        option.setAttribute("name", name);
        option.setAttribute("value", value);
        element.addContent(option);
    }

    /** Sets new paths (from the settings page) and hands them to UserRulesLoader. */
    public void setPaths(String pathToUserRulesConfiguration, String pathToJarWithRules) {
        this.pathToUserRulesConfiguration = pathToUserRulesConfiguration;
        this.pathToJarWithRules = pathToJarWithRules;
        handPathsToLoader();
    }

    private void handPathsToLoader() {
        UserRulesLoader.setUserCheckRulesClass(UserCheckRule.class);
        UserRulesLoader.setXMLPath(pathToUserRulesConfiguration);
        UserRulesLoader.setJarPath(pathToJarWithRules);
    }

    /**
     * The class loader Checkstyle creates its checks with: one over the user's jar (kept until the
     * jar path changes or the project closes, so a changed jar needs a restart), or Checkstyle's own
     * when no jar is set.
     */
    public synchronized ClassLoader getModuleClassLoader() {
        File jar = new File(pathToJarWithRules);
        if ("".equals(pathToJarWithRules) || !jar.isFile()) {
            return CheckstyleComponent.class.getClassLoader();
        }
        if (jarClassLoader == null || !pathToJarWithRules.equals(jarClassLoaderPath)) {
            closeClassLoader();
            try {
                jarClassLoader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, CheckstyleComponent.class.getClassLoader());
                jarClassLoaderPath = pathToJarWithRules;
            } catch (MalformedURLException e) {
                logger.warn(e);
                return CheckstyleComponent.class.getClassLoader();
            }
        }
        return jarClassLoader;
    }

    private synchronized void closeClassLoader() {
        if (jarClassLoader != null) {
            try {
                jarClassLoader.close();
            } catch (IOException e) {
                logger.warn(e);
            }
            jarClassLoader = null;
            jarClassLoaderPath = null;
        }
    }
}
