package com.pellarex.qaplug.scanner;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * The severities profiles may use: the plugin's five (HighlightInfoType), the host's levels, and
 * any further ones registered from stored settings ("severity" elements with a name and a value).
 * As a Comparator it orders severities from the most severe down (by value, then by name).
 */
public class SeverityRegistrar implements Comparator<HighlightSeverity> {

    private static final HighlightSeverity[] FIXED = {
            HighlightInfoType.BLOCKER_HS, HighlightInfoType.CRITICAL_HS, HighlightInfoType.MAJOR_HS,
            HighlightInfoType.MINOR_HS, HighlightInfoType.INFO_HS};

    private final Map<String, SeverityBasedTextAttributes> registered = new LinkedHashMap<String, SeverityBasedTextAttributes>();

    /**
     * A registered severity (with the level made for it).
     */
    public static class SeverityBasedTextAttributes {
        private final HighlightSeverity severity;

        public SeverityBasedTextAttributes(HighlightSeverity severity) {
            this.severity = severity;
        }

        public HighlightSeverity getSeverity() {
            return severity;
        }
    }

    public int compare(HighlightSeverity s1, HighlightSeverity s2) {
        if (s1.myVal != s2.myVal) {
            return s1.myVal > s2.myVal ? -1 : 1;
        }
        return s1.myName.compareTo(s2.myName);
    }

    /**
     * The severity of that name, or null when none is known.
     */
    public HighlightSeverity getSeverity(String name) {
        if (name == null) {
            return null;
        }
        SeverityBasedTextAttributes type = registered.get(name);
        if (type != null) {
            return type.getSeverity();
        }
        for (HighlightSeverity severity : FIXED) {
            if (severity.myName.equals(name)) {
                return severity;
            }
        }
        HighlightDisplayLevel level = HighlightDisplayLevel.find(name);
        return level == null ? null : level.getSeverity();
    }

    /** Whether the severity is still known (by name), so profiles may use it. */
    public boolean isSeverityValid(HighlightSeverity severity) {
        return severity != null && getSeverity(severity.myName) != null;
    }

    /** The severities registered from stored settings, in registration order. */
    public Collection<SeverityBasedTextAttributes> getRegisteredHighlightingInfoTypes() {
        return new ArrayList<SeverityBasedTextAttributes>(registered.values());
    }

    /**
     * Registers each "severity" child (name, value) of the element, with a level for it. Children
     * naming a fixed severity are ignored.
     */
    public void readExternal(Element element) throws InvalidDataException {
        for (Object child : element.getChildren("severity")) {
            Element severityElement = (Element) child;
            String name = severityElement.getAttributeValue("name");
            String value = severityElement.getAttributeValue("value");
            if (name == null || value == null) {
                throw new InvalidDataException("Severity without name or value");
            }
            if (isFixed(name)) {
                continue;
            }
            HighlightSeverity severity;
            try {
                severity = new HighlightSeverity(name, Integer.parseInt(value));
            } catch (NumberFormatException e) {
                throw new InvalidDataException("Invalid value of severity " + name + ": " + value);
            }
            if (HighlightDisplayLevel.find(severity) == null) {
                new HighlightDisplayLevel(severity, HighlightInfoType.MAJOR_HDL.getIcon());
            }
            registered.put(name, new SeverityBasedTextAttributes(severity));
        }
    }

    /**
     * Writes one "severity" child (name, value) per registered severity.
     */
    public void writeExternal(Element element) throws WriteExternalException {
        for (SeverityBasedTextAttributes type : registered.values()) {
            Element severityElement = new Element("severity");
            severityElement.setAttribute("name", type.getSeverity().myName);
            severityElement.setAttribute("value", String.valueOf(type.getSeverity().myVal));
            element.addContent(severityElement);
        }
    }

    private static boolean isFixed(String name) {
        for (HighlightSeverity severity : FIXED) {
            if (severity.myName.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
