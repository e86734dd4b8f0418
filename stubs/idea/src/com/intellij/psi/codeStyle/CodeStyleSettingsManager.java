// Stand-in for the IntelliJ IDEA host (not the real platform): holds each project's code style settings.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class CodeStyleSettingsManager {

    private static final Map<Project, CodeStyleSettings> SETTINGS = new WeakHashMap<Project, CodeStyleSettings>();

    public static CodeStyleSettings getSettings(Project project) {
        synchronized (SETTINGS) {
            CodeStyleSettings settings = SETTINGS.get(project);
            if (settings == null) {
                settings = new CodeStyleSettings();
                SETTINGS.put(project, settings);
            }
            return settings;
        }
    }
}
