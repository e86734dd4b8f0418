/*
 * Keeps the project's list of suppression comments and saves it as XML with the project file.
 * getState writes the whole list as one option holding its toString text, and loadState parses
 * that text back into entries. loadState also reads two single-text options and, when the enabled
 * one is true, appends that text as one more entry, so after the next save it lives on only inside
 * the list.
 */
package com.pellarex.qaplug;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Project component that manage Suppressions data
 */


@State(
        name = QAPlugConstants.STATE_SUPPRESSIONS_COMPONENT,
        storages = @Storage(id = "default", file = "$PROJECT_FILE$")
)
public class SuppressionsComponent implements ProjectComponent, PersistentStateComponent<Element> {

    /**
     * These defaults hold unless stored options override them; only loadState reads these two
     * fields.
     */
    private boolean suppCommentEnabled = false;
    private String suppComment = "SUPPRESS CODING RULES";
    private List<SuppressionComment> suppComments = new ArrayList<SuppressionComment>();

    public static SuppressionsComponent getInstance(Project project) {
        return project.getComponent(SuppressionsComponent.class);
    }

    @NotNull
    public String getComponentName() {
        return QAPlugConstants.STATE_SUPPRESSIONS_COMPONENT;
    }

    public void initComponent() {
    }

    public void disposeComponent() {
    }


    // --- State methods
    public Element getState() {

        Element element = new Element("settings");
        // The value is the list's toString, e.g. "[{A=false}, {B=true}]", and an empty list writes
        // "[]".
        addOption(element, "suppComments", suppComments.toString());
        return element;
    }

    private void addOption(Element element, String name, String value) {
        Element node = new Element("option");
        node.setAttribute("name", name);
        node.setAttribute("value", value);
        element.addContent(node);
    }

    private void addOption(Element element, String name, boolean value) {
        Element node = new Element("option");
        node.setAttribute("name", name);
        node.setAttribute("value", Boolean.toString(value));
        element.addContent(node);
    }

    public void loadState(Element state) {
        List options = state.getChildren("option");

        // Parsed entries are appended to the current list, which is not cleared first.
        for (Object optionAsObject : options) {
            Element option = (Element) optionAsObject;
            if ("suppComments".equals(option.getAttributeValue("name"))) {
                // Strips the outer brackets and splits on commas, e.g. "[{A=false}, {B=true}]"
                // gives "{A=false}" and " {B=true}"; "[]" gives one empty string, which the length
                // check skips.
                String[] splitedValues = option.getAttributeValue("value").substring(1, option.getAttributeValue("value").length() - 1).split(",");
                for (String entry : splitedValues) {
                    if (entry.length() > 1) {
                        // Dropping the first and last characters gives "A=false" for the first
                        // entry but "{B=true" for later ones, whose leading space from ", " shifts
                        // the cut.
                        String[] parts = entry.substring(1, entry.length() - 1).split("=");
                        if (parts.length > 1) {
                            // Removes the brace left on later entries, so "{B" becomes "B".
                            if (parts[0].contains("{"))
                                parts[0] = parts[0].substring(1);
                            suppComments.add(new SuppressionComment(parts[0], Boolean.parseBoolean(parts[1])));
                        }
                    }
                }
            } else if ("suppComment".equals(option.getAttributeValue("name"))) {
                suppComment = option.getAttributeValue("value");
            } else if ("suppCommentEnabled".equals(option.getAttributeValue("name"))) {
                suppCommentEnabled = Boolean.parseBoolean(option.getAttributeValue("value"));
            }
        }
        // Runs after all options are read, so the order of options in the XML does not matter.
        if (suppCommentEnabled)
            suppComments.add(new SuppressionComment(suppComment, false));
    }

    // --- Getters

    public List<SuppressionComment> getSuppComments() {
        return suppComments;
    }

    // ---- Setters

    public void setSuppComments(List<SuppressionComment> suppComments) {
        this.suppComments = suppComments;
    }

    public void projectOpened() {
    }

    public void projectClosed() {
    }
}
