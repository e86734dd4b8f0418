// Stand-in for the IntelliJ IDEA host (not the real platform): stores an object's public fields as <option name=".." value=".."/> elements.
package com.intellij.openapi.util;

import org.jdom.Element;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DefaultJDOMExternalizer {

    private DefaultJDOMExternalizer() {
    }

    /**
     * Only primitive and String fields are stored in this stub, unlike IntelliJ IDEA's
     * DefaultJDOMExternalizer, which also stores Color fields and fields of JDOMExternalizable
     * types.
     */
    private static boolean isStored(Field field) {
        int modifiers = field.getModifiers();
        return Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                && (field.getType().isPrimitive() || field.getType() == String.class);
    }

    /** One option per public, non-static, non-final primitive or String field; a null String has no value attribute. */
    public static void writeExternal(Object data, Element parentNode) throws WriteExternalException {
        for (Field field : data.getClass().getFields()) {
            if (!isStored(field)) {
                continue;
            }
            Element option = new Element("option");
            option.setAttribute("name", field.getName());
            try {
                Object value = field.get(data);
                if (value != null) {
                    option.setAttribute("value", String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                throw new WriteExternalException(field.getName(), e);
            }
            parentNode.addContent(option);
        }
    }

    /** Sets each field named by an <option> child; options for unknown fields are skipped. */
    public static void readExternal(Object data, Element parentNode) throws InvalidDataException {
        if (parentNode == null) {
            return;
        }
        for (Object o : parentNode.getChildren("option")) {
            Element option = (Element) o;
            String name = option.getAttributeValue("name");
            String value = option.getAttributeValue("value");
            Field field;
            try {
                field = data.getClass().getField(name == null ? "" : name);
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (!isStored(field)) {
                continue;
            }
            try {
                field.set(data, parse(field.getType(), value));
            } catch (IllegalAccessException e) {
                throw new InvalidDataException(name, e);
            } catch (IllegalArgumentException e) {
                throw new InvalidDataException("Bad value for " + name + ": " + value, e);
            }
        }
    }

    private static Object parse(Class<?> type, String value) {
        if (type == String.class) {
            return value;
        }
        if (value == null) {
            throw new IllegalArgumentException("missing value");
        }
        if (type == boolean.class) {
            return Boolean.valueOf(value);
        }
        if (type == int.class) {
            return Integer.valueOf(value);
        }
        if (type == long.class) {
            return Long.valueOf(value);
        }
        if (type == double.class) {
            return Double.valueOf(value);
        }
        if (type == float.class) {
            return Float.valueOf(value);
        }
        if (type == short.class) {
            return Short.valueOf(value);
        }
        if (type == byte.class) {
            return Byte.valueOf(value);
        }
        if (type == char.class && value.length() == 1) {
            return value.charAt(0);
        }
        throw new IllegalArgumentException(value);
    }
}
