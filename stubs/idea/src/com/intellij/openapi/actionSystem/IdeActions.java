// Stand-in for the IntelliJ IDEA host (not the real platform): ids of the platform's actions and groups.
package com.intellij.openapi.actionSystem;

public interface IdeActions {
    String ACTION_EDIT_SOURCE = "EditSource";
    String ACTION_FIND_USAGES = "FindUsages";
    String GROUP_MAIN_MENU = "MainMenu";
    String GROUP_FILE = "FileMenu";
    String GROUP_ANALYZE = "AnalyzeMenu";
    String GROUP_PROJECT_VIEW_POPUP = "ProjectViewPopupMenu";
    String GROUP_VERSION_CONTROLS = "VersionControlsGroup";
}
