// Stand-in for the IntelliJ IDEA host (not the real platform): the context in which an action is updated or performed.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public class AnActionEvent {
    private final InputEvent inputEvent;
    private final DataContext dataContext;
    private final String place;
    private final Presentation presentation;
    private final ActionManager actionManager;
    private final int modifiers;

    public AnActionEvent(InputEvent inputEvent, DataContext dataContext, String place, Presentation presentation,
                         ActionManager actionManager, int modifiers) {
        this.inputEvent = inputEvent;
        this.dataContext = dataContext;
        this.place = place;
        this.presentation = presentation;
        this.actionManager = actionManager;
        this.modifiers = modifiers;
    }

    /** The mouse or key event that caused the action, or null. */
    public InputEvent getInputEvent() {
        return inputEvent;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public <T> T getData(DataKey<T> key) {
        return key.getData(dataContext);
    }

    public Project getProject() {
        return PlatformDataKeys.PROJECT.getData(dataContext);
    }

    /** Where the action was invoked from, e.g. "MainMenu" or a toolbar's place. */
    public String getPlace() {
        return place;
    }

    /** The presentation of this very menu item or button; update() changes it. */
    public Presentation getPresentation() {
        return presentation;
    }
}
