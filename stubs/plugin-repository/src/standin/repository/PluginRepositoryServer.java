// Stand-in for the plugin repository server (not the real one): a loopback HTTP server that the
// stand-in IDE reaches as its HTTP proxy. It answers the plugin list and the plugin downloads from
// a folder holding plugin descriptors (<anything>.xml, each an <idea-plugin> element) and archives
// (<plugin id>.zip or <plugin id>.jar).
package standin.repository;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class PluginRepositoryServer {
    private final File folder;
    private final HttpServer server;

    public PluginRepositoryServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        // a request that came through the proxy setting names the real address: logged to show the routing
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        byte[] body = null;
        if (path.startsWith("/plugins/list")) {
            body = pluginList();
        } else if (path.startsWith("/pluginManager") && query != null) {
            String id = parameter(query, "id");
            File archive = id == null ? null : archive(id);
            if (archive != null) {
                body = Files.readAllBytes(archive.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] pluginList() throws IOException {
        StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plugin-repository>\n");
        File[] descriptors = folder.listFiles((dir, name) -> name.endsWith(".xml"));
        if (descriptors != null) {
            Arrays.sort(descriptors);
            for (File descriptor : descriptors) {
                String text = new String(Files.readAllBytes(descriptor.toPath()), StandardCharsets.UTF_8);
                list.append(text.replaceFirst("^<\\?xml[^>]*\\?>", "").trim()).append('\n');
            }
        }
        return list.append("</plugin-repository>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private File archive(String id) {
        for (String extension : new String[]{".zip", ".jar"}) {
            File file = new File(folder, id + extension);
            if (file.isFile() && file.getParentFile().equals(folder)) {
                return file;
            }
        }
        return null;
    }

    private static String parameter(String query, String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * Arguments: the folder to serve and the loopback port (0 picks a free one).
     */
    public static void main(String[] args) throws IOException {
        PluginRepositoryServer server = new PluginRepositoryServer(new File(args[0]).getAbsoluteFile(),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Plugin repository stand-in on 127.0.0.1:" + server.start());
    }
}
