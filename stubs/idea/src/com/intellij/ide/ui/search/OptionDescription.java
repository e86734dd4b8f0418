// Stand-in for the IntelliJ IDEA host (not the real platform): one searchable option: a word found on a settings page.
package com.intellij.ide.ui.search;

public class OptionDescription {

    private final String option;
    private final String path;
    private final String hit;
    private final String configurableId;
    private final String groupName;

    public OptionDescription(String option, String path, String hit, String configurableId, String groupName) {
        this.option = option;
        this.path = path;
        this.hit = hit;
        this.configurableId = configurableId;
        this.groupName = groupName;
    }

    /** Where on the page it is (e.g. a rule's short name). */
    public String getPath() {
        return path;
    }

    public String getConfigurableId() {
        return configurableId;
    }

    /** Equal when found at the same place (path and page), whatever the word. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OptionDescription)) {
            return false;
        }
        OptionDescription d = (OptionDescription) o;
        return String.valueOf(path).equals(String.valueOf(d.path))
                && String.valueOf(configurableId).equals(String.valueOf(d.configurableId));
    }

    @Override
    public int hashCode() {
        return String.valueOf(path).hashCode() * 31 + String.valueOf(configurableId).hashCode();
    }

    @Override
    public String toString() {
        return option + " -> " + hit;
    }
}
