package com.pellarex.qaplug;

/**
 * Holds shared names: plugin identity, temporary source file naming, tool window id and title,
 * persisted state names and the real-time inspection names.
 */
public final class QAPlugConstants {

    public static final String ID_PLUGIN = "QAPlug";
    public static final String PLUGIN_NAME = "QAPlug";
    public static final String VENDOR = "PellaRex";
    // temp source file name
    public static final String TEMPFILE_NAME = "QAPlugTempFile";
    public static final String TEMPFILE_EXTENSION = ".java";
    public static final String TOOL_WINDOW_ID = "Analysis";
    /**
     * Evaluates to " QAPlug results", leading space included.
     */
    public static final String TOOL_WINDOW_TITLE = " " + ID_PLUGIN + " results";

    /**
     * Names built from ID_PLUGIN change with it, e.g. STATE_QAPLUG_COMPONENT is "QAPlugComponent";
     * the state names without that prefix do not.
     */
    public static final String STATE_UI_OPTIONS = ID_PLUGIN + "AnalysisUIOptions";
    public static final String STATE_ANALYSIS_PROJECT_PROFILE = "AnalysisProjectProfileManager";
    public static final String STATE_ANALYSIS_PROFILE = "AnalysisProfileManager";
    public static final String STATE_PROJECT_PROFILES = ID_PLUGIN + "ProjectProfilesConfigurable";
    public static final String STATE_QAPLUG_COMPONENT = ID_PLUGIN + "Component";
    public static final String STATE_SUPPRESSIONS_COMPONENT = "SuppressionsComponent";

    public static final String INSPECTION_NAME = "QAPlug Real-Time Analysis";
    public static final String INSPECTION_SHORT_NAME = ID_PLUGIN + "RTAnalysis";

    private QAPlugConstants() {
    }

}
