// Stand-in for the IntelliJ IDEA host (not the real platform): a file injected into another (host) file.
package com.intellij.injected.editor;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * The stand-in has no injected languages, so no file implements this; callers still test for it.
 */
public interface VirtualFileWindow {

    /** The host file this window lies in. */
    VirtualFile getDelegate();
}
