// Stand-in for the IntelliJ IDEA host (not the real platform): keeps schemes in memory and as <name>.xml files in one folder.
package com.intellij.openapi.options;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.JDOMUtil;
import org.jdom.Document;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SchemesManagerImpl<T extends Scheme, E extends ExternalizableScheme> implements SchemesManager<T, E> {

    private static final Logger LOG = Logger.getInstance(SchemesManagerImpl.class);

    private final File directory;
    private final SchemeProcessor<E> processor;
    private final List<T> schemes = new ArrayList<T>();
    private final Set<String> filesToDelete = new HashSet<String>();
    private String currentSchemeName;
    private boolean loaded;

    SchemesManagerImpl(File directory, SchemeProcessor<E> processor) {
        this.directory = directory;
        this.processor = processor;
    }

    @SuppressWarnings("unchecked")
    public synchronized Collection<E> loadSchemes() {
        List<E> result = new ArrayList<E>();
        if (loaded) {
            for (T scheme : schemes) {
                if (scheme instanceof ExternalizableScheme) {
                    result.add((E) scheme);
                }
            }
            return result;
        }
        loaded = true;
        File[] files = directory.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".xml");
            }
        });
        if (files == null) {
            return result;
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                Document document = JDOMUtil.loadDocument(file);
                E scheme = processor.readScheme(document);
                if (scheme == null) {
                    continue;
                }
                String fileName = file.getName();
                scheme.getExternalInfo().setCurrentFileName(fileName.substring(0, fileName.length() - ".xml".length()));
                processor.initScheme(scheme);
                int index = indexOf(scheme.getName());
                if (index >= 0) {
                    schemes.set(index, (T) scheme);
                } else {
                    schemes.add((T) scheme);
                }
                result.add(scheme);
            } catch (Exception e) {
                LOG.warn("Cannot read scheme " + file, e);
            }
        }
        return result;
    }

    private int indexOf(String name) {
        for (int i = 0; i < schemes.size(); i++) {
            String schemeName = schemes.get(i).getName();
            if (schemeName == null ? name == null : schemeName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    public void addNewScheme(T scheme, boolean replaceExisting) {
        synchronized (this) {
            int index = indexOf(scheme.getName());
            if (index >= 0 && replaceExisting) {
                T old = schemes.set(index, scheme);
                if (old != scheme && old instanceof ExternalizableScheme && scheme instanceof ExternalizableScheme) {
                    ExternalInfo info = ((ExternalizableScheme) scheme).getExternalInfo();
                    if (info.getCurrentFileName() == null) {
                        info.copy(((ExternalizableScheme) old).getExternalInfo());
                    }
                }
            } else {
                schemes.add(scheme);
            }
        }
        if (scheme instanceof ExternalizableScheme) {
            processor.onSchemeAdded((E) scheme);
        }
    }

    public synchronized List<T> getAllSchemes() {
        return new ArrayList<T>(schemes);
    }

    public synchronized Collection<String> getAllSchemeNames() {
        List<String> names = new ArrayList<String>();
        for (T scheme : schemes) {
            names.add(scheme.getName());
        }
        return names;
    }

    public synchronized T findSchemeByName(String name) {
        int index = indexOf(name);
        return index < 0 ? null : schemes.get(index);
    }

    @SuppressWarnings("unchecked")
    public void removeScheme(T scheme) {
        synchronized (this) {
            if (!schemes.remove(scheme)) {
                return;
            }
            if (scheme instanceof ExternalizableScheme) {
                String fileName = ((ExternalizableScheme) scheme).getExternalInfo().getCurrentFileName();
                if (fileName != null) {
                    filesToDelete.add(fileName);
                }
            }
        }
        if (scheme instanceof ExternalizableScheme) {
            processor.onSchemeDeleted((E) scheme);
        }
    }

    public synchronized void setCurrentSchemeName(String name) {
        currentSchemeName = name;
    }

    public synchronized T getCurrentScheme() {
        return currentSchemeName == null ? null : findSchemeByName(currentSchemeName);
    }

    @SuppressWarnings("unchecked")
    public synchronized void save() throws IOException {
        Set<String> used = new HashSet<String>();
        for (T scheme : schemes) {
            if (scheme instanceof ExternalizableScheme) {
                String fileName = ((ExternalizableScheme) scheme).getExternalInfo().getCurrentFileName();
                if (fileName != null) {
                    used.add(fileName);
                }
            }
        }
        for (T scheme : schemes) {
            if (!(scheme instanceof ExternalizableScheme) || !processor.shouldBeSaved((E) scheme)) {
                continue;
            }
            ExternalInfo info = ((ExternalizableScheme) scheme).getExternalInfo();
            String fileName = info.getCurrentFileName();
            if (fileName == null) {
                fileName = uniqueFileName(scheme.getName(), used);
                used.add(fileName);
            }
            Document document = processor.writeScheme((E) scheme);
            JDOMUtil.writeDocument(document, new File(directory, fileName + ".xml"), "\n");
            info.setCurrentFileName(fileName);
        }
        for (String fileName : filesToDelete) {
            if (!used.contains(fileName)) {
                new File(directory, fileName + ".xml").delete();
            }
        }
        filesToDelete.clear();
    }

    private static String uniqueFileName(String name, Set<String> used) {
        String base = (name == null || name.length() == 0 ? "scheme" : name).replaceAll("[^A-Za-z0-9_.\\- ]", "_");
        String candidate = base;
        for (int i = 2; used.contains(candidate); i++) {
            candidate = base + i;
        }
        return candidate;
    }
}
