// Stand-in for the IntelliJ IDEA host (not the real platform): reading, writing and comparing JDOM trees.
package com.intellij.openapi.util;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class JDOMUtil {

    private JDOMUtil() {
    }

    private static SAXBuilder builder() {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return builder;
    }

    public static Document loadDocument(File file) throws JDOMException, IOException {
        return builder().build(file);
    }

    public static Document loadDocument(InputStream stream) throws JDOMException, IOException {
        return builder().build(stream);
    }

    private static XMLOutputter outputter(String lineSeparator) {
        Format format = Format.getPrettyFormat();
        format.setIndent("  ");
        format.setLineSeparator(lineSeparator);
        format.setEncoding("UTF-8");
        return new XMLOutputter(format);
    }

    /** The document as indented text, lines ended by lineSeparator. */
    public static String writeDocument(Document document, String lineSeparator) {
        StringWriter writer = new StringWriter();
        try {
            writeDocument(document, writer, lineSeparator);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }

    public static void writeDocument(Document document, Writer writer, String lineSeparator) throws IOException {
        outputter(lineSeparator).output(document, writer);
        writer.flush();
    }

    public static void writeDocument(Document document, OutputStream stream, String lineSeparator) throws IOException {
        outputter(lineSeparator).output(document, stream);
        stream.flush();
    }

    /** Writes the document as UTF-8 to the file, creating its folder. */
    public static void writeDocument(Document document, File file, String lineSeparator) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream stream = new FileOutputStream(file);
        try {
            writeDocument(document, stream, lineSeparator);
        } finally {
            stream.close();
        }
    }

    public static void writeElement(Element element, Writer writer, String lineSeparator) throws IOException {
        outputter(lineSeparator).output(element, writer);
        writer.flush();
    }

    /**
     * Same name, same attributes (in any order), same trimmed text and equal children in order;
     * whitespace-only text and comments are ignored. Two nulls are equal.
     */
    public static boolean areElementsEqual(Element e1, Element e2) {
        if (e1 == null && e2 == null) {
            return true;
        }
        if (e1 == null || e2 == null) {
            return false;
        }
        if (!e1.getName().equals(e2.getName()) || !Comparing.equal(e1.getNamespaceURI(), e2.getNamespaceURI())) {
            return false;
        }
        if (!attributesEqual(e1, e2)) {
            return false;
        }
        if (!e1.getTextTrim().equals(e2.getTextTrim())) {
            return false;
        }
        List<Element> children1 = elementChildren(e1);
        List<Element> children2 = elementChildren(e2);
        if (children1.size() != children2.size()) {
            return false;
        }
        for (int i = 0; i < children1.size(); i++) {
            if (!areElementsEqual(children1.get(i), children2.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean attributesEqual(Element e1, Element e2) {
        List<?> a1 = e1.getAttributes();
        List<?> a2 = e2.getAttributes();
        if (a1.size() != a2.size()) {
            return false;
        }
        for (Object o : a1) {
            Attribute attribute = (Attribute) o;
            String other = e2.getAttributeValue(attribute.getName(), attribute.getNamespace());
            if (!attribute.getValue().equals(other)) {
                return false;
            }
        }
        return true;
    }

    private static List<Element> elementChildren(Element element) {
        List<Element> result = new ArrayList<Element>();
        for (Object o : element.getContent()) {
            if (o instanceof Element) {
                result.add((Element) o);
            }
        }
        return result;
    }
}
