package com.pellarex.qaplug.notifier;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.DefaultJDOMExternalizer;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.pellarex.qaplug.QAPlugBundle;
import com.pellarex.qaplug.SuppressionsComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "QAPlugComponent", storages = {@Storage(id = "default", file = "$APP_CONFIG$/qaPlugPluginUpdateNotifier.xml")})
public class PluginUpdateNotifierBackgroundComponent
        implements ApplicationComponent, PersistentStateComponent<Element> {

    private static final Logger logger = Logger.getInstance(
            PluginUpdateNotifierBackgroundComponent.class.getName());

    // These are localized bundle messages. They serve both as display text and as the values
    // compared with a stored UPDATE_INTERVAL.
    @NotNull
    @Nls
    public static final String HOURLY = QAPlugBundle.message("hourly");
    @NotNull
    @Nls
    public static final String DAILY = QAPlugBundle.message("daily");
    @NotNull
    @Nls
    public static final String WEEKLY = QAPlugBundle.message("weekly");
    @NotNull
    public static final String[] INTERVALS = {HOURLY, DAILY, WEEKLY};

    public static PluginUpdateNotifierBackgroundComponent getInstance() {
        return ApplicationManager.getApplication().getComponent(
                PluginUpdateNotifierBackgroundComponent.class
        );
    }

    // The public fields are what DefaultJDOMExternalizer reads and writes, so their names and
    // types define the stored settings file.
    public String UPDATE_INTERVAL = DAILY;
    public boolean CHECK_UPDATES = true;
    public boolean IGNORE_DISABLED_PLUGINS = false;
    // Stays 0 until the first successful check.
    public long LAST_EXECUTION = 0;
    // Defaults to construction time, so a check is due at once unless loaded state overrides it.
    public long NEXT_EXECUTION = System.currentTimeMillis();

    // Non-null only between createComponent and disposeUIResources. It is read from background
    // threads as well.
    QAPlugPluginConfigurationPane _configurationPane;

    private PluginRepositoryManagerRunnable runnable;
    private UpdateState updateState;
    private List<IPluginUpdateListener> listeners;


    @NotNull
    public String getComponentName() {
        return "PluginUpdateNotifier.PluginUpdateNotifierBackgroundComponent";
    }

    /**
     * @see com.intellij.openapi.components.ApplicationComponent#initComponent()
     */
    public void initComponent() {
        runnable = new PluginRepositoryManagerRunnable();
        // Starts with all fields null, so a null out-of-date list means no query has completed
        // yet. getUpdateState is non-null from here on.
        updateState = new UpdateState(null, null, null, null);
        listeners = new CopyOnWriteArrayList<IPluginUpdateListener>();
        Thread thread = new Thread(runnable);
        // One below Thread.NORM_PRIORITY (5).
        thread.setPriority(4);
        thread.start();
    }

    /**
     * @see com.intellij.openapi.components.BaseComponent#disposeComponent()
     */
    public void disposeComponent() {
        // After this, applyConfigurationChange must not be called, since runnable is null.
        runnable.stop();
        runnable = null;
        listeners.clear();
    }

    /**
     * Provides access to a {@link PluginRepositoryManager} instance and makes
     * available any data that might be useful.
     */
    public void queryPluginRepositoryManager() {
        logger.debug("About to iterate over installed plugins...");
        try {
            List<PluginRepositoryManager.PluginRepositoryQueryResult> allQAPlugInstalledPlugins =
                    getAllQAPlugInstalledPlugins();
            List<PluginRepositoryManager.PluginRepositoryQueryResult> outOfDatePlugins =
                    new ArrayList<PluginRepositoryManager.PluginRepositoryQueryResult>();
            for (PluginRepositoryManager.PluginRepositoryQueryResult result : allQAPlugInstalledPlugins) {
                if (result.isNewVersionAvailable()) {
                    outOfDatePlugins.add(result);
                }
            }
            // Once a successful query has stored the list, later queries reuse it and do not
            // download the repository list again.
            List<Element> notInstalledPlugins = getQAPlugNotInstalledPlugins();
            setUpdateState(new UpdateState(allQAPlugInstalledPlugins, notInstalledPlugins,
                    Collections.unmodifiableList(outOfDatePlugins), null)
            );
        } catch (Exception e) {
            logger.info(QAPlugBundle.message("plugin.repository.could.not.initialize"), e);
            // The failure keeps the lists of the last successful query, but not the not-installed
            // list, which the next query reads again.
            UpdateState lastState = getUpdateState();
            setUpdateState(new UpdateState(lastState.getInstalledPlugins(), null, lastState.getOutOfDatePlugins(), e));
        }
        // This usually runs on a background thread, so the Swing pane is refreshed on the event
        // dispatch thread.
        if (_configurationPane != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // the settings page may have been closed since
                    if (_configurationPane != null) {
                        _configurationPane.updatePluginInfoTable();
                    }
                }
            });
        }
        logger.debug("...finished iterating over installed plugins");

        updateNextExecutionTime(getUpdateState().getException() == null);
    }

    public void applyConfigurationChange() {
        //Wakeup the thread
        synchronized (runnable.LOCK) {
            // Wakes the background thread so a new interval or CHECK_UPDATES value takes effect
            // now instead of after the old sleep ends.
            runnable.LOCK.notifyAll();
        }
    }

    /**
     * Returns a {@link UpdateState} that contains current information about
     * this plugin's current state.
     * <p/>
     * While the instance passed-in to {@link IPluginUpdateListener#pluginsUpdated(UpdateState)}
     * may very well be the same instance returned by this method, this is not
     * guaranteed to be the case.
     *
     * @return a non-<code>null</code> {@link UpdateState} instance.
     */
    public UpdateState getUpdateState() {
        // Synchronized so the background thread and UI code see the latest assigned state.
        synchronized (this) {
            return this.updateState;
        }
    }

    /**
     * Used by the implementation to set the latest {@link UpdateState} instance
     * and other related data.
     *
     * @param inUpdateState the {@link UpdateState} instance to set.
     */
    private void setUpdateState(UpdateState inUpdateState) {
        UpdateState newUpdateState;
        synchronized (this) {
            updateState = inUpdateState;
            newUpdateState = updateState;
        }

        // Listeners are notified outside the monitor, so a handler can call getUpdateState or
        // other synchronized code without holding this lock.
        notifyListeners(newUpdateState);
    }

    private void notifyListeners(UpdateState inUpdateState) {
        //Protect ourselves against modification in event handlers
        IPluginUpdateListener[] listeners = this.listeners.toArray(
                new IPluginUpdateListener[0]
        );
        for (IPluginUpdateListener listener : listeners) {
            listener.pluginsUpdated(inUpdateState);
        }
    }

    /**
     * Adds an update listener.
     * <p/>
     * Listener instances and their <code>equals</code> method implementations
     * must be thread-safe!
     *
     * @param inListener an {@link IPluginUpdateListener} instance.
     */
    public void addUpdateListener(IPluginUpdateListener inListener) {
        listeners.add(inListener);
    }

    /**
     * Removes an update listener.
     * <p/>
     * Listener instances and their <code>equals</code> method implementations
     * must be thread-safe!
     *
     * @param inListener an {@link IPluginUpdateListener} instance.
     */
    public void removeUpdateListener(IPluginUpdateListener inListener) {
        listeners.remove(inListener);
    }

    public Element getState() {
        Element element = new Element("settings");
        try {
            writeExternal(element);
        } catch (WriteExternalException e) {
            // A null state tells the platform there is nothing to save.
            return null;
        }
        return element;
    }

    public void loadState(Element element) {
        try {
            readExternal(element);
        } catch (InvalidDataException ex) {
            // A failed load is only logged; fields keep their defaults or whatever was read before
            // the failure.
            logger.error(ex);
        }
    }

    private void readExternal(Element inElement) throws InvalidDataException {
        DefaultJDOMExternalizer.readExternal(this, inElement);
    }

    private void writeExternal(Element inElement) throws WriteExternalException {
        DefaultJDOMExternalizer.writeExternal(this, inElement);
    }



    public interface IPluginUpdateListener {

        /**
         * This interface defines a single method: <code>pluginsUpdated</code>.
         * <p/>
         * When implementing such listeners, always remember to make their equals-method
         * implementation as cheap as possible!
         * <p/>
         * Any instance passed into this method is guaranteed to represent
         * the latest {@link UpdateState} available.
         * Also, the instance is guaranteed to be immutable.
         */
        void pluginsUpdated(UpdateState inUpdateState);
    }

    private class PluginRepositoryManagerRunnable implements Runnable {

        private final Object LOCK = new Object();

        private boolean doRun = true;

        /**
         * @see java.lang.Runnable#run()
         */
        public void run() {
            logger.info("PluginRepositoryManagerRunnable started...");
            while (doRun) {
                if (CHECK_UPDATES) {
                    if (isReadyForNextExecution()) {
                        logger.debug("About to query PluginRepositoryManager...");
                        queryPluginRepositoryManager();

                        updateNextExecutionTime(getUpdateState().getException() == null);
                        logger.debug("...finished querying PluginRepositoryManager");
                    }
                    waitForNextExecution();

                } else {
                    waitIndeterminately();
                }
            }
            logger.info("...PluginRepositoryManagerRunnable stopped");
        }

        private boolean isReadyForNextExecution() {
            // For DAILY and WEEKLY, PluginUpdateNotifierUtil.onSameDayOrBefore can make a check
            // due before NEXT_EXECUTION itself is reached. HOURLY checks wait for the exact time.
            if (NEXT_EXECUTION <= System.currentTimeMillis() || (
                    (DAILY.equals(UPDATE_INTERVAL)
                            || WEEKLY.equals(UPDATE_INTERVAL))
                            && PluginUpdateNotifierUtil.onSameDayOrBefore(NEXT_EXECUTION, System.currentTimeMillis())
            )
                    ) {
                return true;
            } else {
                return false;
            }
        }

        private void waitForNextExecution() {
            try {
                //Trigger as soon as possible if next_execution is in the past
                long waitTime = Math.max(1L, NEXT_EXECUTION - System.currentTimeMillis());
                logger.debug("About to wait for " + waitTime + " ms...");
                synchronized (LOCK) {
                    // The wait ends early when applyConfigurationChange or stop calls notifyAll.
                    // The loop in run re-evaluates CHECK_UPDATES and readiness afterwards, so any
                    // early wake-up only causes a re-check. A stop that came before is not waited on.
                    if (doRun) {
                        LOCK.wait(waitTime);
                    }
                }
                logger.debug("...finished waiting");
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }

        private void waitIndeterminately() {
            try {
                logger.debug("About to wait indeterminately...");
                synchronized (LOCK) {
                    // With CHECK_UPDATES off there is no timeout; only applyConfigurationChange or
                    // stop wakes the thread.
                    if (doRun) {
                        LOCK.wait();
                    }
                }
                logger.debug("...finished waiting indeterminately");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Signals the thread to stop.
         */
        public void stop() {
            logger.debug("Signal to stop background thread...");
            // The loop exits once the current wait returns; the notifyAll below ends either kind
            // of wait immediately.
            //Wake-up the thread
            synchronized (LOCK) {
                doRun = false;
                LOCK.notifyAll();
            }
        }
    }

    public static class UpdateState {

        @Nullable
        private List<PluginRepositoryManager.PluginRepositoryQueryResult> installedPlugins;
        @Nullable
        private List<PluginRepositoryManager.PluginRepositoryQueryResult> outOfDatePlugins;
        @Nullable
        private List<Element> notInstalledPlugins;

        @Nullable
        private Exception exception;

        private UpdateState(List<PluginRepositoryManager.PluginRepositoryQueryResult> inInstalledPlugins, @Nullable List<Element> inNotInstalledPlugins,
                            @Nullable List<PluginRepositoryManager.PluginRepositoryQueryResult> inOutOfDatePlugins,
                            @Nullable Exception inException) {
            installedPlugins = inInstalledPlugins;
            notInstalledPlugins = inNotInstalledPlugins;
            outOfDatePlugins = inOutOfDatePlugins;
            exception = inException;
        }

        @Nullable
        public List<Element> getNotInstalledPlugins() {
            return notInstalledPlugins;
        }

        /**
         * Returns a <code>List</code> of all out-of-date plugins that were found during
         * the latest plugin repository query.
         * <p/>
         * If the list returned is empty, then the plugin repository was queried
         * successfully, but no out-of-date plugins were found.
         * <p/>
         * The returned <code>List</code> is immutable.
         *
         * @return either a <code>List</code> or <code>null</code> if no query has completed yet
         */
        @Nullable
        public List<PluginRepositoryManager.PluginRepositoryQueryResult> getOutOfDatePlugins() {
            return this.outOfDatePlugins;
        }

        @Nullable
        public Exception getException() {
            return exception;
        }

        @Nullable
        public List<PluginRepositoryManager.PluginRepositoryQueryResult> getInstalledPlugins() {
            return installedPlugins;
        }
    }

    //================================================================================
    //
    // Configuration form specific code
    //
    //================================================================================

    public JComponent createComponent(Project project) {
        // The first call starts a background query and builds the pane; later calls reuse the pane
        // and only rebind the project. If that query finishes before the pane exists, the refresh
        // below still shows the latest state.
        if (_configurationPane == null) {
            Runnable runnable = new Runnable() {
                public void run() {
                    queryPluginRepositoryManager();
                }
            };
            new Thread(runnable).start();
            _configurationPane = new QAPlugPluginConfigurationPane(INTERVALS);
            _configurationPane.getCheckNowButton().addActionListener(new CheckNowActionListener());
        }
        _configurationPane.setProject(project);
        _configurationPane.updatePluginInfoTable();
        return _configurationPane.getRootComponent();
    }

    public boolean isModified() {
        // Reports a change if either this component's settings or the project's suppressions
        // differ from the pane.
        return _configurationPane != null &&
                (_configurationPane.isModified(this) || _configurationPane.isModified(SuppressionsComponent.getInstance(_configurationPane.getProject())));
    }

    public void apply() throws ConfigurationException {
        if (_configurationPane != null) {
            // Pane values are copied into the components before setData writes them back, so the
            // pane shows the applied values.
            _configurationPane.getData(SuppressionsComponent.getInstance(_configurationPane.getProject()));
            _configurationPane.getData(this);
            // Reschedules from the moment of applying. For example, choosing DAILY at time T sets
            // NEXT_EXECUTION to T + 86400000.
            adjustNextExecutionTime(System.currentTimeMillis());
            _configurationPane.setShowTime(HOURLY.equals(UPDATE_INTERVAL));
            _configurationPane.setData(this);
            PluginUpdateNotifierBackgroundComponent.getInstance().applyConfigurationChange();
        }
    }

    public void reset() {
        if (_configurationPane != null) {
            _configurationPane.setShowTime(HOURLY.equals(UPDATE_INTERVAL));
            _configurationPane.setData(SuppressionsComponent.getInstance(_configurationPane.getProject()));
            _configurationPane.setData(this);
        }
    }

    public void disposeUIResources() {
        _configurationPane = null;
    }


    //================================================================================
    //
    // Private helper methods
    //
    //================================================================================

    private void adjustNextExecutionTime(long inBaseline) {
        // intervals in milliseconds: one hour, one day, one week
        if (HOURLY.equals(UPDATE_INTERVAL)) {
            // If UPDATE_INTERVAL equals none of the three localized strings, NEXT_EXECUTION is left
            // as it was.
            NEXT_EXECUTION = inBaseline + PluginUpdateNotifierUtil.ONE_HOUR;
        } else if (DAILY.equals(UPDATE_INTERVAL)) {
            NEXT_EXECUTION = inBaseline + PluginUpdateNotifierUtil.ONE_DAY;
        } else if (WEEKLY.equals(UPDATE_INTERVAL)) {
            NEXT_EXECUTION = inBaseline + PluginUpdateNotifierUtil.ONE_WEEK;
        }
    }

    private void updateNextExecutionTime(boolean inSuccessful) {
        // On success the next check is counted from LAST_EXECUTION. On failure it is retried after
        // two hours, and LAST_EXECUTION keeps its previous value.
        if (inSuccessful) {
            LAST_EXECUTION = System.currentTimeMillis();
            adjustNextExecutionTime(LAST_EXECUTION);
        } else {
            // retry in two hours
            NEXT_EXECUTION = System.currentTimeMillis() + PluginUpdateNotifierUtil.TWO_HOURS;
        }
    }

    private static class CheckNowActionListener implements ActionListener {

        public void actionPerformed(ActionEvent inEvent) {
            Runnable runnable = new Runnable() {
                public void run() {
                    // The indicator is provided by runProcessWithProgressSynchronously below,
                    // which blocks until the query finishes. The dialog therefore opens with fresh
                    // results.
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText(QAPlugBundle.message("progress.dialog.text"));
                    indicator.setIndeterminate(true);

                    getInstance().queryPluginRepositoryManager();
                }
            };

            ProgressManager progressManager = ProgressManager.getInstance();
            progressManager.runProcessWithProgressSynchronously(
                    runnable, QAPlugBundle.message("progress.dialog.title"), false, null
            );

            PluginUpdateNotifierDialog dialog = new PluginUpdateNotifierDialog(null);
            dialog.show();
        }
    }

    // Static methods used
    private static List<PluginRepositoryManager.PluginRepositoryQueryResult> getAllQAPlugInstalledPlugins()
            throws IOException, JDOMException {
        logger.debug("About to iterate over installed plugins...");
        List<PluginRepositoryManager.PluginRepositoryQueryResult> installedPlugins =
                new ArrayList<PluginRepositoryManager.PluginRepositoryQueryResult>();

        String ideaBuildVersion = ApplicationInfo.getInstance().getBuildNumber();
        PluginRepositoryManager repositoryManager = new PluginRepositoryManager(ideaBuildVersion);
        Thread.yield();
        boolean ignoreDisabledPlugins = getInstance().IGNORE_DISABLED_PLUGINS;
        logger.debug(ignoreDisabledPlugins ? "Ignore disabled plugins" : "Do not ignore disabled plugins");
        IdeaPluginDescriptor[] qaplugDescriptors = getQAPlugInstalledPlugins(ignoreDisabledPlugins)
                .toArray(new IdeaPluginDescriptor[0]);
        for (IdeaPluginDescriptor descriptor : qaplugDescriptors) {
            PluginRepositoryManager.PluginRepositoryQueryResult result = repositoryManager.isNewVersionAvailable(descriptor);
            installedPlugins.add(result);
        }
        return installedPlugins;
    }

    public static List<IdeaPluginDescriptor> getQAPlugInstalledPlugins(boolean ignoreDisabledPlugins) {
        List<IdeaPluginDescriptor> qAPlugInstalledPlugins = new ArrayList<IdeaPluginDescriptor>();
        List<String> disabledPlugins = PluginManager.getDisabledPlugins();

        logger.debug(ignoreDisabledPlugins ? "Ignore disabled plugins" : "Do not ignore disabled plugins");
        IdeaPluginDescriptor[] descriptors = PluginManager.getPlugins();
        for (IdeaPluginDescriptor descriptor : descriptors) {
            PluginId pluginId = descriptor.getPluginId();
            String vendor = descriptor.getVendor();
            logger.debug("Found plugin with id " + pluginId + ", vendor: " + vendor);
            // Matches ids containing "QAPlug" (case-sensitive) whose vendor equals the exact
            // string given.
            if (pluginId.toString().contains("QAPlug") && vendor.equals("PellaRex")) {
                if (ignoreDisabledPlugins && disabledPlugins.contains(pluginId.getIdString())) {
                    logger.debug("Ignore disabled plugin with id " + pluginId);
                    continue;
                }
                qAPlugInstalledPlugins.add(descriptor);
            }
        }
        return qAPlugInstalledPlugins;
    }

    public static List<Element> getQAPlugNotInstalledPlugins() throws IOException, JDOMException {
        UpdateState updateState = getInstance().getUpdateState();
        List<Element> storedNotInstalled = updateState.getNotInstalledPlugins();
        if (storedNotInstalled != null) {
            return storedNotInstalled;
        }

        List<Element> notInstalled = new ArrayList<Element>();

        String ideaBuildVersion = ApplicationInfo.getInstance().getBuildNumber();
        PluginRepositoryManager repositoryManager = new PluginRepositoryManager(ideaBuildVersion);
        List<Element> qaplugAll = repositoryManager.downloadQAPlugPluginsElements();
        List<IdeaPluginDescriptor> qaplugDescriptors = getQAPlugInstalledPlugins(false);
        for (Element e : qaplugAll) {
            if (!isPluginInstalled(e, qaplugDescriptors)) {
                notInstalled.add(e);
            }
        }
        return notInstalled;
    }

    private static boolean isPluginInstalled(Element pluginElement, List<IdeaPluginDescriptor> installedDescriptors) {
        // Each repository element needs id, name and vendor children. A plugin counts as installed
        // only when all three equal an installed descriptor's values, compared after trimming.
        String plugId = pluginElement.getChildTextTrim("id");
        String plugName = pluginElement.getChildTextTrim("name");
        String plugVendor = pluginElement.getChildTextTrim("vendor");
        for (IdeaPluginDescriptor descriptor : installedDescriptors) {
            PluginId descPluginId = descriptor.getPluginId();
            String descVendor = descriptor.getVendor();
            String descName = descriptor.getName();
            if (plugId.equals(descPluginId.toString()) && plugName.equals(descName) && plugVendor.equals(descVendor)) {
                return true;
            }
        }
        return false;
    }

}
