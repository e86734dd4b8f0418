/*
 * Queries the IntelliJ plugin repository's XML plugin list for one IDE build and reports whether a
 * newer release exists for an installed plugin. The constructor downloads and parses that list
 * once, with retries, into domDocument. Every later query walks that same parsed tree and fetches
 * nothing again: isNewVersionAvailable and downloadQAPlugPluginsElements both read it.
 * isNewVersionAvailable picks the first idea-plugin entry that matches the plugin id and the
 * running IDE's build range, compares its version with the installed one, and wraps the outcome in
 * a PluginRepositoryQueryResult. downloadPluginFromServer is static and does not use the parsed
 * list; it streams one plugin archive into a temp file.
 */
package com.pellarex.qaplug.notifier;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.StreamUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PluginRepositoryManager {
    private static final Logger LOG =  Logger.getInstance(PluginRepositoryManager.class.getName());

    @NonNls
    private static final String TEST_MODE_PROPERTY_KEY = "qaplugUpdateNotifier.testMode";

    @NonNls
    private static final String INTELLIJ_NET_PLUGINS_LIST = "https://plugins.intellij.net/plugins/list/?build=";

    @NonNls
    public static final String INTELLIJ_NET_PLUGIN_DOWNLOAD = "https://plugins.intellij.net/pluginManager/?action=download&id=PLUGIN_ID&build=BUILD";

    @NonNls
    private static final String IDEA_PLUGIN_ELEMENT = "idea-plugin";

    @NonNls
    public static final String ID_ELEMENT = "id";

    @NonNls
    public static final String NAME_ELEMENT = "name";

    @NonNls
    public static final String VENDOR_ELEMENT = "vendor";

    @NonNls
    public static final String PLUGIN_VERSION_ELEMENT = "version";

    @NonNls
    private static final String IDEA_VERSION_ELEMENT = "idea-version";

    @NonNls
    private static final String SINCE_BUILD_ATTRIBUTE = "since-build";

    @NonNls
    private static final String UNTIL_BUILD_ATTRIBUTE = "until-build";

    /**
     * The parsed plugin list read by every query. Once the constructor returns it is non-null,
     * because fetchDocWithTries either assigns it or throws.
     */
    private Document domDocument;
    /**
     * Fallback document for when every retry fails. It is assigned only after a retry loop that
     * succeeded.
     */
    private Document lastFetchedDoc;

    public PluginRepositoryManager(String buildNumber) throws IOException, JDOMException {
        super();
        fetchDocWithTries(buildNumber);
    }

    /**
     * Makes up to 10 attempts. Each exception is logged at debug level and swallowed, and the loop
     * stops at the first parsed document.
     */
    private void fetchDocWithTries(String buildNumber) throws JDOMException, IOException {
        int tries = 0;
        int maxTries = 10;

        do {
            try {
                domDocument = fetchDocument(INTELLIJ_NET_PLUGINS_LIST + buildNumber);
            } catch (Exception e) {
                LOG.debug("Try: " + tries
                        + " Exception: " + e.getMessage());
            }
            tries++;
        } while (domDocument == null && tries < maxTries);
        // This runs only when all attempts failed. It uses the last good document if one exists;
        // otherwise it makes one more fetch outside any try. That fetch's IOException or
        // JDOMException reaches the constructor's caller. Example: 10 failed attempts lead to an
        // 11th fetch, and if that one also fails the constructor throws.
        if (domDocument == null){
            if (lastFetchedDoc != null){
                domDocument = lastFetchedDoc;
            }else{
                domDocument = fetchDocument(INTELLIJ_NET_PLUGINS_LIST + buildNumber);
            }
        }else{
            lastFetchedDoc = domDocument;
        }
    }

    private Document fetchDocument(@NotNull String inPluginRepositoryUrl) throws IOException, JDOMException {
        // prepareURL is called on a fresh configurable before the connection is opened. Its return
        // value is not used; the URL string is passed to new URL unchanged.
        new QAPlugHttpConfigurable().prepareURL(inPluginRepositoryUrl);
        URL url = new URL(inPluginRepositoryUrl);

        URLConnection con = url.openConnection();
        // Both timeouts are 15000 ms, so a stalled server makes this attempt throw instead of
        // blocking the retry loop.
        con.setConnectTimeout(15000);
        con.setReadTimeout(15000);
        con.connect();

        InputStreamReader reader = null;
        Document document;
        try {
            InputStream is = con.getInputStream();
            // The body is always decoded as UTF-8, whatever charset the server declares.
            reader = new InputStreamReader(is, "UTF-8");
            SAXBuilder saxBuilder = new SAXBuilder();
            // These three features stop the SAX parser from loading an external DTD and from
            // resolving external general or parameter entities while it builds the document.
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = saxBuilder.build(reader);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) { }
            }
            if (con instanceof HttpURLConnection) {
                ((HttpURLConnection) con).disconnect();
            }
        }

        // The whole document is serialized to text only when debug logging is on, so normal
        // fetches skip that cost.
        if (LOG.isDebugEnabled()) {
            String content = JDOMUtil.writeDocument(document, "\n");
            LOG.debug("Downloaded plugin list: " + content);
        }

        return document;
    }

    /**
     * Decides in four stages, and each stage returns as soon as it applies. A descriptor without
     * an id gets no update. In test mode, two fixed ids get a dummy new version. A plugin with no
     * in-range repository entry gets no update. Otherwise the entry's version is compared with the
     * installed one.
     */
    @NotNull
    public PluginRepositoryQueryResult isNewVersionAvailable(@NotNull IdeaPluginDescriptor inCurrentPluginDescriptor) {
        if (inCurrentPluginDescriptor == null) {
            throw new IllegalArgumentException(
                    String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "inCurrentPluginDescriptor",
                            "com/pellarex/qaplug/notifier/PluginRepositoryManager", "isNewVersionAvailable"));
        }
        PluginId pluginId = inCurrentPluginDescriptor.getPluginId();
        if (pluginId == null) {
            //a descriptor without plugin id is treated as no update available
            PluginRepositoryQueryResult result = PluginRepositoryQueryResult.noNewVersion(inCurrentPluginDescriptor);
            if (result == null) {
                throw new IllegalStateException(
                        String.format("@NotNull method %s.%s must not return null",
                                "com/pellarex/qaplug/notifier/PluginRepositoryManager", "isNewVersionAvailable"));
            }
            return result;
        }

        //in test mode, the two test plugins always report a dummy new version

        if (Boolean.valueOf(System.getProperty(TEST_MODE_PROPERTY_KEY))) {
            String testPluginId1 = "SimpleIntentions";
            String testPluginId2 = "SimpleActions";
            if (pluginId.getIdString().equals(testPluginId1) || pluginId.getIdString().equals(testPluginId2)) {
                PluginRepositoryQueryResult result =  PluginRepositoryQueryResult.newVersion(inCurrentPluginDescriptor, "123.dummy");
                if (result == null) {
                    throw new IllegalStateException(
                            String.format("@NotNull method %s.%s must not return null",
                                    "com/pellarex/qaplug/notifier/PluginRepositoryManager", "isNewVersionAvailable"));
                }
                return result;
            }
        }

        // From here on, the result depends only on the cached domDocument; no network access
        // happens in this method.
        LOG.debug("Try to find repository entry in build range for plugin with id " + pluginId);
        Element element = findRepositoryEntry(pluginId);
        if (element == null) {
            LOG.debug("No repository entry found in build range for plugin with id " + pluginId);
            //no entry found in plugin repository matching id or idea version range
            PluginRepositoryQueryResult result = PluginRepositoryQueryResult.noNewVersion(inCurrentPluginDescriptor);
            if (result == null) {
                throw new IllegalStateException(
                        String.format("@NotNull method %s.%s must not return null",
                                "com/pellarex/qaplug/notifier/PluginRepositoryManager", "isNewVersionAvailable"));
            }
            return result;
        }
        LOG.debug("Found repository entry in build range for plugin with id " + pluginId);

        // The matching element is serialized only when debug logging is on. A write failure is
        // logged at info level and does not change the result.
        if (LOG.isDebugEnabled()) {
            try {
                StringWriter stringWriter = new StringWriter();
                JDOMUtil.writeElement(element, stringWriter, "\n");
                String content = stringWriter.toString();
                LOG.debug("Element content of repository entry for plugin with id " + pluginId + ":\n" + content);
            } catch (IOException ioe) {
                LOG.info("Could not print dom element of repository entry for plugin with id " + pluginId,
                        ioe);
            }
        }

        String pluginVersion = inCurrentPluginDescriptor.getVersion();
        // When pluginVersionHasChanged reports a difference, the entry's trimmed version text
        // becomes the new version. That text can be null when the entry has no version element.
        if (pluginVersionHasChanged(pluginVersion, element)) {
            String newVersion = getPluginVersion(element);
            LOG.debug("New version  >" + newVersion + "< found for plugin with id " + pluginId);
            PluginRepositoryQueryResult result = PluginRepositoryQueryResult.newVersion(inCurrentPluginDescriptor,
                    newVersion);
            if (result == null) {
                throw new IllegalStateException(
                        String.format("@NotNull method %s.%s must not return null",
                                "com/pellarex/qaplug/notifier/PluginRepositoryManager", "isNewVersionAvailable"));
            }
            return result;
        }
        LOG.debug("No new version found for plugin with id " + pluginId);
        PluginRepositoryQueryResult result = PluginRepositoryQueryResult.noNewVersion(inCurrentPluginDescriptor);
        if (result == null) {
            throw new IllegalStateException(
                    String.format("@NotNull method %s.%s must not return null",
                            "com/pellarex/qaplug/notifier/PluginRepositoryManager", "isNewVersionAvailable"));
        }
        return result;
    }

    /**
     * Returns the first idea-plugin element, in document order and at any depth below the root,
     * that matches both the id and the build range. An entry whose id matches but whose range does
     * not is skipped, and later entries are still tried. Returns null if none matches.
     */
    @Nullable
    private Element findRepositoryEntry(@NotNull PluginId inPluginId) {
        if (inPluginId == null) {
            throw new IllegalArgumentException(
                String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "inPluginId",
                        "com/pellarex/qaplug/notifier/PluginRepositoryManager", "findRepositoryEntry"));
        }
        Element root = domDocument.getRootElement();
        final Iterator pluginsIterator = root.getDescendants(new ElementFilter(IDEA_PLUGIN_ELEMENT));
        while (pluginsIterator.hasNext()) {
            final Element ideaPluginElement = (Element) pluginsIterator.next();
            if (matchesPluginId(inPluginId, ideaPluginElement)) {
                LOG.debug("Repository entry's id/name matches plugin with id " + inPluginId);
                if (matchesIdeaVersion(ideaPluginElement)) {
                    LOG.debug("Repository entry's idea-version matches plugin with id " + inPluginId);
                    return ideaPluginElement;
                }
            }
        }
        return null;
    }

    private boolean matchesPluginId(@NotNull PluginId inPluginId, Element inIdeaPluginElement) {
        if (inPluginId == null) {
            throw new IllegalArgumentException(
                String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "inPluginId",
                        "com/pellarex/qaplug/notifier/PluginRepositoryManager", "matchesPluginId"));
        }

        /* Let's check for 'id' first and as fallback for 'name'
         */
        String id = inIdeaPluginElement.getChildTextTrim(ID_ELEMENT);
        String name = inIdeaPluginElement.getChildTextTrim(NAME_ELEMENT);
        // The name child is read only when the entry has no id child. So an entry with id "x" and
        // a name equal to the plugin id does not match. Both texts are trimmed and then compared
        // through PluginId.getId.
        if (id != null) {
            if (PluginId.getId(id).equals(inPluginId)) {
                return true;
            }
        } else if (name != null){
            if (PluginId.getId(name).equals(inPluginId)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesIdeaVersion(@NotNull Element inIdeaPluginElement) {
        if (inIdeaPluginElement == null) {
            throw new IllegalArgumentException(
                    String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "inIdeaPluginElement",
                            "com/pellarex/qaplug/notifier/PluginRepositoryManager", "matchesIdeaVersion"));
        }

        /* for IntelliJ IDEA 9 and higher every entry is treated as fitting
         */
        int appMajorVersion = Integer.parseInt(ApplicationInfo.getInstance().getMajorVersion());
        // When the running IDE reports a major version above 8, every entry is accepted and the
        // build range is never read. A non-numeric major version makes parseInt throw out of this
        // method.
        if (appMajorVersion > 8) {
            return matchesIdeaVersion9andHigher();
        }

        // Reached only for major version 8 and below. Here the IDE build number must be a plain
        // integer, or a NumberFormatException propagates.
        int buildNumber = Integer.parseInt(ApplicationInfo.getInstance().getBuildNumber());

        Element ideaVersionElement = inIdeaPluginElement.getChild(IDEA_VERSION_ELEMENT);
        if (ideaVersionElement != null) {
            String sinceBuild = ideaVersionElement.getAttributeValue(SINCE_BUILD_ATTRIBUTE);
            String untilBuild = ideaVersionElement.getAttributeValue(UNTIL_BUILD_ATTRIBUTE);

            // A since-build below which the IDE's build falls rejects the entry, and so does an
            // unparsable value. Example: since-build "7.7000" becomes "7000", so build 7500 passes
            // and build 6900 is rejected.
            if (!StringUtil.isEmptyOrSpaces(sinceBuild)) {
                try {
                    sinceBuild = extractBuildNumberFromAttribute(sinceBuild);
                    Integer since = Integer.valueOf(sinceBuild);
                    if (buildNumber < since) {
                        return false;
                    }
                } catch (NumberFormatException nfe) {
                    return false;
                }
            }
            // An empty until-build or "0.0" means no upper limit. Example: until-build "7.8000"
            // becomes 8000, so build 7500 matches and 8100 does not. An entry with no idea-version
            // element, or with neither bound set, is accepted.
            if (!StringUtil.isEmptyOrSpaces(untilBuild) && !"0.0".equals(untilBuild)) {
                try {
                    untilBuild = extractBuildNumberFromAttribute(untilBuild);
                    Integer until = Integer.valueOf(untilBuild);
                    if (buildNumber <= until) {
                        return true;
                    }
                    return false;
                } catch (NumberFormatException nfe) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    private boolean matchesIdeaVersion9andHigher() {
        return true;
    }

    /**
     * Drops everything up to and including the first dot: "7.7000" becomes "7000", "7000" stays as
     * it is, and null stays null. A value with two dots, such as "7.70.1", yields "70.1".
     * Integer.valueOf then rejects it, and the caller treats that as no match.
     */
    private String extractBuildNumberFromAttribute(String attibuteBuildNumber) {
        if (attibuteBuildNumber != null) {
            int index = attibuteBuildNumber.indexOf('.');
            if (index != -1) {
                return attibuteBuildNumber.substring(index + 1);
            }
        }
        return attibuteBuildNumber;
    }

    private boolean pluginVersionHasChanged(@Nullable String inVersion, @NotNull Element inIdeaPluginElement) {
        if (inIdeaPluginElement == null) {
            throw new IllegalArgumentException(
                    String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null",
                            "inIdeaPluginElement", "com/pellarex/qaplug/notifier/PluginRepositoryManager",
                            "pluginVersionHasChanged"));
        }
        // Returns the negation of PluginUpdateNotifierUtil.biggerOrEqual, called with the
        // installed version first and the repository version second. Either argument may be null.
        String pluginVersion = getPluginVersion(inIdeaPluginElement);
        return !PluginUpdateNotifierUtil.biggerOrEqual(inVersion, pluginVersion);
    }

    @Nullable
    private String getPluginVersion(@NotNull Element inIdeaPluginElement) {
        if (inIdeaPluginElement == null) {
            throw new IllegalArgumentException(
                    String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null",
                            "inIdeaPluginElement", "com/pellarex/qaplug/notifier/PluginRepositoryManager",
                            "getPluginVersion"));
        }
        // The trimmed text of the version child, or null when the entry has none.
        return inIdeaPluginElement.getChildTextTrim(PLUGIN_VERSION_ELEMENT);
    }

    /**
     * Downloads the archive for the given id and build into a new temp file. It returns a
     * two-element array: index 0 is the File and index 1 the connection's URL as a string. On
     * success the caller owns the file and must delete it.
     */
    @NotNull
    public static Object[] downloadPluginFromServer(@NotNull String inPluginId,String inBuildNumber) throws IOException {
        if (inPluginId == null) {
            throw new IllegalArgumentException(
                    String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "inPluginId",
                            "com/pellarex/qaplug/notifier/PluginRepositoryManager", "downloadPluginFromServer"));
        }
        String pluginIdToken = "PLUGIN_ID";
        String buildToken = "BUILD";

        // The id is URL-encoded before substitution, so spaces or '&' cannot break the query
        // string. The encoder also escapes '$' and '\', which replaceAll would otherwise treat
        // specially in a replacement. A null build number is substituted as the text "null".
        String encodedPluginId = URLEncoder.encode(inPluginId, "UTF-8");
        String pluginUrl = INTELLIJ_NET_PLUGIN_DOWNLOAD.replaceAll(pluginIdToken, encodedPluginId);
        pluginUrl = pluginUrl.replaceAll(buildToken,String.valueOf(inBuildNumber));
        if (LOG.isDebugEnabled()) {
            LOG.debug("Downloading plugin archive from: " + pluginUrl);
        }

        new QAPlugHttpConfigurable().prepareURL(pluginUrl);
        URL url = new URL(pluginUrl);

        URLConnection con = url.openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(15000);
        con.connect();

        // The temp file is created before the transfer starts, named "temp_<id>_" plus a generated
        // part and ".plugin".
        final File localPluginArchive = FileUtil.createTempFile("temp_" + inPluginId + "_", ".plugin");
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean downloaded = false;
        try {
            inputStream = con.getInputStream();
            outputStream = new FileOutputStream(localPluginArchive);
            StreamUtil.copyStreamContent(inputStream, outputStream);
            // downloaded becomes true only after the copy finishes, so the finally block can tell
            // a failed transfer from a completed one.
            downloaded = true;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) { }
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ioe) { }
            }
            if (con instanceof HttpURLConnection) {
                ((HttpURLConnection) con).disconnect();
            }
            // a failed download leaves no temp file behind
            if (!downloaded) {
                // When the copy failed, the partial file is deleted and the original exception
                // keeps propagating; a delete failure is not reported.
                localPluginArchive.delete();
            }
        }
        // Callers must read the array by position and cast each element: File first, URL string
        // second.
        Object[] result = {localPluginArchive, con.getURL().toString() };
        if (result == null) {
            throw new IllegalStateException(
                String.format("@NotNull method %s.%s must not return null", "com/pellarex/qaplug/notifier/PluginRepositoryManager", "downloadPluginFromServer"));
        }
        return result;
    }

    /**
     * Collects every idea-plugin entry whose trimmed id contains a fixed token and whose vendor
     * text equals a fixed vendor string exactly. No build-range check is applied. It reads only
     * the cached document, and the list is empty, not null, when nothing matches.
     */
    public List<Element> downloadQAPlugPluginsElements() {
        List<Element> pluginsElements = new ArrayList<Element>();
        Element root = domDocument.getRootElement();
        final Iterator pluginsIterator = root.getDescendants(new ElementFilter(IDEA_PLUGIN_ELEMENT));
        while (pluginsIterator.hasNext()) {
            Element ideaPluginElement = (Element) pluginsIterator.next();
            String id = ideaPluginElement.getChildTextTrim(ID_ELEMENT);
            String vendor = ideaPluginElement.getChildTextTrim(VENDOR_ELEMENT);

            if(id != null && id.contains("QAPlug") && "PellaRex".equals(vendor)){
                pluginsElements.add(ideaPluginElement);
            }
        }
        return pluginsElements;
    }

    /**
     * The outcome of one query, created only through noNewVersion and newVersion; it has no
     * setters. newVersion is null when there is no update. It can also be null for an update whose
     * repository entry lacks a version element.
     */
    public static class PluginRepositoryQueryResult {
        @NotNull
        private IdeaPluginDescriptor currentDescriptor;
        private boolean newVersionAvailable;

        @Nullable
        @NonNls
        private String newVersion;

        /**
         * Sets the available flag to false and the version to null.
         */
        public static PluginRepositoryQueryResult noNewVersion(@NotNull IdeaPluginDescriptor inCurrentDescriptor){
            if (inCurrentDescriptor == null) {
                throw new IllegalArgumentException(
                        String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "inCurrentDescriptor",
                                "com/pellarex/qaplug/notifier/PluginRepositoryManager$PluginRepositoryQueryResult", "noNewVersion"));
            }
            return new PluginRepositoryQueryResult(inCurrentDescriptor, false, null);
        }

        /**
         * Sets the available flag to true; the version is stored as given, including null.
         */
        public static PluginRepositoryQueryResult newVersion(@NotNull IdeaPluginDescriptor inCurrentDescriptor, @Nullable @NonNls String inNewVersion) {
            if (inCurrentDescriptor == null) {
                throw new IllegalArgumentException(
                        String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "inCurrentDescriptor",
                                "com/pellarex/qaplug/notifier/PluginRepositoryManager$PluginRepositoryQueryResult", "newVersion"));
            }
            return new PluginRepositoryQueryResult(inCurrentDescriptor, true, inNewVersion);
        }
        private PluginRepositoryQueryResult(@NotNull IdeaPluginDescriptor inCurrentDescriptor, boolean inNewVersionAvailable, @Nullable @NonNls String inNewVersion) {
            super();
            if (inCurrentDescriptor == null) {
                throw new IllegalArgumentException(
                        String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "inCurrentDescriptor",
                                "com/pellarex/qaplug/notifier/PluginRepositoryManager$PluginRepositoryQueryResult", "<init>"));
            }
            this.currentDescriptor = inCurrentDescriptor;
            this.newVersionAvailable = inNewVersionAvailable;
            this.newVersion = inNewVersion;
        }

        @NotNull
        public IdeaPluginDescriptor getCurrentDescriptor() {
            IdeaPluginDescriptor currentDescriptor = this.currentDescriptor;
            if (currentDescriptor == null) {
                throw new IllegalStateException(
                        String.format("@NotNull method %s.%s must not return null",
                                "com/pellarex/qaplug/notifier/PluginRepositoryManager$PluginRepositoryQueryResult", "getCurrentDescriptor"));
            }
            return currentDescriptor;
        }

        public boolean isNewVersionAvailable() {
            return newVersionAvailable;
        }

        @Nullable
        @NonNls
        public String getNewVersion() {
            return newVersion;
        }
    }
}
