// Stand-in for the JGoogleAnalytics library (not the real one): a usage tracker that SENDS NOTHING; it only logs (at debug level) what it is asked to track.
package com.boxysystems.jgoogleanalytics;

import com.intellij.openapi.diagnostic.Logger;

public class JGoogleAnalyticsTracker {

    private static final Logger LOG = Logger.getInstance(JGoogleAnalyticsTracker.class);

    private final String appName;
    private final String trackingCode;

    public JGoogleAnalyticsTracker(String appName, String trackingCode) {
        this.appName = appName;
        this.trackingCode = trackingCode;
    }

    /** Logs the focus point at debug level; no request is made. */
    public void trackAsynchronously(FocusPoint focusPoint) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Not sent (stand-in tracker " + appName + "/" + trackingCode + "): " + focusPoint.getName());
        }
    }
}
