// Stands in for the platform's user-centre and system services that the KM service calls through Feign
// (KmFeignClient, UCFeignService): users and positions from stubs/users.json, the current user's rights map,
// system properties by alias, and file versions/history, all kept in memory. Like the platform's file service, it
// stores a file's content where the KM service reads it: at the file's path in the KM attachment folder.
package stubs.platform;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Usage: java stubs.platform.PlatformServer [users.json path, default stubs/users.json] [port, default
 * system property platform.port or 8089]. Listens on 127.0.0.1. The caller is the account in header X-User-Account.
 * System properties km.attachment.path (default data/attachment, the service's file.attachment.path) and km.db.url
 * (default the service's database) tell where the KM service keeps file contents and their paths.
 */
public class PlatformServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, JsonNode> usersById = new HashMap<>();
    private final Map<String, JsonNode> usersByAccount = new HashMap<>();
    private final Map<String, String> properties = new HashMap<>();
    /** key source + ":" + id */
    private final Map<String, ArrayNode> histories = new HashMap<>();
    private final String attachmentPath = System.getProperty("km.attachment.path", "data/attachment");
    private final String dbUrl = System.getProperty("km.db.url", "jdbc:mariadb://127.0.0.1:3306/km?user=km&password=km");

    public static void main(String[] args) throws IOException {
        String usersFile = args.length > 0 ? args[0] : "stubs/users.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("platform.port", 8089);
        PlatformServer platform = new PlatformServer(usersFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", platform::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("platform stand-in listening on 127.0.0.1:" + port + " with users from " + usersFile);
    }

    PlatformServer(String usersFile) throws IOException {
        JsonNode root = JSON.readTree(new File(usersFile));
        for (JsonNode user : root.path("users")) {
            usersById.put(user.path("id").asText(), user);
            usersByAccount.put(user.path("account").asText(), user);
        }
        root.path("properties").fields().forEachRemaining(e -> properties.put(e.getKey(), e.getValue().asText()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonNode caller = usersByAccount.get(String.valueOf(ex.getRequestHeaders().getFirst("X-User-Account")));
            String path = ex.getRequestURI().getPath();
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " as " + (caller == null ? "-" : caller.path("account").asText()));
            switch (path) {
                case "/uc/api/user/v1/user/getUserRightMapString":
                    send(ex, 200, rightMap(caller));
                    break;
                case "/uc/api/user/v1/user/getUserById": {
                    JsonNode user = usersById.get(q.get("userId"));
                    send(ex, 200, user == null ? result(false, "用户不存在", null) : result(true, "", user));
                    break;
                }
                case "/uc/api/org/v1/orgPost/getPosListByAccount": {
                    ArrayNode list = JSON.createArrayNode();
                    for (JsonNode posId : usersByAccount.getOrDefault(q.get("account"), JSON.createObjectNode()).path("posIds")) {
                        list.addObject().put("id", posId.asText());
                    }
                    send(ex, 200, list);
                    break;
                }
                case "/sys/sysProperties/v1/getByAlias":
                    sendText(ex, property(q.get("alias"), q.getOrDefault("defaultValue", "")));
                    break;
                case "/sys/sysProperties/v1/setDeleteSetting":
                    setProperty(q.get("alias"), q.get("value"));
                    send(ex, 200, result(true, "保存成功", null));
                    break;
                case "/file/v1/createFileWithStream": {
                    byte[] bytes = ex.getRequestBody().readAllBytes();
                    store(q.get("source"), q.get("id"), bytes);
                    send(ex, 200, result(true, "保存成功", addVersion(q.get("source"), q.get("id"), caller)));
                    break;
                }
                case "/file/v1/createHistory":
                    send(ex, 200, result(true, "保存成功", addVersion(q.get("source"), q.get("id"), caller)));
                    break;
                case "/file/v1/queryHistory":
                    send(ex, 200, history(q.get("source"), q.get("id")));
                    break;
                default:
                    send(ex, 404, result(false, "no such endpoint: " + path, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, result(false, String.valueOf(e.getMessage()), null));
        } finally {
            ex.close();
        }
    }

    /** {"user":"'1'","org":"'a','b'","role":...,"pos":...}; a group the user has no ids in is left out */
    private ObjectNode rightMap(JsonNode user) {
        ObjectNode map = JSON.createObjectNode();
        if (user == null) {
            return map;
        }
        map.put("user", "'" + user.path("id").asText() + "'");
        String[][] groups = {{"org", "orgIds"}, {"role", "roleIds"}, {"pos", "posIds"}};
        for (String[] group : groups) {
            StringBuilder ids = new StringBuilder();
            for (JsonNode id : user.path(group[1])) {
                ids.append(ids.length() > 0 ? "," : "").append("'").append(id.asText()).append("'");
            }
            if (ids.length() > 0) {
                map.put(group[0], ids.toString());
            }
        }
        return map;
    }

    private synchronized String property(String alias, String defaultValue) {
        return properties.getOrDefault(alias, defaultValue);
    }

    private synchronized void setProperty(String alias, String value) {
        if (alias == null || value == null) {
            throw new IllegalArgumentException("alias and value are required");
        }
        properties.put(alias, value);
    }

    /** Adds the next version of a file, changed by the caller. */
    private synchronized ObjectNode addVersion(String source, String id, JsonNode caller) {
        if (source == null || id == null) {
            throw new IllegalArgumentException("id and source are required");
        }
        ArrayNode versions = histories.computeIfAbsent(source + ":" + id, k -> JSON.createArrayNode());
        ObjectNode version = versions.addObject();
        version.put("version", versions.size());
        version.put("updateTime", LocalDateTime.now().format(TIME));
        ObjectNode user = version.putArray("changes").addObject().putObject("user");
        if (caller != null) {
            user.put("account", caller.path("account").asText());
        }
        user.put("name", caller == null ? "unknown" : caller.path("fullname").asText());
        return version;
    }

    /**
     * Writes the content to the file's path (as the KM service's /km/file/v1/queryFile gives it: file_path_ of its
     * template or library file) under the attachment folder; a file without a path is only kept here. The row is read
     * uncommitted: the service sends the content inside the transaction that saves the row.
     */
    private void store(String source, String id, byte[] bytes) throws Exception {
        String table = "template".equals(source) ? "km_template" : "km_file";
        try (Connection db = DriverManager.getConnection(dbUrl);
             PreparedStatement select = db.prepareStatement("SELECT file_path_ FROM " + table + " WHERE id_ = ?")) {
            db.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            select.setString(1, id);
            ResultSet row = select.executeQuery();
            if (row.next() && row.getString(1) != null) {
                Path file = Paths.get(attachmentPath + row.getString(1));
                Files.createDirectories(file.getParent());
                Files.write(file, bytes);
            }
        }
    }

    /** {"history":[{"version":1,"updateTime":..,"changes":[{"user":{"account","name"}}]}]} */
    private synchronized ObjectNode history(String source, String id) {
        ObjectNode node = JSON.createObjectNode();
        node.set("history", histories.getOrDefault(source + ":" + id, JSON.createArrayNode()).deepCopy());
        return node;
    }

    private static ObjectNode result(boolean state, String message, JsonNode value) {
        ObjectNode node = JSON.createObjectNode().put("state", state).put("message", message);
        node.set("value", value);
        return node;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        write(ex, status, "application/json;charset=UTF-8", JSON.writeValueAsBytes(body));
    }

    private static void sendText(HttpExchange ex, String text) throws IOException {
        write(ex, 200, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
