// Stand-in for the IntelliJ IDEA host (not the real platform): the registry of extension points and extensions filled from plugin.xml files.
package com.intellij.openapi.extensions;

import com.intellij.openapi.diagnostic.Logger;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Extensions {

    private static final Logger LOG = Logger.getInstance(Extensions.class);

    /** One extension point: its interface and its extensions (class names until first asked for). */
    private static final class Point {
        Class<?> type = Object.class;
        final List<String> classNames = new ArrayList<String>();
        final List<ClassLoader> loaders = new ArrayList<ClassLoader>();
        List<Object> instances;
    }

    private static final Map<String, Point> POINTS = new LinkedHashMap<String, Point>();

    private Extensions() {
    }

    private static Point point(String name) {
        Point point = POINTS.get(name);
        if (point == null) {
            point = new Point();
            POINTS.put(name, point);
        }
        return point;
    }

    /** Declares an extension point; getExtensions returns arrays of type. */
    public static synchronized void registerExtensionPoint(String name, Class<?> type) {
        point(name).type = type;
    }

    /** Adds an extension (created with its no-arg constructor when first asked for) to the point, after the others. */
    public static synchronized void registerExtension(String pointName, String className, ClassLoader loader) {
        Point point = point(pointName);
        point.classNames.add(className);
        point.loaders.add(loader);
        point.instances = null;
    }

    private static List<Object> instances(Point point) {
        if (point.instances == null) {
            point.instances = new ArrayList<Object>();
            for (int i = 0; i < point.classNames.size(); i++) {
                String className = point.classNames.get(i);
                try {
                    Class<?> cl = Class.forName(className, true, point.loaders.get(i));
                    point.instances.add(cl.getDeclaredConstructor().newInstance());
                } catch (Exception e) {
                    LOG.error("Cannot create extension " + className, e);
                }
            }
        }
        return point.instances;
    }

    /** The point's extensions, in plugin.xml order, as an array of the point's interface type. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T[] getExtensions(ExtensionPointName<T> name) {
        return (T[]) getExtensions(name.getName());
    }

    public static synchronized Object[] getExtensions(String name) {
        Point point = point(name);
        List<Object> list = instances(point);
        Object[] result = (Object[]) Array.newInstance(point.type, list.size());
        return list.toArray(result);
    }

    /** Forgets all points and extensions (the host does this before it boots again). */
    public static synchronized void clear() {
        POINTS.clear();
    }
}
