/*
 * Stand-in for the two servers the app talks to, neither of which can be had here: the app's API
 * server (http://api.example/..., reached through the JVM proxy properties http.proxyHost and
 * http.proxyPort) and the agency's site (reached at the Ip and Port typed on the server screen).
 * It serves the files of one folder by the request's path; a missing file is a 404.
 * Run alone: java stubs/StubServer.java stubs/sample 8080
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubServer {
    /** Serves root on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            boolean found = file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/sample"), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("serving on 127.0.0.1:" + server.getAddress().getPort());
    }
}
