// Stand-in for the IntelliJ IDEA host (not the real platform): something that releases its resources when disposed.
package com.intellij.openapi;

public interface Disposable {

    void dispose();
}
