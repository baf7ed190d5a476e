// Stand-in for the wiki web server, the published platform descriptor and the web pages the menus open: makes each page from the language (ISO code, else not found), path and query asked for.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WikiServer {

    /** Port of the server of a run: system property "wiki.port", else 18766; the platform properties point there. */
    public static final int DEFAULT_PORT = Integer.getInteger("wiki.port", 18766);

    private static WikiServer installed;

    private final HttpServer server;
    private volatile String publishedVersion;

    /** Listens on localhost; port 0 takes a free one. */
    public WikiServer(int port, String publishedVersion) throws IOException {
        this.publishedVersion = publishedVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the one server of a run (once) on DEFAULT_PORT, publishing the version of the system
     * property "wiki.published.version" (else 1.0.0). When the port is taken the pages stay
     * unavailable, which the platform reports and goes on.
     */
    public static synchronized void install() {
        if (installed == null) {
            try {
                installed = new WikiServer(DEFAULT_PORT, System.getProperty("wiki.published.version", "1.0.0"));
            } catch (IOException e) {
                System.err.println("Wiki server stand-in not started: " + e.getMessage());
            }
        }
    }

    /** The base address of the wiki pages ("base.wiki.url"). */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/wiki";
    }

    /** The address of the platform descriptor ("jnlp.url"). */
    public String getDescriptorUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/platform.jnlp";
    }

    public void setPublishedVersion(String publishedVersion) {
        this.publishedVersion = publishedVersion;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.replaceAll("^/+", "").split("/+", 3);
        if ("platform.jnlp".equals(path.replaceAll("^/+", ""))) {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            answer(exchange, 200, "application/x-java-jnlp-file",
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jnlp spec=\"1.0+\" codebase=\"" + base + "\" version=\"" + publishedVersion + "\"></jnlp>\n");
        } else if (parts.length == 3 && "wiki".equals(parts[0]) && Arrays.asList(Locale.getISOLanguages()).contains(parts[1]) && !parts[2].isEmpty()) {
            answer(exchange, 200, "application/json", page(parts[1], parts[2]).toString());
        } else if (parts.length >= 1 && "wiki".equals(parts[0])) {
            answer(exchange, 404, "text/plain", "No page at " + path);
        } else {
            answer(exchange, 200, "text/html", webPage(path, exchange.getRequestURI().getRawQuery()));
        }
    }

    /** {"data":{"attributes":{"title", "content" (HTML with one h2 per section), "tags":[version]}}} */
    private JSONObject page(String language, String pagePath) {
        String name = pagePath.replaceAll("/+$", "");
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[-_.]+", " ").trim();
        String title = name.isEmpty() ? pagePath : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
        String version = publishedVersion;
        StringBuilder content = new StringBuilder();
        content.append("<h2>").append(title).append(' ').append(version).append("</h2>")
                .append("<p>").append(title).append(" of version ").append(version).append(", page ").append(pagePath)
                .append(", language ").append(language).append(".</p>")
                .append("<h2>Earlier versions</h2><p>See the pages of the earlier versions.</p>");
        JSONObject attributes = new JSONObject();
        attributes.put("title", title);
        attributes.put("content", content.toString());
        attributes.put("tags", new JSONArray().put(version));
        return new JSONObject().put("data", new JSONObject().put("attributes", attributes));
    }

    /** Any other address (reports, chat, help pages) gets a page that lists what was asked. */
    private static String webPage(String path, String query) throws IOException {
        StringBuilder page = new StringBuilder("<html><body><h1>").append(escape(path)).append("</h1><ul>");
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                page.append("<li>").append(escape(java.net.URLDecoder.decode(nameValue[0], "UTF-8"))).append(": ")
                        .append(nameValue.length > 1 ? escape(java.net.URLDecoder.decode(nameValue[1], "UTF-8")) : "").append("</li>");
            }
        }
        return page.append("</ul></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
