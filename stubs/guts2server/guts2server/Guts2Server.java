/*
 * Stand-in for the GUTS2 update server that 008_guts2 (Guts2DownloaderImpl) downloads from; the real
 * server can't be had. It serves, on 127.0.0.1, whatever a folder holds:
 *   <folder>/<channel>/<version>/header.json
 *   <folder>/<channel>/<version>/archive                       (or content/, wrapped on first request)
 *   <folder>/<channel>/<version>/diffs/<version>_from_<previous>_archive
 * Requests: POST /q (newest version per channel), GET /h;t=;v=;c= (header), GET /o;t=;v=;c=[;pv=;pc=]
 * (archive id of a full archive or a diff), GET /f/<id> (the archive). Unknown versions get 404, a
 * missing archive 503, a diff to a version that is no longer the newest 301 to the newest.
 */
package guts2server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telteno.common.guts2.updates.Guts2Diffs;
import com.telteno.common.guts2.updates.Guts2FullUpdate;
import com.telteno.common.guts2.updates.Guts2Header;
import com.telteno.common.guts2.updates.Guts2Update;
import com.telteno.common.guts2.updates.UpdateVersion;
import com.telteno.common.json.util.JsonUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Guts2Server {

    private final Path root;
    /** Archive ids handed out by /o, looked up by /f. */
    private final Map<String, Path> archives = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8099);
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(Path root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new Guts2Server(root)::handle);
        server.start();
        return server;
    }

    private Guts2Server(Path root) {
        this.root = root;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestURI().getPath().substring(1);
        try {
            if (request.equals("q")) {
                List<UpdateVersion> latest = channels().map(this::newest).flatMap(Optional::stream).collect(Collectors.toList());
                sendJson(exchange, Map.of("updates", latest));
            } else if (request.startsWith("h;")) {
                Optional<Path> folder = versionFolder(params(request));
                send(exchange, folder.map(Guts2Update::headerPath).orElse(null));
            } else if (request.startsWith("o;")) {
                options(exchange, params(request));
            } else if (request.startsWith("f/")) {
                send(exchange, archives.get(request.substring(2)));
            } else {
                send(exchange, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private void options(HttpExchange exchange, Map<String, String> params) throws IOException {
        Optional<Path> folder = versionFolder(params);
        if (folder.isEmpty()) {
            send(exchange, null);
            return;
        }
        Guts2Update update;
        if (params.containsKey("pv")) {
            UpdateVersion newest = newest(folder.get().getParent()).orElseThrow();
            if (newest.getVersion() > Long.parseLong(params.get("v"))) {
                exchange.getResponseHeaders().set("Location",
                        String.format("/o;t=%s;v=%d;c=%s", newest.getName(), newest.getVersion(), newest.getCookie()));
                exchange.sendResponseHeaders(301, -1);
                return;
            }
            update = new Guts2Diffs(folder.get(),
                    UpdateVersion.version(params.get("t"), Long.parseLong(params.get("pv")), params.get("pc")));
        } else {
            update = new Guts2FullUpdate(folder.get());
            if (Files.notExists(update.getArchivePath()) && Files.exists(update.getContentPath())) {
                update.buildArchiveIfNotExists();
            }
        }
        if (Files.notExists(update.getArchivePath())) {
            exchange.sendResponseHeaders(503, -1);
            return;
        }
        archives.put(update.getHash(), update.getArchivePath());
        sendJson(exchange, Map.of("guts2ar1", Map.of("id", update.getHash())));
    }

    /** The folder of t=;v= when it holds a header with cookie c=. */
    private Optional<Path> versionFolder(Map<String, String> params) {
        Path folder = root.resolve(params.get("t")).resolve(String.valueOf(Long.parseLong(params.get("v"))));
        return Optional.of(folder)
                .filter(f -> Files.exists(Guts2Update.headerPath(f)))
                .filter(f -> new Guts2FullUpdate(f).getUpdateVersion().getCookie().equals(params.get("c")));
    }

    private Optional<UpdateVersion> newest(Path channel) {
        try (Stream<Path> versions = Files.list(channel)) {
            return versions.filter(v -> v.getFileName().toString().matches("\\d+"))
                    .filter(v -> Files.exists(Guts2Update.headerPath(v)))
                    .max((a, b) -> Long.compare(Long.parseLong(a.getFileName().toString()), Long.parseLong(b.getFileName().toString())))
                    .map(v -> Guts2Header.readGuts2Header(Guts2Update.headerPath(v)).getUpdateVersion());
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    private Stream<Path> channels() {
        try (Stream<Path> channels = Files.list(root)) {
            return channels.filter(Files::isDirectory).collect(Collectors.toList()).stream();
        } catch (IOException e) {
            return Stream.empty();
        }
    }

    private static Map<String, String> params(String request) {
        Map<String, String> params = new HashMap<>();
        for (String param : request.split(";")) {
            String[] pair = param.split("=", 2);
            if (pair.length == 2) {
                params.put(pair[0], pair[1]);
            }
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, Object body) throws IOException {
        byte[] json = JsonUtils.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    /** The file, or 404 when there is none. */
    private static void send(HttpExchange exchange, Path file) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }
}
