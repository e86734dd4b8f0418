// Stand-in for the JGoogleAnalytics library (not the real one): a named usage point; nothing is ever sent.
package com.boxysystems.jgoogleanalytics;

public class FocusPoint {

    private final String name;

    public FocusPoint(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
