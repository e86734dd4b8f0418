// Stand-in for the IntelliJ IDEA host (not the real platform): zip archive helpers.
package com.intellij.util.io;

import com.intellij.openapi.util.io.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    private ZipUtil() {
    }

    /** True when every entry lies under one top folder ("name/..."). */
    public static boolean isZipContainsFolder(File zip) throws IOException {
        // This stub returns true only when every entry sits under the same single top folder.
        // IntelliJ IDEA's ZipUtil returns true as soon as any entry name contains a slash.
        ZipFile zipFile = new ZipFile(zip);
        try {
            String top = null;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            if (!entries.hasMoreElements()) {
                return false;
            }
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName().replace('\\', '/');
                int slash = name.indexOf('/');
                if (slash <= 0) {
                    return false;
                }
                String first = name.substring(0, slash);
                if (top == null) {
                    top = first;
                } else if (!top.equals(first)) {
                    return false;
                }
            }
            return true;
        } finally {
            zipFile.close();
        }
    }

    /** Extracts every entry of the archive into the folder (entries reaching outside it are refused). */
    public static void extract(File zip, File outputDir) throws IOException {
        File root = outputDir.getCanonicalFile();
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.toPath().startsWith(root.toPath())) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        StreamUtil.copyStreamContent(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
