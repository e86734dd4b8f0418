// Stand-in for the IntelliJ IDEA host (not the real platform): creates SchemesManagers and keeps them so the host can save them.
package com.intellij.openapi.options;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.RoamingType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SchemesManagerFactory {

    private static final SchemesManagerFactory INSTANCE = new SchemesManagerFactory();

    private final List<SchemesManager<?, ?>> managers = new ArrayList<SchemesManager<?, ?>>();

    public static SchemesManagerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A manager whose files live in fileSpec's folder: "$ROOT_CONFIG$/x" and "$APP_CONFIG$/x" mean
     * PathManager.getConfigPath()/x. The files are read on loadSchemes().
     */
    public <T extends Scheme, E extends ExternalizableScheme> SchemesManager<T, E> createSchemesManager(
            String fileSpec, SchemeProcessor<E> processor, RoamingType roamingType) {
        String path = fileSpec.replace("$ROOT_CONFIG$", PathManager.getConfigPath())
                .replace("$APP_CONFIG$", PathManager.getConfigPath());
        SchemesManager<T, E> manager = new SchemesManagerImpl<T, E>(new File(path), processor);
        synchronized (managers) {
            managers.add(manager);
        }
        return manager;
    }

    /** Saves every manager created so far (called by the host when it saves its state). */
    public void saveAll() {
        List<SchemesManager<?, ?>> copy;
        synchronized (managers) {
            copy = new ArrayList<SchemesManager<?, ?>>(managers);
        }
        for (SchemesManager<?, ?> manager : copy) {
            try {
                manager.save();
            } catch (Exception e) {
                com.intellij.openapi.diagnostic.Logger.getInstance(SchemesManagerFactory.class).warn(e);
            }
        }
    }

    /** Forgets the managers (the host does this when it shuts its application down). */
    public void clear() {
        synchronized (managers) {
            managers.clear();
        }
    }
}
