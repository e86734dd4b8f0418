// Stand-in for the IntelliJ IDEA host (not the real platform): one Document per file, loaded from disk and saved back.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Documents are kept for the whole session. A document without unsaved changes is reloaded when
 * its file changed on disk. Saving writes the text back with the file's own line separator.
 */
public class FileDocumentManager {

    private static final FileDocumentManager INSTANCE = new FileDocumentManager();

    private final Map<VirtualFile, Document> documents = new HashMap<VirtualFile, Document>();
    private final Map<Document, VirtualFile> files = new HashMap<Document, VirtualFile>();
    private final Map<Document, Long> loadedStamps = new HashMap<Document, Long>();
    private final Map<Document, String> separators = new HashMap<Document, String>();
    private final Set<Document> unsaved = ConcurrentHashMap.newKeySet();
    /** Set while the manager itself changes a document, so that change does not count as an edit. */
    private volatile boolean loading;

    public static FileDocumentManager getInstance() {
        return INSTANCE;
    }

    /** The file's document, or null for a folder or a file that cannot be read. */
    public synchronized Document getDocument(VirtualFile file) {
        if (file == null || file.isDirectory()) {
            return null;
        }
        Document document = documents.get(file);
        if (document != null) {
            if (!unsaved.contains(document) && file.exists() && loadedStamps.get(document) != file.getTimeStamp()) {
                String text = load(file, document);
                if (text != null && !text.equals(document.getText())) {
                    loading = true;
                    try {
                        document.setText(text);
                    } finally {
                        loading = false;
                    }
                }
            }
            return document;
        }
        if (!file.exists()) {
            return null;
        }
        String text = load(file, null);
        if (text == null) {
            return null;
        }
        final Document newDocument = new DocumentImpl(text);
        documents.put(file, newDocument);
        files.put(newDocument, file);
        load(file, newDocument);
        newDocument.addDocumentListener(new DocumentListener() {
            public void documentChanged(DocumentEvent event) {
                // No lock here: the editor changes documents on the UI thread.
                if (!loading) {
                    unsaved.add(newDocument);
                }
            }
        });
        return newDocument;
    }

    /** Reads the file's text; with a document, also records the file's time stamp and line separator. */
    private String load(VirtualFile file, Document document) {
        try {
            String text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
            if (document != null) {
                loadedStamps.put(document, file.getTimeStamp());
                separators.put(document, text.contains("\r\n") ? "\r\n" : "\n");
            }
            return text;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized boolean isFileModified(VirtualFile file) {
        Document document = documents.get(file);
        return document != null && unsaved.contains(document);
    }

    /** Forgets every document (the host does this when it shuts down; the next session loads them again). */
    public synchronized void clear() {
        documents.clear();
        files.clear();
        loadedStamps.clear();
        separators.clear();
        unsaved.clear();
    }

    public synchronized void saveAllDocuments() {
        for (Document document : new ArrayList<Document>(unsaved)) {
            saveDocument(document);
        }
    }

    public synchronized void saveDocument(Document document) {
        VirtualFile file = files.get(document);
        if (file == null || !unsaved.contains(document)) {
            return;
        }
        String separator = separators.get(document);
        String text = document.getText();
        if (!"\n".equals(separator)) {
            text = text.replace("\n", separator);
        }
        try {
            Files.write(file.getIoFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
            loadedStamps.put(document, file.getTimeStamp());
            unsaved.remove(document);
        } catch (IOException e) {
            throw new RuntimeException("Cannot save " + file.getPath(), e);
        }
    }
}
