/*
 * Stand-in for the game's content server (the real one is not to be had): the downloads
 * (DOWNLOADS on the main menu) and the help in other languages ("Other Languages" on a help
 * screen). It answers on loopback what HttpRequest and CategoryScreen ask, in the form they read
 * (DataOutputStream): categories "int total, int n, n times (int id, UTF name, int type,
 * int imageLength, image)", languages "int n, n times (UTF name, UTF code)", a help image as its
 * bytes (none: no help), a file to download as its bytes.
 * Its content is the data folder's index.txt (read afresh on every request) and the files it names.
 *
 *   java stubs/ContentServer.java PORT [DATA_FOLDER]      (DATA_FOLDER defaults to stubs/data)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {

    /** A line of the index: a category or a file to download (type 3). */
    record Entry(int id, int parent, int type, String thumbnail, String file, String name) {}

    static Path data;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        addTo(server, Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        server.start();
        System.out.println("content server stand-in on http://localhost:" + port + " with " + data);
    }

    /** Answers the content paths on a server: the game takes one server for all its URLs (JAD Carrom-Server). */
    static void addTo(HttpServer server, Path folder) {
        data = folder;
        server.createContext("/game/servlet/", ContentServer::handle);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            form.putAll(parse(ex.getRequestURI().getRawQuery()));
            System.out.println(ex.getRequestMethod() + " " + path + " " + form);
            List<String[]> index = new ArrayList<>();
            for (String line : Files.readAllLines(data.resolve("index.txt"), StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    index.add(line.trim().split("\\s+"));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            switch (path.substring("/game/servlet/".length())) {
                case "documentCategory" -> writeEntries(out, entriesOf(index, 0), 1, Integer.MAX_VALUE);
                case "documentCategoryData" -> writeEntries(out, entriesOf(index, Integer.parseInt(form.get("cid"))),
                        Integer.parseInt(form.get("pn")), Integer.parseInt(form.get("psize")));
                case "languageList" -> {
                    List<String[]> languages = index.stream().filter(r -> r[0].equals("language")).toList();
                    out.writeInt(languages.size());
                    for (String[] r : languages) {
                        out.writeUTF(rest(r, 2));
                        out.writeUTF(r[1]);
                    }
                }
                case "helpContentProvider" -> {
                    for (String[] r : index) {
                        if (r[0].equals("help") && r[1].equals(form.get("languageCode")) && r[2].equals(form.get("imageName"))) {
                            out.write(Files.readAllBytes(data.resolve(r[3])));
                        }
                    }
                }
                case "downloader" -> {
                    for (Entry e : entriesOf(index, -1)) {
                        if (e.type() == 3 && String.valueOf(e.id()).equals(form.get("fid"))) {
                            out.write(Files.readAllBytes(data.resolve(e.file())));
                            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + e.file() + "\"");
                        }
                    }
                    if (bytes.size() == 0) {
                        ex.sendResponseHeaders(404, -1);
                        return;
                    }
                }
                default -> {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
            }
            ex.sendResponseHeaders(200, bytes.size() == 0 ? -1 : bytes.size());
            ex.getResponseBody().write(bytes.toByteArray());
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** The categories and files under a parent (-1: all of them), in the index's order. */
    static List<Entry> entriesOf(List<String[]> index, int parent) {
        List<Entry> entries = new ArrayList<>();
        for (String[] r : index) {
            Entry e = r[0].equals("category") ? new Entry(Integer.parseInt(r[1]), Integer.parseInt(r[2]), Integer.parseInt(r[3]), r[4], null, rest(r, 5))
                    : r[0].equals("file") ? new Entry(Integer.parseInt(r[1]), Integer.parseInt(r[2]), 3, r[3], r[4], rest(r, 5))
                    : null;
            if (e != null && (parent == -1 || e.parent() == parent)) {
                entries.add(e);
            }
        }
        return entries;
    }

    /** Page pn (from 1) of psize entries, after the number of all of them. */
    static void writeEntries(DataOutputStream out, List<Entry> entries, int pn, int psize) throws IOException {
        int from = Math.min(entries.size(), (pn - 1) * psize);
        List<Entry> page = entries.subList(from, Math.min(entries.size(), from + psize));
        out.writeInt(entries.size());
        out.writeInt(page.size());
        for (Entry e : page) {
            byte[] image = e.thumbnail().equals("-") ? new byte[0] : Files.readAllBytes(data.resolve(e.thumbnail()));
            out.writeInt(e.id());
            out.writeUTF(e.name());
            out.writeInt(e.type());
            out.writeInt(image.length);
            out.write(image);
        }
    }

    static String rest(String[] record, int from) {
        return String.join(" ", List.of(record).subList(from, record.length));
    }

    static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
