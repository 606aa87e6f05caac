/*
 * Stand-in for the app's feed servers, which can't be had here: a small HTTPS server on
 * 127.0.0.1:443 that answers the feed requests of MainPage, ArticleList, ArticleMore,
 * SecondmorList, SecondmorDetail and ImageDownloader from a data file of articles and listings
 * (stubs/feeds.xml, or the file named by the system property stub.data, read on every request).
 * The app's host names reach it through -Djdk.net.hosts.file=stubs/hosts, and its certificate,
 * made by the build in target/stub.p12, is the client's trust store.
 */
package feedstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeedServer {
    static final String[] ARTICLE_FIELDS = {"author_code", "header", "title", "content", "pid", "link",
            "thumbnail", "msgno1", "msgdate1", "msgname1", "msgcontent1", "msglink1", "msgno2", "msgdate2",
            "msgname2", "msgcontent2", "msglink2", "msgno3", "msgdate3", "msgname3", "msgcontent3", "msglink3",
            "msgcount"};
    static final String[] AUTHOR_FIELDS = {"pid", "author_code", "writedate", "title", "link"};
    static final String[] LISTING_FIELDS = {"ref", "input", "district", "address", "floor", "block_no", "price",
            "remark"};
    static final String[] DETAIL_FIELDS = {"ref", "mem_no", "input", "idate", "usage", "district", "building",
            "cbuilding", "caddress", "address", "estname", "mortgagee", "price", "remark"};

    /** Starts the server unless one already listens on 127.0.0.1:443. */
    public static synchronized void ensureRunning() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return;
        } catch (IOException notListening) {
            // start one below
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", FeedServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "text/xml; charset=utf-8";
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.endsWith(".png")) {
                body = png();
                type = "image/png";
            } else {
                body = answer(path, query);
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The feed for a path, computed from the data file and the query; null for an unknown path. */
    static byte[] answer(String path, Map<String, String> query) throws Exception {
        Document data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(System.getProperty("stub.data", "stubs/feeds.xml")));
        List<Element> articles = elements(data, "article");
        List<Element> listings = elements(data, "listing");
        List<Element> picked = new ArrayList<>();
        String[] fields;
        String tag = "result";
        boolean paged = true;
        if (path.endsWith("/rss/hotlist_v2.php")) {
            for (Element a : articles) if (a.getAttribute("hot").equals("1")) picked.add(a);
            fields = append(ARTICLE_FIELDS, "update");
            tag = "item";
            paged = false;
        } else if (path.endsWith("/rss/article_intro.php")) {
            for (Element a : articles) if (a.getAttribute("type").equals(query.get("type"))) picked.add(a);
            fields = ARTICLE_FIELDS;
        } else if (path.endsWith("/rss/article_search_cpm.php")) {
            for (Element a : articles) if (text(a, "author_code").equals(query.get("author_code"))) picked.add(a);
            fields = AUTHOR_FIELDS;
        } else if (path.endsWith("/rss/secondmor_search.php")) {
            String d = query.getOrDefault("d", ""), t = query.get("t"), b = query.get("b");
            for (Element l : listings) {
                if (!d.isEmpty() && !l.getAttribute("d").equals(d)) continue;
                if (t != null && !l.getAttribute("t").equals(t)) continue;
                if (b != null && !(text(l, "building") + "\n" + text(l, "cbuilding") + "\n" + text(l, "address")
                        + "\n" + text(l, "caddress")).contains(b)) continue;
                picked.add(l);
            }
            fields = LISTING_FIELDS;
        } else if (path.endsWith("/rss/secondmor_detail.php")) {
            for (Element l : listings) if (text(l, "ref").equals(query.get("ref"))) picked.add(l);
            fields = DETAIL_FIELDS;
            tag = "item";
            paged = false;
        } else {
            return null;
        }
        if (paged) {
            int start = Integer.parseInt(query.getOrDefault("start", "0"));
            int count = Integer.parseInt(query.getOrDefault("count", String.valueOf(Integer.MAX_VALUE)));
            picked = picked.subList(Math.min(start, picked.size()), (int) Math.min((long) start + count, picked.size()));
        }

        Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = out.createElement("rss");
        out.appendChild(root);
        for (Element record : picked) {
            Element item = out.createElement(tag);
            for (String field : fields) {
                // A field that the record lacks is left out; one that it holds empty is sent empty.
                Node source = find(record, field);
                if (source == null) continue;
                Element child = out.createElement(field);
                child.setTextContent(source.getTextContent().trim());
                item.appendChild(child);
            }
            root.appendChild(item);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(out), new StreamResult(bytes));
        return bytes.toByteArray();
    }

    static List<Element> elements(Document document, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = document.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }

    static String text(Element record, String field) {
        Node n = find(record, field);
        return n == null ? "" : n.getTextContent().trim();
    }

    static Node find(Element record, String field) {
        for (Node n = record.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals(field)) return n;
        }
        return null;
    }

    static String[] append(String[] fields, String field) {
        String[] all = java.util.Arrays.copyOf(fields, fields.length + 1);
        all[fields.length] = field;
        return all;
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** A small thumbnail: one solid square. */
    static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, new Color(0x2e7d32).getRGB());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
