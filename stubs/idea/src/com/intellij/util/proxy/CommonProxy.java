// Stand-in for the IntelliJ IDEA host (not the real platform): the JVM's ProxySelector, sending http/https through HttpConfigurable's proxy.
package com.intellij.util.proxy;

import com.intellij.util.net.HttpConfigurable;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class CommonProxy extends ProxySelector {

    private static final CommonProxy INSTANCE = new CommonProxy();

    private ProxySelector previous;

    /** Installs this selector as the JVM default if it is not already. */
    public static synchronized void isInstalledAssertion() {
        // If another selector has replaced the default, IntelliJ IDEA logs an error before
        // reinstalling its own. This stub reinstalls itself silently and keeps the replaced
        // selector as a fallback for other schemes and failed connections.
        ProxySelector current = ProxySelector.getDefault();
        if (current != INSTANCE) {
            INSTANCE.previous = current;
            ProxySelector.setDefault(INSTANCE);
        }
    }

    @Override
    public List<Proxy> select(URI uri) {
        HttpConfigurable settings = HttpConfigurable.getInstance();
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (settings.USE_HTTP_PROXY && settings.PROXY_HOST != null && (scheme.equals("http") || scheme.equals("https"))) {
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                    InetSocketAddress.createUnresolved(settings.PROXY_HOST, settings.PROXY_PORT)));
        }
        if (previous != null) {
            return previous.select(uri);
        }
        return Collections.singletonList(Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        if (previous != null) {
            previous.connectFailed(uri, sa, ioe);
        }
    }
}
