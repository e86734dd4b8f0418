// Stand-in for the IntelliJ IDEA host (not the real platform): this host has no help pages, so help requests show a message saying so.
package com.intellij.openapi.help;

import com.intellij.openapi.ui.Messages;

public class HelpManager {
    private static final HelpManager INSTANCE = new HelpManager();

    public static HelpManager getInstance() {
        return INSTANCE;
    }

    public void invokeHelp(String id) {
        Messages.showInfoMessage("There is no help in this host (help topic \"" + id + "\").", "Help");
    }
}
