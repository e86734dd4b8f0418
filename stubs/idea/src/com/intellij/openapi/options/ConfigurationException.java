// Stand-in for the IntelliJ IDEA host (not the real platform): settings that cannot be applied (the message is shown to the user).
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {

    private final String title;

    public ConfigurationException(String message) {
        this(message, "Cannot Save Settings");
    }

    public ConfigurationException(String message, String title) {
        super(message);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
