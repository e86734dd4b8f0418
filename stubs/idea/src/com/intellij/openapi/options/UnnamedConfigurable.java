// Stand-in for the IntelliJ IDEA host (not the real platform): a settings page's component and its apply/reset cycle.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface UnnamedConfigurable {

    JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    void reset();

    void disposeUIResources();
}
