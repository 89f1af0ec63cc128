/*
 * Stand-in for the game's server (the real one is not to be had): one program on loopback that
 * answers what the game asks of the address the JAD attribute Carrom-Server names.
 *
 * CarromServer, the game server: POSTs to /game/servlet/DispatchServlet, a body "COMMAND=field|field|..."
 * (names URL-encoded, read as ISO-8859-1; POSTMOVES carries raw move bytes after its two fields).
 * It keeps users, games (status as GameConfig.stateName numbers them: 1 waiting, 2 in progress,
 * 3 saved, 4 resumed, 5 completed, 6 terminated) and one numbered inbox per user, and answers in
 * the form NetworkClient.handleResponse and GameSessionHandler read: fields each closed by "|"
 * (the client's split keeps only closed fields), an inbox message closed by "####". The asker's
 * answer is the HTTP answer; what the other players learn waits in their inboxes: CHECKINBOX
 * answers one message at a time, the oldest after the index asked, with the header
 * lastCommandIndex set to its number (the game sends it back on its next poll). A request of a user who is
 * not logged in gets SESSIONEXPIRE.
 *
 * ContentServer, the content server: the downloads (DOWNLOADS on the main menu) and the help in
 * other languages ("Other Languages" on a help screen). It answers what HttpRequest and
 * CategoryScreen ask, in the form they read (DataOutputStream): categories "int total, int n,
 * n times (int id, UTF name, int type, int imageLength, image)", languages "int n, n times
 * (UTF name, UTF code)", a help image as its bytes (none: no help), a file to download as its bytes.
 * Its content is the data folder's index.txt (read afresh on every request) and the files it names.
 *
 *   java stubs/CarromServer.java PORT [DATA_FOLDER]      (DATA_FOLDER defaults to stubs/data)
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
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CarromServer {

    static class User {
        String password;
        boolean loggedIn;
        int last; // the number of the last message put in the inbox
        List<String> inbox = new ArrayList<>(); // messages last-inbox.size()+1 .. last
    }

    static class Seat {
        String name, colour, points = "0", boards = "0", white = "0", black = "0", fouls = "0";
    }

    static class Game {
        int id, status = 1;
        String name, owner, date, winner, board = "";
        List<Seat> seats = new ArrayList<>();

        Seat seat(String name) {
            return seats.stream().filter(s -> s.name.equalsIgnoreCase(name)).findFirst().orElse(null);
        }
    }

    static final Map<String, User> users = new HashMap<>();
    static final Map<Integer, Game> games = new LinkedHashMap<>();
    /** Which field of a request names the user who sends it. */
    static final Map<String, Integer> asker = Map.ofEntries(Map.entry("CHECKINBOX", 0), Map.entry("REQUESTNEWGAME", 0),
            Map.entry("GETAVAILABLEGAMES", 0), Map.entry("MYGAMES", 0), Map.entry("MYCLOSEDGAMES", 0),
            Map.entry("GAMECLOSED", 0), Map.entry("USERLEFT", 0), Map.entry("JOINGAME", 1), Map.entry("CANCEL_JOIN_REQUEST", 1),
            Map.entry("GAMEALLOWED", 1), Map.entry("GAMENOTALLOWED", 1), Map.entry("POSTMOVES", 1), Map.entry("SAVEGAME", 1),
            Map.entry("PROCESSGAMESAVE", 1), Map.entry("JOINARESUMEDGAME", 1));

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/game/servlet/DispatchServlet", CarromServer::handle);
        ContentServer.addTo(server, Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        server.start();
        System.out.println("game and content server stand-in on http://localhost:" + port + " with " + ContentServer.data);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            int eq = body.indexOf('=');
            String command = body.substring(0, Math.max(eq, 0));
            String[] f = body.substring(eq + 1).split("\\|", -1);
            if (!command.equals("POSTMOVES")) {
                for (int i = 0; i < f.length; i++) {
                    f[i] = URLDecoder.decode(f[i], StandardCharsets.UTF_8);
                }
            }
            System.out.println("game server: " + command + " " + (command.equals("POSTMOVES") ? f[0] + "|" + f[1] : String.join("|", f)));
            String answer;
            synchronized (users) {
                User user = asker.containsKey(command) ? users.get(f[asker.get(command)]) : null;
                answer = asker.containsKey(command) && (user == null || !user.loggedIn) ? "SESSIONEXPIRE"
                        : answer(command, f, body.substring(eq + 1), ex);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.ISO_8859_1);
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** The answer to the asker; what the others are to learn goes into their inboxes. */
    static String answer(String command, String[] f, String fields, HttpExchange ex) {
        Game game;
        switch (command) {
            case "REGISTERUSER" -> {
                if (users.containsKey(f[0])) {
                    return "REGISTERATIONRESPONSE|2|" + f[0] + "|";
                }
                User user = new User();
                user.password = f[1];
                user.loggedIn = true;
                users.put(f[0], user);
                return "REGISTERATIONRESPONSE|1|" + f[0] + "|";
            }
            case "LOGINPLAYER" -> {
                User user = users.get(f[0]);
                if (user == null || !user.password.equals(f[1])) {
                    return "LOGINRESPONSE|0|" + f[0] + "|";
                }
                user.loggedIn = true;
                user.inbox.clear(); // what came while away is stale; the numbers go on
                return "LOGINRESPONSE|1|" + f[0] + "|";
            }
            case "LOGOUT" -> {
                if (users.containsKey(f[0])) {
                    users.get(f[0]).loggedIn = false;
                }
                return "";
            }
            case "CHECKINBOX" -> {
                User user = users.get(f[0]);
                int next = Math.max(Integer.parseInt(f[1]), user.last - user.inbox.size()) + 1; // the oldest not yet read
                ex.getResponseHeaders().set("lastCommandIndex", String.valueOf(Math.min(next, user.last)));
                return next > user.last ? "" : user.inbox.get(next - 1 - (user.last - user.inbox.size())) + "####";
            }
            case "REQUESTNEWGAME" -> {
                game = new Game();
                game.id = games.size() + 1;
                game.owner = f[0];
                game.name = f[1];
                game.date = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
                seat(game, f[0], f[2]);
                games.put(game.id, game);
                return "NEWGAMESTARTED|" + game.id + "|" + game.name + "|1|";
            }
            case "GETAVAILABLEGAMES" -> {
                List<Game> waiting = games.values().stream().filter(g -> g.status == 1 || g.status == 4).toList();
                StringBuilder out = new StringBuilder("GETAVAILABLEGAMES|" + waiting.size() + "|");
                for (Game g : waiting) {
                    out.append(g.id).append('|').append(g.name).append('|').append(g.owner).append('|').append(g.status)
                            .append('|').append(g.date).append('|').append(g.seats.size()).append('|');
                    for (Seat s : g.seats) {
                        out.append(s.name).append('|').append(s.colour).append('|').append(yn(g, s)).append('|');
                    }
                }
                return out.toString();
            }
            case "MYGAMES", "MYCLOSEDGAMES" -> {
                boolean closed = command.equals("MYCLOSEDGAMES");
                List<Game> mine = games.values().stream().filter(g -> closed ? g.status == 5
                        : g.seat(f[0]) != null && g.status >= 3).toList();
                mine = mine.subList(Math.max(0, mine.size() - 10), mine.size());
                StringBuilder out = new StringBuilder(command + "|" + mine.size() + "|-|");
                for (Game g : mine) {
                    out.append(g.owner).append('|').append(g.id).append('|').append(g.name).append('|').append(g.status)
                            .append('|').append(g.date).append("|-|");
                    if (g.status == 5) {
                        out.append("-|").append(g.seat(g.winner).colour).append('|');
                    }
                    out.append(g.seats.size()).append('|');
                    for (Seat s : g.seats) {
                        out.append(s.name).append('|').append(s.colour).append('|').append(yn(g, s)).append('|').append(s.points).append('|');
                    }
                    out.append("-|");
                }
                return out.toString();
            }
            case "JOINGAME" -> tell(games.get(id(f[0])), p -> p.equals(games.get(id(f[0])).owner), "JOINGAME|" + f[0] + "|" + f[1] + "|");
            case "CANCEL_JOIN_REQUEST" -> tell(games.get(id(f[0])), p -> p.equals(games.get(id(f[0])).owner), "PARTICIPENT_LEFT|" + f[1] + "|");
            case "GAMEALLOWED" -> {
                game = games.get(id(f[0]));
                seat(game, f[3], f[4]);
                game.status = 2;
                tell(game, p -> p.equals(f[3]), "GAMEALLOWED|" + f[0] + "|0|" + f[2] + "|" + f[1] + "|" + f[4] + "|" + f[3] + "|");
            }
            case "GAMENOTALLOWED" -> put(f[2], "GAMENOTALLOWED|" + f[0] + "|" + f[1] + "|" + f[2] + "|");
            case "POSTMOVES" -> tell(games.get(id(f[0])), p -> !p.equals(f[1]), "POSTMOVES|" + fields);
            case "PLAYERWON" -> {
                game = games.get(id(f[0]));
                if (game.status != 5) {
                    game.status = 5;
                    game.winner = f[1];
                    game.seat(f[1]).points = f[2];
                    game.seat(f[1]).boards = f[3];
                    tell(game, p -> !p.equals(f[1]), "PLAYERWON|" + f[0] + "|" + f[1] + "|" + f[2] + "|" + f[3] + "|");
                }
            }
            case "GAMECLOSED" -> {
                game = games.get(id(f[1]));
                // only the owner's board closes a game; a saved game stays saved, an ended one ended
                if (f[0].equals(game.owner) && game.status != 3 && game.status < 5) {
                    game.status = 6;
                    tell(game, p -> !p.equals(f[0]), "GAMECLOSED|" + f[1] + "|");
                }
            }
            case "USERLEFT" -> {
                game = games.get(id(f[1]));
                if (game.status != 3 && game.status < 5) {
                    tell(game, p -> !p.equals(f[0]), "USERLEFT|" + f[0] + "|" + f[1] + "|");
                }
            }
            case "KICKOUT" -> {
                game = games.get(id(f[0]));
                Game kicked = game;
                tell(game, p -> !p.equals(kicked.owner), "KICKOUTRESPONSE|" + f[0] + "|" + f[1] + "|");
                game.seats.remove(game.seat(f[1]));
                if (game.seats.size() < 2) {
                    game.status = 6;
                }
                return "KICKOUTRESPONSE|" + f[0] + "|" + f[1] + "|";
            }
            case "SAVEGAME" -> {
                tell(games.get(id(f[0])), p -> !p.equals(f[1]), "GAMEPAUSED|" + f[0] + "|");
                return "SAVEGAME|" + f[0] + "|";
            }
            case "PROCESSGAMESAVE" -> {
                game = games.get(id(f[0]));
                int n = Integer.parseInt(f[2]);
                for (int i = 0; i < n; i++) {
                    Seat s = game.seat(f[3 + 7 * i]);
                    s.colour = f[4 + 7 * i];
                    s.points = f[5 + 7 * i];
                    s.boards = f[6 + 7 * i];
                    s.white = f[7 + 7 * i];
                    s.black = f[8 + 7 * i];
                    s.fouls = f[9 + 7 * i];
                }
                game.board = f[3 + 7 * n];
                game.status = 3;
                tell(game, p -> !p.equals(f[1]), "PROCESSGAMESAVE|" + f[0] + "|");
                return "PROCESSGAMESAVE|" + f[0] + "|";
            }
            case "JOINARESUMEDGAME", "UPDATEGAMESTATUS" -> {
                game = games.get(id(f[0]));
                if (command.equals("JOINARESUMEDGAME") ? !game.owner.equals(f[1]) || game.status != 3 : game.status != 4) {
                    return "";
                }
                game.status = 4;
                StringBuilder out = new StringBuilder("JOINARESUMEDGAME|" + game.id + "|" + game.owner + "|" + game.seats.size() + "|");
                for (Seat s : game.seats) {
                    out.append(String.join("|", s.name, s.colour, yn(game, s), s.points, s.boards, s.white, s.black, s.fouls)).append('|');
                }
                return out.append(game.board).append('|').toString();
            }
            default -> {
                return "";
            }
        }
        return "";
    }

    static int id(String gameId) {
        return Integer.parseInt(gameId);
    }

    static void seat(Game game, String name, String colour) {
        Seat s = new Seat();
        s.name = name;
        s.colour = colour;
        game.seats.add(s);
    }

    static String yn(Game game, Seat s) {
        return s.name.equals(game.owner) ? "Y" : "N";
    }

    /** Puts a message into the inbox of each player of the game that the test picks. */
    static void tell(Game game, Predicate<String> who, String message) {
        for (Seat s : game.seats) {
            if (who.test(s.name)) {
                put(s.name, message);
            }
        }
    }

    static void put(String user, String message) {
        User u = users.get(user);
        if (u != null) {
            u.inbox.add(message);
            u.last++;
        }
    }
}

/** The content server: downloads and the help in other languages (see the top of this file). */
class ContentServer {

    /** A line of the index: a category or a file to download (type 3). */
    record Entry(int id, int parent, int type, String thumbnail, String file, String name) {}

    static Path data;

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
