// Stand-in for the IntelliJ IDEA host (not the real platform): HTTP proxy settings, initially from system properties idea.http.proxy.host/port.
package com.intellij.util.net;

import com.intellij.util.proxy.CommonProxy;

import java.io.IOException;

public class HttpConfigurable {

    private static final HttpConfigurable INSTANCE = new HttpConfigurable();

    public boolean USE_HTTP_PROXY;
    public String PROXY_HOST;
    public int PROXY_PORT = 80;

    /** Takes the proxy from "idea.http.proxy.host" and "idea.http.proxy.port" (default 80); no host, no proxy. */
    public HttpConfigurable() {
        PROXY_HOST = System.getProperty("idea.http.proxy.host");
        PROXY_PORT = Integer.getInteger("idea.http.proxy.port", 80);
        USE_HTTP_PROXY = PROXY_HOST != null && PROXY_HOST.length() > 0;
    }

    /** The settings the host's proxy selector (CommonProxy) uses. */
    public static HttpConfigurable getInstance() {
        return INSTANCE;
    }

    /** Makes sure requests to url go through the configured proxy. */
    public void prepareURL(String url) throws IOException {
        CommonProxy.isInstalledAssertion();
    }
}
