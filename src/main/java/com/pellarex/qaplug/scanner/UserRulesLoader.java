/*
 * Builds user-defined rule entries from two inputs: an XML configuration and a jar of compiled
 * checks. readUserCheckRulesConfig takes the children of the first TreeWalker module in the XML.
 * getUserRules lists the jar's class names and keeps only the configured modules whose names
 * appear among them. It builds one entry per kept module through a String constructor of the class
 * given to setUserCheckRulesClass, then turns each property into a typed parameter. The paths,
 * that class and the stored jar timestamp are static, so every instance shares them; getInfo swaps
 * the paths in and restores them before returning.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.pellarex.qaplug.codingrules.CodingRuleBooleanParam;
import com.pellarex.qaplug.codingrules.CodingRuleIntegerArrayParam;
import com.pellarex.qaplug.codingrules.CodingRuleIntegerParam;
import com.pellarex.qaplug.codingrules.CodingRuleStringArrayParam;
import com.pellarex.qaplug.codingrules.CodingRuleStringParam;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang.math.NumberUtils;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class UserRulesLoader {

    /**
     * Shared by all instances; used for the info and warn messages when a rule, file or component
     * cannot be handled.
     */
    protected static final Logger logger = Logger.getInstance(UserRulesLoader.class.getName());

    /**
     * Entry class built by reflection for each matched module; while it is null, getUserRules
     * returns null at once.
     */
    private static Class userCheckRulesClass;

    private static final String CHECKSTYLE_COMPONENT = "Checkstyle";

    /**
     * An empty string means not set: readUserCheckRulesConfig throws on it and getJarURL returns
     * null.
     */
    private static String xmlPath = "";
    private static String jarPath = "";
    /**
     * Jar modification time recorded by needRestart; 0 means nothing has been recorded yet.
     */
    private static long jarFileInfo;

    public static void setUserCheckRulesClass(Class clazz) {
        userCheckRulesClass = clazz;
    }

    public static void setXMLPath(String xmlPath) {
        UserRulesLoader.xmlPath = xmlPath;
    }

    public static void setJarPath(String jarPath) {
        UserRulesLoader.jarPath = jarPath;
    }

    public static void setJarFileInfo(long jarFileInfo) {
        UserRulesLoader.jarFileInfo = jarFileInfo;
    }

    private void setPaths(Project project) {
        if (userCheckRulesClass != null && project != null) {
            // The component is looked up by name, and the lookup happens only when both the rules
            // class and the project are present.
            BaseComponent component = project.getComponent(CHECKSTYLE_COMPONENT);
            try {
                // getField finds only public fields; this block only checks that the two fields
                // exist and logs a warning when either is absent.
                component.getClass().getField("pathToUserRulesConfiguration");
                component.getClass().getField("pathToJarWithRules");
            } catch (NoSuchFieldException e) {
                logger.warn("Could not set paths to Custom Checkstyle Rules.");
            }
        }
    }

    public boolean needRestart(Project project) {
        setPaths(project);
        File jarFile = new File(jarPath);
        // File.lastModified returns 0 for a missing jar, and the test below treats 0 as unknown
        // rather than as a change.
        long lastModified = jarFile.lastModified();
        // Restart is reported only when both times are known and differ, e.g. stored 1000 against
        // current 2000. The stored value is not updated on that path, so later calls keep
        // returning true until setJarFileInfo is called.
        if (lastModified != 0L && jarFileInfo != 0L && jarFileInfo != lastModified) {
            return true;
        } else {
            setJarFileInfo(lastModified);
            return false;
        }
    }

    public String getInfo(String pathToXml, String pathToJar) {
        String tmpXml = xmlPath;
        String tmpJar = jarPath;

        setXMLPath(pathToXml);
        setJarPath(pathToJar);

        // On success the text looks like "Rules in xml file: 3\nJar file loaded.\n\nLoaded rules:
        // 2\n"; the capacity is only an initial size.
        StringBuilder stringBuilder = new StringBuilder(43);

        boolean errors = false;
        try {
            List<Element> rules = readUserCheckRulesConfig();
            stringBuilder.append("Rules in xml file: ").append(rules.size());
        } catch (ImportException e) {
            stringBuilder.append(e.getMessage());
            errors = true;
        }
        stringBuilder.append("\n");
        URL jarURL = getJarURL();
        if (jarURL == null) {
            stringBuilder.append("Could not load jar file.\n");
            errors = true;
        } else {
            stringBuilder.append("Jar file loaded.\n");
        }

        // With any error, the rule count is skipped and the caller's paths are restored before
        // returning.
        if (errors) {
            setXMLPath(tmpXml);
            setJarPath(tmpJar);
            return stringBuilder.toString();
        }

        stringBuilder.append("\n");
        // This count covers only modules whose class was found in the jar and built, so it can be
        // lower than the XML count. Each call re-reads both files.
        if (getUserRules() == null) {
            stringBuilder.append("Loaded rules: ").append(0).append("\n");
        } else {
            stringBuilder.append("Loaded rules: ").append(getUserRules().length).append("\n");
        }

        setXMLPath(tmpXml);
        setJarPath(tmpJar);
        return stringBuilder.toString();
    }

    private List<Element> readUserCheckRulesConfig() throws ImportException {
        if ("".equals(xmlPath)) {
            throw new ImportException("Path to xml not set!");
        }

        File xmlFile = new File(xmlPath);
        if (!xmlFile.exists()) {
            throw new ImportException("Could not find " + xmlFile.getAbsolutePath() + " file.");
        }

        try {
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities from the configuration file
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = builder.build(xmlFile);
            Element rootNode = document.getRootElement();
            // Only direct children of the root named module are examined, in document order.
            List modules = rootNode.getChildren("module");
            for (Object moduleObj : modules) {
                Element moduleNode = (Element) moduleObj;
                Attribute attr = moduleNode.getAttribute("name");
                if (attr == null) {
                    // A module without a name aborts the whole read, even when a valid TreeWalker
                    // follows it.
                    throw new ImportException("Invalid node: " + moduleNode);
                }
                String name = attr.getValue();
                if ("TreeWalker".equals(name)) {
                    // getChildren with no argument returns every child element, whatever its tag,
                    // so non-module children are also passed on.
                    List list = moduleNode.getChildren();
                    List<Element> listOfRulesConfig = new ArrayList<Element>(list.size());
                    for (Object object : list) {
                        listOfRulesConfig.add((Element) object);
                    }

                    return listOfRulesConfig;
                }
            }
        } catch (JDOMException e) {
            // Parse errors and I/O errors give the same message, and the underlying exception is
            // not kept.
            throw new ImportException("Could not read " + xmlFile.getAbsolutePath() + " file.");
        } catch (IOException e) {
            throw new ImportException("Could not read " + xmlFile.getAbsolutePath() + " file.");
        }

        // Reached when no direct module child is named TreeWalker.
        throw new ImportException("Not found valid TreeWalker node in " + xmlFile.getAbsolutePath() + " file.");
    }

    public URL getJarURL() {
        if (!"".equals(jarPath)) {
            try {
                // Opening the file checks that it can be read as a jar; it is closed at once, and
                // the URL is built from the raw path string.
                JarFile jarWithRules = new JarFile(jarPath);
                jarWithRules.close();
                return new URL("jar:file:" + jarPath + "!/");
            } catch (MalformedURLException e) {
                logger.info("Could not make URL to jar file.");
                return null;
            } catch (IOException e) {
                logger.info("Could not find " + jarPath + " jar file.");
                return null;
            }
        }
        return null;
    }

    public AnalysisProfileEntry[] getUserRules() {
        List<Element> listOfRulesConfig;
        if (userCheckRulesClass == null) {
            return null;
        }

        try {
            listOfRulesConfig = readUserCheckRulesConfig();
        } catch (ImportException e) {
            logger.info(e.getMessage());
            return null;
        }

        JarFile jarWithRules;
        try {
            jarWithRules = new JarFile(jarPath);

        } catch (IOException e) {
            logger.info(e.getMessage());
            return null;
        }

        // Each class entry name becomes a dotted class name, e.g. "com/acme/MyCheck.class" becomes
        // "com.acme.MyCheck". Directories and other resources are ignored.
        Enumeration jarEntries = jarWithRules.entries();
        ArrayList<String> entriesNames = new ArrayList<String>();
        while (jarEntries.hasMoreElements()) {
            JarEntry jarEntry = (JarEntry) jarEntries.nextElement();
            if ((!jarEntry.isDirectory()) && jarEntry.getName().endsWith(".class")) {
                String name = jarEntry.getName().substring(0, jarEntry.getName().length() - ".class".length());
                name = name.replace('/', '.');
                entriesNames.add(name);
            }
        }

        try {
            // The jar is closed once the names are collected; classes are matched by name only and
            // are not loaded here.
            jarWithRules.close();
        } catch (IOException e) {
            logger.warn("Jar file was not closed properly");
        }

        ArrayList<AnalysisProfileEntry> rules = new ArrayList<AnalysisProfileEntry>();
        for (Element module : listOfRulesConfig) {
            Attribute nameAttribute = module.getAttribute("name");
            if (nameAttribute == null) {
                continue;
            }
            // The name must match the dotted jar class name exactly, e.g. "com.acme.MyCheck"; a
            // short name such as "MyCheck" is skipped without a message.
            String className = nameAttribute.getValue();

            // check this class exists
            if (!entriesNames.contains(className)) {
                continue;
            }

            AnalysisProfileEntry rule;
            try {
                // getConstructor finds only a public constructor taking a String; it receives the
                // class name, not a loaded class.
                Constructor constructor = userCheckRulesClass.getConstructor(String.class);
                rule = (AnalysisProfileEntry) constructor.newInstance(className);
            } catch (InvocationTargetException e) {
                // Any reflective failure skips only this module; the remaining modules are still
                // processed.
                logger.warn(e);
                continue;
            } catch (NoSuchMethodException e) {
                logger.warn(e);
                continue;
            } catch (InstantiationException e) {
                logger.warn(e);
                continue;
            } catch (IllegalAccessException e) {
                logger.warn(e);
                continue;
            }

            // Every child element counts as a property, and properties are added to rule.params in
            // document order.
            List list = module.getChildren();

            List<Element> moduleProperty = new ArrayList<Element>(list.size());
            for (Object object : list) {
                moduleProperty.add((Element) object);
            }

            for (Element property : moduleProperty) {
                Attribute propertyAttributeName = property.getAttribute("name");
                if (propertyAttributeName == null) {
                    continue;
                }
                String propertyName = propertyAttributeName.getValue();

                Attribute propertyAttributeValue = property.getAttribute("value");
                String propertyValue = null;
                if (propertyAttributeValue != null) {
                    propertyValue = propertyAttributeValue.getValue();
                }

                // Order matters here: digit-only values in the int range become integers before the
                // boolean checks, so "0" and "1" are integer params. Only "true", "yes" and "on" map to true and
                // only "false" to false; "no" or "off" fall through to a string param. A missing
                // value attribute leaves propertyValue null, which fails every test and ends as a
                // string param holding null.
                if (isIntegerValue(propertyValue)) {
                    // createInteger decodes through Integer.decode, so a leading zero is read as
                    // octal: "010" becomes 8.
                    rule.params.add(new CodingRuleIntegerParam(propertyName, NumberUtils.createInteger(propertyValue)));
                } else if ("true".equals(propertyValue) || "yes".equals(propertyValue) || "on".equals(propertyValue)) {
                    rule.params.add(new CodingRuleBooleanParam(propertyName, true));
                } else if ("false".equals(propertyValue)) {
                    rule.params.add(new CodingRuleBooleanParam(propertyName, false));
                } else if (propertyValue != null && propertyValue.contains(",")) {

                    // "1,2,3" gives an integer array {1, 2, 3}; "1, 2" fails isDigits on " 2" and
                    // becomes a string-array param. "1,2," gives {1, 2} because split
                    // drops trailing empty strings, while ",1" yields a leading "" and so becomes
                    // a string array.
                    String strings[] = propertyValue.split(",");
                    boolean integerArray = true;
                    for (int i = 0; i < strings.length; i++) {
                        if (!isIntegerValue(strings[i])) {
                            integerArray = false;
                            break;
                        }
                    }
                    if (integerArray) {
                        // Every piece has already passed isIntegerValue, so each conversion below
                        // sees digits only.
                        Integer integers[] = new Integer[strings.length];
                        for (int i = 0; i < integers.length; i++) {
                            integers[i] = NumberUtils.createInteger(strings[i]);
                        }
                        rule.params.add(new CodingRuleIntegerArrayParam(propertyName, integers));
                    } else {
                        rule.params.add(new CodingRuleStringArrayParam(propertyName, strings));
                    }
                } else {
                    rule.params.add(new CodingRuleStringParam(propertyName, propertyValue));
                }
            }
            // A module with no usable properties still yields an entry with an empty parameter
            // list, and a class named twice yields two entries.
            rules.add(rule);
        }

        // An empty array means nothing matched, whereas null means the rules class, the
        // configuration or the jar could not be used.
        return rules.toArray(new AnalysisProfileEntry[rules.size()]);
    }

    /**
     * Digits only, within the int range; a longer number stays text.
     */
    private static boolean isIntegerValue(String value) {
        // isDigits rejects null, "" and signs, so "-5" stays text. 2147483647 has bit length 31
        // and becomes an integer, while 2147483648 has bit length 32 and stays text.
        return NumberUtils.isDigits(value) && new BigInteger(value).bitLength() < 32;
    }

}
