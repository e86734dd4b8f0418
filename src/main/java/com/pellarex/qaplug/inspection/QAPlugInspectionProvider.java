package com.pellarex.qaplug.inspection;

import com.intellij.codeInspection.InspectionToolProvider;

/**
 * Provides the real-time analysis inspection to the IDE.
 */
public class QAPlugInspectionProvider implements InspectionToolProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public Class[] getInspectionClasses() {
        // Every class listed here is registered as an inspection; QAPlugInspection is the only
        // one.
        return new Class[]{
                QAPlugInspection.class
        };
    }
}
