/*
 * Writes the Java-specific parts of result pages as HTML into a StringBuffer: a bold short name
 * for elements that are not files, a package and module line, a package-qualified name, and a link
 * that may show the qualified name and the module. Each method first turns the entity into a
 * VirtualFile through getFile, which goes from the RefElement's PSI element to its containing
 * file. It then asks the project's ProjectFileIndex for the package of that file's parent
 * directory and for the module that holds it. The links themselves are written by the
 * CodingRuleHTMLComposer passed to the constructor.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.codeInspection.lang.HTMLComposerExtension;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefFile;
import com.intellij.lang.Language;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.pellarex.qaplug.QAPlugBundle;

/**
 * The Java part of the rule pages: names, packages and modules of Java result elements.
 */
public class JavaCodingRuleHTMLComposer implements HTMLComposerExtension {

    /**
     * The key getID returns, naming this extension.
     */
    public static final Key<JavaCodingRuleHTMLComposer> COMPOSER = Key.create("JavaCodingRuleHTMLComposer");

    private final CodingRuleHTMLComposer composer;

    public JavaCodingRuleHTMLComposer(CodingRuleHTMLComposer composer) {
        this.composer = composer;
    }

    public Key getID() {
        return COMPOSER;
    }

    public Language getLanguage() {
        return JavaLanguage.INSTANCE;
    }

    /**
     * Files get their name from the composer itself; other elements are named here, in bold.
     */
    public void appendShortName(RefEntity entity, StringBuffer buf) {
        if (!(entity instanceof RefFile)) {
            buf.append("<b>").append(entity.getName()).append("</b>");
        }
    }

    /**
     * The element's package and, when it has one, its module, e.g. "package com.x of module app".
     */
    public void appendLocation(RefEntity entity, StringBuffer buf) {
        // Entities that are not RefElements, and elements whose PSI element or file is gone, add
        // nothing to the buffer.
        VirtualFile file = getFile(entity);
        if (file == null) {
            return;
        }
        ProjectFileIndex fileIndex = ProjectRootManager.getInstance(entity.getRefManager().getProject()).getFileIndex();
        buf.append(QAPlugBundle.message("analysis.export.results.package")).append("&nbsp;<code>");
        // A file in the default package, or one whose directory has no package, is shown as an
        // escaped "<default>".
        buf.append(getPackageName(fileIndex, file)).append("</code>");
        Module module = fileIndex.getModuleForFile(file);
        if (module != null) {
            buf.append(' ').append(QAPlugBundle.message("analysis.export.results.module")).append("&nbsp;<code>");
            buf.append(module.getName()).append("</code>");
        }
    }

    /**
     * The file name after its package, e.g. "com.x.Foo.java"; null outside the source roots.
     */
    public String getQualifiedName(RefEntity entity) {
        VirtualFile file = getFile(entity);
        // A file with no parent directory has no package to look up.
        if (file == null || file.getParent() == null) {
            return null;
        }
        ProjectFileIndex fileIndex = ProjectRootManager.getInstance(entity.getRefManager().getProject()).getFileIndex();
        String packageName = fileIndex.getPackageNameByDirectory(file.getParent());
        if (packageName == null) {
            return null;
        }
        // The empty package is the default one, so "Foo.java" stays as it is, while the package
        // "com.x" gives "com.x.Foo.java".
        return packageName.length() == 0 ? entity.getName() : packageName + "." + entity.getName();
    }

    /**
     * A link to the element, named by its qualified name when isPackageIncluded, and followed by
     * its module in brackets.
     */
    public void appendReferencePresentation(RefEntity entity, StringBuffer buf, boolean isPackageIncluded) {
        if (!(entity instanceof RefElement)) {
            buf.append(entity.getName());
            return;
        }
        // Plain name by default, and also when the qualified name cannot be found.
        String text = entity.getName();
        if (isPackageIncluded) {
            String qualifiedName = getQualifiedName(entity);
            if (qualifiedName != null) {
                text = qualifiedName;
            }
        }
        composer.appendElementReference(buf, (RefElement) entity, text, null);
        VirtualFile file = getFile(entity);
        // The module follows the link only when the package is asked for too, e.g. "com.x.Foo.java
        // [app]".
        if (isPackageIncluded && file != null) {
            Module module = ProjectRootManager.getInstance(entity.getRefManager().getProject()).getFileIndex().getModuleForFile(file);
            if (module != null) {
                buf.append(" [").append(module.getName()).append("]");
            }
        }
    }

    private static String getPackageName(ProjectFileIndex fileIndex, VirtualFile file) {
        String packageName = file.getParent() == null ? null : fileIndex.getPackageNameByDirectory(file.getParent());
        if (packageName == null || packageName.length() == 0) {
            return "&lt;default&gt;";
        }
        return packageName;
    }

    private static VirtualFile getFile(RefEntity entity) {
        if (!(entity instanceof RefElement)) {
            return null;
        }
        PsiElement element = ((RefElement) entity).getElement();
        // The PSI element can be null, for example when it no longer exists, and then there is no
        // file.
        PsiFile file = element == null ? null : element.getContainingFile();
        return file == null ? null : file.getVirtualFile();
    }
}
