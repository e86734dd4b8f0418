package com.pellarex.qaplug.codingrules;

import com.intellij.ui.DocumentAdapter;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;

import org.jdom.Element;

/**
 * Base of a typed rule parameter. It keeps the name, default and current value, converts to and
 * from text using the delimiter, builds the Swing editor, and reads and writes XML "param" nodes.
 */
public abstract class CodingRuleParam<T> {

    private T defaultValue;
    private T value;
    private String name;
    /**
     * Used when splitting array text and when joining values with StringUtils.extractString.
     * Subclass constructors may replace it.
     */
    protected String delimiter = ",";
    private boolean required;


    public CodingRuleParam(String name) {
        // Constructors without the flag leave the param not required.
        this(name, null);
    }

    public CodingRuleParam(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        // The current value starts at the default; setValue never changes the default.
        this.value = defaultValue;
    }

    public CodingRuleParam(boolean required, String name) {
        this(required, name, null);
    }

    public CodingRuleParam(boolean required, String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.required = required;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns value converted from String
     *
     * @return rule property
     */
    public T getValue() {
        return value;
    }

    /**
     * Returns rule property value as String
     *
     * @return rule property as string
     */
    public String getStringValue() {
        return typeToString(getValue());
    }

    public void setValue(T value) {
        this.value = value;
    }

    /**
     * Sets value for rule property
     *
     * @param value to be set
     */
    public abstract void setStringValue(String value);

    /**
     * Names of rule property
     *
     * @return name of rule property
     */
    public String getName() {
        return name;
    }

    /**
     * Validate rule property value.
     * Function override to property check if rule property value is valid
     *
     * @param str string value of rule property
     * @return is rule property value valid
     */
    public boolean isValid(String str) {
        // Only required params reject null or empty text here. Subclasses add the type checks.
        if (required && (str == null || "".equals(str))) {
            return false;
        }
        return true;
    }

    /**
     * Creates visual component for rule property
     *
     * @return component that represents rule property value and its name
     */
    public JComponent getComponent() {
        JPanel horizontalPanel = new JPanel();
        horizontalPanel.setLayout(new BorderLayout());
        horizontalPanel.add(new JLabel(getName()), BorderLayout.WEST);

        final JTextField textField = new JTextField(StringUtils.extractString(getValue(), delimiter), 25);
        // Kept so that a valid edit restores the original border.
        final Border oldBorder = textField.getBorder();
        textField.getDocument().addDocumentListener(new DocumentAdapter() {
            public void textChanged(DocumentEvent event) {
                if (!isValid(textField.getText())) {
                    // The red border and clearing happen only on the change from valid to invalid.
                    // Further invalid keystrokes leave the cleared value alone.
                    if (textField.getBorder().equals(oldBorder)) {
                        textField.setBorder(new LineBorder(Color.RED));
                        // A bad edit clears the value instead of keeping the old one. For the
                        // subclasses shown, "" maps to null.
                        setStringValue("");
                    }
                } else {
                    textField.setBorder(oldBorder);
                    // Valid text is pushed to the value on every keystroke.
                    setStringValue(textField.getText());
                }
            }
        });
        horizontalPanel.add(textField, BorderLayout.EAST);
        return horizontalPanel;
    }

    protected String typeToString(T value) {
        return StringUtils.extractString(value, delimiter);
    }

    protected abstract T stringToType(String value);

    /**
     * Writes rule property and its value to XML tag.
     *
     * @param parent tag to which rule property and value will be written
     */
    public void writeSettings(Element parent) {
        Element node;
        node = new Element("param");
        node.setAttribute("name", getName());
        // Written with the same delimiter the subclasses split on, so readSettings can convert it
        // back. A cleared (null) value is written without the attribute.
        String text = typeToString(getValue());
        if (text != null) {
            node.setAttribute("value", text);
        }
        parent.addContent(node);
    }

    /**
     * Reads rule property and its value from XML tag.
     *
     * @param parent       tag from which rule property and value will be read.
     * @param nodeValueTag tag value attribute name
     */
    public void readSettings(Element parent, String nodeValueTag) {
        // A null tag name falls back to "value", the attribute writeSettings writes.
        if (nodeValueTag == null) nodeValueTag = "value";
        // A missing attribute, as writeSettings leaves for a cleared value, reads back as cleared.
        String text = parent.getAttributeValue(nodeValueTag);
        setValue(text == null ? null : stringToType(text));
    }


}
