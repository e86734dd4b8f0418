// Stand-in for the IntelliJ IDEA host (not the real platform): a component that supplies data to the data context.
package com.intellij.openapi.actionSystem;

public interface DataProvider {

    Object getData(String dataId);
}
