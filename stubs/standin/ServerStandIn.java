package standin;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.welmevan.cyanideandhappiness.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's server, on this machine's loopback at the port of R.string.server_url:
 * serves the files of a folder (the filter list and its pictures) and records the body of each
 * share that the app POSTs to /share.
 */
public class ServerStandIn {

    public static final File DEMO = new File("stubs/demo");

    public final List<String> shares = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    public ServerStandIn(Context context, final File folder) throws IOException {
        int port = URI.create(context.getString(R.string.server_url)).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            int code = 200;
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/share")) {
                shares.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(folder, path);
                if (file.isFile() && !path.contains("..")) {
                    body = Files.readAllBytes(file.toPath());
                } else {
                    code = 404;
                }
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
