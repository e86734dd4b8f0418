// Stand-in for the IntelliJ IDEA host (not the real platform): ids of the platform's actions and groups.
package com.intellij.openapi.actionSystem;

public interface IdeActions {
    String ACTION_EDIT_SOURCE = "EditSource";
    String ACTION_FIND_USAGES = "FindUsages";
    String ACTION_EXPAND_ALL = "ExpandAll";
    String ACTION_COLLAPSE_ALL = "CollapseAll";
    String ACTION_NEXT_OCCURENCE = "NextOccurence";
    String ACTION_PREVIOUS_OCCURENCE = "PreviousOccurence";
    String ACTION_CONTEXT_HELP = "ContextHelp";
    String GROUP_MAIN_MENU = "MainMenu";
    String GROUP_FILE = "FileMenu";
    String GROUP_ANALYZE = "AnalyzeMenu";
    String GROUP_PROJECT_VIEW_POPUP = "ProjectViewPopupMenu";
    String GROUP_VERSION_CONTROLS = "VersionControlsGroup";
}
