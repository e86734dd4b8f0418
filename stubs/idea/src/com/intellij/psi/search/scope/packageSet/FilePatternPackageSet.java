// Stand-in for the IntelliJ IDEA host (not the real platform): a PackageSet matching files by a path pattern.
package com.intellij.psi.search.scope.packageSet;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.regex.Pattern;

/**
 * The pattern is matched against the file's path relative to the project folder, with '/'
 * separators: '*' matches within one folder name, '**' across folders, '?' one character.
 * A pattern without wildcards also matches everything below it, so "src/test" or
 * "src/main/java/com/example" work as path or package prefixes.
 */
public class FilePatternPackageSet implements PackageSet {

    private final String pattern;
    private final Pattern regex;

    public FilePatternPackageSet(String pattern) {
        this.pattern = pattern;
        this.regex = Pattern.compile(toRegex(pattern));
    }

    private static String toRegex(String pattern) {
        String trimmed = pattern.replace('\\', '/');
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (c == '*' && i + 1 < trimmed.length() && trimmed.charAt(i + 1) == '*') {
                regex.append(".*");
                i++;
            } else if (c == '*') {
                regex.append("[^/]*");
            } else if (c == '?') {
                regex.append("[^/]");
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        if (trimmed.indexOf('*') < 0 && trimmed.indexOf('?') < 0) {
            regex.append("(/.*)?");
        }
        return regex.toString();
    }

    public boolean contains(PsiFile file, NamedScopesHolder holder) {
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        VirtualFile baseDir = holder == null || holder.getProject() == null ? null : holder.getProject().getBaseDir();
        if (virtualFile == null || baseDir == null) {
            return false;
        }
        String base = baseDir.getPath();
        String path = virtualFile.getPath();
        if (!path.startsWith(base + "/")) {
            return false;
        }
        return regex.matcher(path.substring(base.length() + 1)).matches();
    }

    public String getText() {
        return pattern;
    }
}
