// Stand-in for the plugin repository server (not the real one): a loopback HTTPS server that the
// stand-in IDE reaches through its HTTP proxy setting, the proxy here tunnelling CONNECT to it. Its
// certificate for the repository's host name is in repository.p12 beside src/ (password "standin"),
// which the stand-in IDE and the tests trust. It answers the plugin list and the plugin downloads
// from a folder holding plugin descriptors (<anything>.xml, each an <idea-plugin> element) and
// archives (<plugin id>.zip or <plugin id>.jar).
package standin.repository;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PluginRepositoryServer {
    private static final char[] PASSWORD = "standin".toCharArray();

    private final File folder;
    private final HttpsServer server;
    private final ServerSocket proxy;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    public PluginRepositoryServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
    }

    /** The key and certificate in repository.p12, read from the working folder (the repository's root). */
    private static SSLContext sslContext() throws IOException {
        File store = new File("stubs/plugin-repository/repository.p12");
        try (InputStream in = new FileInputStream(store)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Starts the server and the proxy in front of it; returns the proxy's port. */
    public int start() {
        server.start();
        Thread accepting = new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    sockets.add(client);
                    new Thread(() -> tunnel(client), "proxy connection").start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "proxy");
        accepting.setDaemon(true);
        accepting.start();
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : sockets) {
            close(socket);
        }
        server.stop(0);
    }

    /** Answers a CONNECT with 200 and then copies the bytes both ways to the HTTPS server; any other request is refused. */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    throw new IOException("closed");
                }
                head.append((char) b);
            }
            System.out.println(head.substring(0, head.indexOf("\r\n")));
            OutputStream out = client.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                throw new IOException("not a CONNECT");
            }
            Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            sockets.add(target);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread back = new Thread(() -> copy(target, client), "proxy connection");
            back.start();
            copy(client, target);
        } catch (IOException e) {
            close(client);
        }
    }

    private void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
        close(from);
        close(to);
    }

    private void close(Socket socket) {
        sockets.remove(socket);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        byte[] body = null;
        if (path.startsWith("/plugins/list")) {
            body = pluginList();
        } else if (path.startsWith("/pluginManager") && query != null) {
            // Only the id parameter is read, so any action or build parameter is ignored and every
            // request for an id gets the same archive, whereas the public plugin repository uses
            // the build parameter to pick a plugin version that is compatible with the asking IDE.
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
        System.out.println("Plugin repository stand-in, reached as the proxy 127.0.0.1:" + server.start());
    }
}
