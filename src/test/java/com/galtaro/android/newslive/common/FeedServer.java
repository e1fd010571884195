package com.galtaro.android.newslive.common;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The news sites can't be reached here: this local server answers for them. The JVM's HTTP proxy
 * points at it, so the config's own http:// URLs stay as they are. A URL it has no feed for gets
 * a 404.
 */
public final class FeedServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, String> feeds = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public FeedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String url = exchange.getRequestURI().toString();
            hits.merge(url, 1, Integer::sum);
            String body = feeds.get(url);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public FeedServer put(String url, String feed) {
        feeds.put(url, feed);
        return this;
    }

    public int hits(String url) {
        return hits.getOrDefault(url, 0);
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** An RSS feed; each item is {title, description, link, pubDate}, null leaving the element out. */
    public static String rss(String[]... items) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>t</title>");
        for (String[] item : items) {
            sb.append("<item>");
            element(sb, "title", item[0]);
            element(sb, "description", item[1]);
            element(sb, "link", item[2]);
            element(sb, "pubDate", item[3]);
            sb.append("</item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    /** An Atom feed; each entry is {title, summary, published}. */
    public static String atom(String[]... entries) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>t</title>");
        for (String[] entry : entries) {
            sb.append("<entry>");
            element(sb, "title", entry[0]);
            element(sb, "summary", entry[1]);
            element(sb, "published", entry[2]);
            sb.append("</entry>");
        }
        return sb.append("</feed>").toString();
    }

    private static void element(StringBuilder sb, String name, String text) {
        if (text != null) {
            sb.append('<').append(name).append("><![CDATA[").append(text).append("]]></").append(name).append('>');
        }
    }
}
