// Stand-in for the remote log server: takes the JSON messages that the platform posts and keeps them; run alone it prints them.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RemoteLogServer {

    private final HttpServer server;
    private final List<String> received = new ArrayList<>();
    private volatile boolean print;

    /** Listens on localhost; port 0 takes a free one. */
    public RemoteLogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the platform as its remote log address. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
    }

    /** The bodies received so far, in order. */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
        synchronized (this) {
            received.add(body);
        }
        if (print) {
            System.out.println(body);
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        RemoteLogServer server = new RemoteLogServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.print = true;
        System.out.println("Remote log server at " + server.getUrl());
    }
}
