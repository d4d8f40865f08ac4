// Stand-in for the app's servers (not to be had here): one local HTTP server, and the same over HTTPS on
// port 443 for the hosts the app names literally (configservice.example, notificationservice.example,
// mapped to this machine by stubs/backend/hosts). It serves what its data folder holds:
//   cache service   GET  /api/config, POST /api/articles (sorted as the app sorts them), POST /api/images:checkforupdates,
//                   POST /api/configs:update, /api/articles:update, /api/images:update
//   app start       GET  /AppStart.ashx  -> names GET /config as the config service
//   article service GET  /pe/articles?Category=|Ean=|ArticleNumber=  (data/articles/<Category>.json)
//   image service   GET  /images?id=…  (data/images/<id>.png)
//   web pages       GET  /web/<file>  (data/web)
//   chat service    /chat/api/contacts/{login,dismiss,available}, /chat/api/messages/{create,others,get,tag,delete}
//                   (passwords in data/chat/users.json; sessions and messages kept in memory)
//   print service   POST /print/AutoPrint.asmx  SOAP 1.1: isKeyAvailable, getPrintEngines, createPrintJob,
//                   addPrintJobContent, executePrintJob (branches and engines in data/print/engines.json)
//   push portal     GET  /PushService.ashx   and Matomo GET /matomo.php: recorded
//   identity provider /oidc/…  (IdentityProviderStandIn, at https://login.example/oidc)
// Every request is recorded, so runs and tests can see what the app asked for.
package backend.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStandIn implements AutoCloseable {
    public static final int HTTP_PORT = 8770;

    private final Path data;
    private final HttpServer http;
    private HttpsServer https;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Chat user -> install it is logged in on. */
    private final Map<String, String> chatSessions = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<JsonObject> chatMessages = Collections.synchronizedList(new ArrayList<>());
    /** Print job guid -> its template, fields and whether it was executed. */
    private final Map<String, JsonObject> printJobs = Collections.synchronizedMap(new LinkedHashMap<>());
    private final IdentityProviderStandIn identityProvider;

    /**
     * Serves the data folder on localhost:8770 and, when a key store is given, over HTTPS on 443.
     */
    public BackendStandIn(Path data, Path keyStore) throws Exception {
        this.data = data;
        identityProvider = new IdentityProviderStandIn(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        if (keyStore != null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore)) {
                store.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.setExecutor(Executors.newFixedThreadPool(2));
            https.start();
        }
    }

    /** The sample data and TLS key of the project, under the project's folder. */
    public static BackendStandIn startDefault() throws Exception {
        Path base = Paths.get("stubs/backend");
        return new BackendStandIn(base.resolve("data"), base.resolve("tls/backend.p12"));
    }

    public IdentityProviderStandIn getIdentityProvider() {
        return identityProvider;
    }

    public Path getDataFolder() {
        return data;
    }

    /** "METHOD path?query" of every request so far, oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private boolean closed;

    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            if (path.startsWith("/oidc/")) {
                identityProvider.handle(exchange, body);
                return;
            }
            switch (path) {
                case "/api/config":
                    sendCached(exchange, read("config.json"), query.get("Hash"));
                    break;
                case "/api/articles": {
                    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                    String moduleUrl = request.get("Query").getAsString();
                    Map<String, String> moduleQuery = parseQuery(URI.create(moduleUrl).getRawQuery());
                    String articles = flatten(findArticles(moduleQuery), moduleQuery.get("Category"));
                    sendCached(exchange, articles, request.has("Hash") ? request.get("Hash").getAsString() : null);
                    break;
                }
                case "/api/images:checkforupdates":
                    sendJson(exchange, 200, imageHashes(JsonParser.parseString(body).getAsJsonObject()).toString());
                    break;
                case "/api/configs:update":
                case "/api/articles:update":
                case "/api/images:update":
                    sendJson(exchange, 200, "{}");
                    break;
                case "/AppStart.ashx": {
                    JsonObject result = new JsonObject();
                    result.addProperty("ConfigService", "http://localhost:" + HTTP_PORT + "/config");
                    result.addProperty("Modified", hash(read("config.json")));
                    JsonObject answer = new JsonObject();
                    answer.add("result", result);
                    sendJson(exchange, 200, answer.toString());
                    break;
                }
                case "/config":
                    sendJson(exchange, 200, read("config.json"));
                    break;
                case "/pe/articles": {
                    JsonObject answer = new JsonObject();
                    answer.add("value", findArticles(query));
                    sendJson(exchange, 200, answer.toString());
                    break;
                }
                case "/images": {
                    Path image = data.resolve("images").resolve(query.getOrDefault("id", "") + ".png").normalize();
                    if (image.startsWith(data.resolve("images")) && Files.isRegularFile(image)) {
                        send(exchange, 200, "image/png", Files.readAllBytes(image));
                    } else {
                        send(exchange, 404, "text/plain", new byte[0]);
                    }
                    break;
                }
                case "/PushService.ashx":
                    send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                    break;
                case "/matomo.php":
                    send(exchange, 204, "text/plain", new byte[0]);
                    break;
                case "/chat/api/contacts/login": {
                    JsonObject login = JsonParser.parseString(body).getAsJsonObject();
                    String user = login.get("User").getAsString();
                    JsonObject passwords = JsonParser.parseString(read("chat/users.json")).getAsJsonObject();
                    if (!passwords.has(user) || !passwords.get(user).getAsString().equals(login.get("Token").getAsString())) {
                        sendJson(exchange, 401, "{}");
                    } else if (chatSessions.containsKey(user) && !chatSessions.get(user).equals(login.get("UniqueId").getAsString())) {
                        sendJson(exchange, 409, "{}");
                    } else {
                        chatSessions.put(user, login.get("UniqueId").getAsString());
                        sendJson(exchange, 200, "{\"Token\":\"" + hash(user + login.get("UniqueId").getAsString()) + "\"}");
                    }
                    break;
                }
                case "/chat/api/contacts/dismiss":
                    chatSessions.remove(JsonParser.parseString(body).getAsJsonObject().get("User").getAsString());
                    sendJson(exchange, 200, "{}");
                    break;
                case "/chat/api/contacts/available":
                    sendJson(exchange, chatSessions.containsKey(query.getOrDefault("PartnerId", "")) ? 200 : 404, "{}");
                    break;
                case "/chat/api/messages/create": {
                    JsonObject message = JsonParser.parseString(body).getAsJsonObject();
                    JsonObject stored = new JsonObject();
                    synchronized (chatMessages) {
                        stored.addProperty("Id", chatMessages.size() + 1);
                        stored.addProperty("Message", message.get("Message").getAsString());
                        stored.addProperty("SenderId", message.get("SenderId").getAsString());
                        stored.addProperty("ReceiverId", message.get("ReceiverId").getAsString());
                        stored.addProperty("Created", chatDate());
                        stored.addProperty("Tag", "");
                        chatMessages.add(stored);
                    }
                    JsonObject created = new JsonObject();
                    created.add("MessageId", stored.get("Id"));
                    created.add("Created", stored.get("Created"));
                    sendJson(exchange, 200, created.toString());
                    break;
                }
                case "/chat/api/messages/others": {
                    int last = Integer.parseInt(query.getOrDefault("LastMessageId", "0"));
                    JsonArray others = new JsonArray();
                    synchronized (chatMessages) {
                        for (int i = chatMessages.size() - 1; i >= 0; i--) {
                            JsonObject m = chatMessages.get(i);
                            if (m.get("ReceiverId").getAsString().equals(query.get("User")) && m.get("Id").getAsInt() > last) {
                                others.add(m);
                            }
                        }
                    }
                    JsonObject answer = new JsonObject();
                    answer.add("Messages", others);
                    sendJson(exchange, 200, answer.toString());
                    break;
                }
                case "/chat/api/messages/get": {
                    JsonObject found = null;
                    synchronized (chatMessages) {
                        for (JsonObject m : chatMessages) {
                            if (m.get("Id").getAsString().equals(query.get("MessageId"))) {
                                found = m;
                            }
                        }
                    }
                    sendJson(exchange, found == null ? 404 : 200, found == null ? "{}" : found.toString());
                    break;
                }
                case "/chat/api/messages/tag":
                case "/chat/api/messages/delete": {
                    JsonObject change = JsonParser.parseString(body).getAsJsonObject();
                    synchronized (chatMessages) {
                        chatMessages.removeIf(m -> path.endsWith("delete") && m.get("Id").getAsString().equals(change.get("MessageId").getAsString()));
                        for (JsonObject m : chatMessages) {
                            if (m.get("Id").getAsString().equals(change.get("MessageId").getAsString()) && change.has("Tag")) {
                                m.addProperty("Tag", change.get("Tag").getAsString());
                            }
                        }
                    }
                    sendJson(exchange, 200, "{}");
                    break;
                }
                case "/print/AutoPrint.asmx":
                    sendSoap(exchange, exchange.getRequestHeaders().getFirst("SOAPAction"), body);
                    break;
                default: {
                    Path page = data.resolve("web").resolve(path.replaceFirst("^/web/", "")).normalize();
                    if (path.startsWith("/web/") && page.startsWith(data.resolve("web")) && Files.isRegularFile(page)) {
                        send(exchange, 200, page.toString().endsWith(".pdf") ? "application/pdf" : "text/html; charset=utf-8",
                                Files.readAllBytes(page));
                    } else {
                        send(exchange, 404, "text/plain", new byte[0]);
                    }
                }
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The print jobs so far: guid -> {Branch, Engine, Template, Fields, Executed}. */
    public Map<String, JsonObject> getPrintJobs() {
        synchronized (printJobs) {
            return new LinkedHashMap<>(printJobs);
        }
    }

    private static String element(String xml, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", java.util.regex.Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    /** Answers one AutoPrint SOAP call. */
    private void sendSoap(HttpExchange exchange, String soapAction, String body) throws IOException {
        String method = soapAction == null ? "" : soapAction.replace("\"", "").replaceFirst(".*/", "");
        JsonObject engines = JsonParser.parseString(read("print/engines.json")).getAsJsonObject();
        String result;
        switch (method) {
            case "isKeyAvailable":
                result = engines.has(element(body, "plantKey")) ? "1" : "0";
                break;
            case "getPrintEngines": {
                StringBuilder list = new StringBuilder();
                String branch = element(body, "plantKey");
                if (engines.has(branch)) {
                    for (Map.Entry<String, JsonElement> engine : engines.getAsJsonObject(branch).entrySet()) {
                        list.append("<PrintEngine><PrintEngineGuid>").append(engine.getValue().getAsString())
                                .append("</PrintEngineGuid><PrintEngineName>").append(engine.getKey()).append("</PrintEngineName></PrintEngine>");
                    }
                }
                result = list.toString();
                break;
            }
            case "createPrintJob": {
                String guid = java.util.UUID.randomUUID().toString();
                JsonObject job = new JsonObject();
                job.addProperty("Branch", element(body, "plantKey"));
                job.addProperty("Engine", element(body, "PrintEngineGuid"));
                job.addProperty("Executed", false);
                printJobs.put(guid, job);
                result = guid;
                break;
            }
            case "addPrintJobContent": {
                JsonObject job = printJobs.get(element(body, "printJobGuid"));
                if (job == null) {
                    send(exchange, 500, "text/xml", new byte[0]);
                    return;
                }
                job.addProperty("Template", element(body, "VorlagenName"));
                JsonObject fields = new JsonObject();
                java.util.regex.Matcher item = java.util.regex.Pattern.compile("<(?:\\w+:)?ArticleItem>(.*?)</(?:\\w+:)?ArticleItem>", java.util.regex.Pattern.DOTALL).matcher(body);
                while (item.find()) {
                    fields.addProperty(element(item.group(1), "FieldName"), element(item.group(1), "FieldValue"));
                }
                job.add("Fields", fields);
                result = "1";
                break;
            }
            case "executePrintJob": {
                JsonObject job = printJobs.get(element(body, "printJobGuid"));
                if (job != null) {
                    job.addProperty("Executed", true);
                }
                result = job == null ? "0" : "1";
                break;
            }
            default:
                send(exchange, 500, "text/xml", new byte[0]);
                return;
        }
        String ns = "http://tempuri.org/BusinessService/AutoPrint";
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + ns + "\"><" + method + "Result>" + result + "</" + method + "Result></" + method + "Response>"
                + "</soap:Body></soap:Envelope>";
        send(exchange, 200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    /** A message time as the chat service writes it. */
    private static String chatDate() {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", java.util.Locale.ROOT);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date());
    }

    /** The chat service's messages so far. */
    public List<JsonObject> getChatMessages() {
        synchronized (chatMessages) {
            return new ArrayList<>(chatMessages);
        }
    }

    /** The cache service's answer: the value and its hash, or only "304" when the caller has that hash. */
    private static void sendCached(HttpExchange exchange, String value, String callerHash) throws IOException {
        String hash = hash(value);
        JsonObject answer = new JsonObject();
        if (hash.equals(callerHash)) {
            answer.addProperty("Value", "304");
        } else {
            answer.addProperty("Value", value);
            answer.addProperty("Hash", hash);
        }
        sendJson(exchange, 200, answer.toString());
    }

    /**
     * The article service's articles: of a category, or with an EAN or an article number.
     */
    private JsonArray findArticles(Map<String, String> query) throws IOException {
        List<Path> files = new ArrayList<>();
        String category = query.get("Category");
        if (category != null && !category.isEmpty()) {
            files.add(data.resolve("articles").resolve(category + ".json"));
        } else {
            try (Stream<Path> all = Files.list(data.resolve("articles"))) {
                all.sorted().forEach(files::add);
            }
        }
        JsonArray result = new JsonArray();
        for (Path file : files) {
            if (!Files.isRegularFile(file)) {
                continue;
            }
            for (JsonElement article : JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("value")) {
                JsonObject a = article.getAsJsonObject();
                if (query.containsKey("ArticleNumber") && !query.get("ArticleNumber").equals(a.get("ArticleNumber").getAsString())) {
                    continue;
                }
                if (query.containsKey("Ean") && !query.get("Ean").equals(item(a, "Ean"))) {
                    continue;
                }
                result.add(a);
            }
        }
        return result;
    }

    /** The Data of the article's item of that name, or null. */
    public static String item(JsonObject article, String name) {
        for (JsonElement item : article.getAsJsonArray("ArticleItems")) {
            JsonObject i = item.getAsJsonObject();
            if (name.equals(i.get("Name").getAsString()) && i.has("Data")) {
                return i.get("Data").getAsString();
            }
        }
        return null;
    }

    /**
     * Articles as the cache service keeps them: {"articles":[{ArticleGuid, ArticleNumber, Name: Data…}]},
     * sorted as the app sorts what it gets from the article service itself.
     */
    private String flatten(JsonArray articles, String category) throws IOException {
        List<JsonObject> flat = new ArrayList<>();
        for (JsonElement article : articles) {
            JsonObject a = article.getAsJsonObject();
            JsonObject f = new JsonObject();
            f.add("ArticleGuid", a.get("ArticleGuid"));
            f.add("ArticleNumber", a.get("ArticleNumber"));
            for (JsonElement item : a.getAsJsonArray("ArticleItems")) {
                JsonObject i = item.getAsJsonObject();
                if (i.has("Data")) {
                    f.add(i.get("Name").getAsString(), i.get("Data"));
                }
            }
            flat.add(f);
        }
        String[] sort = sortOf(category);
        if (sort != null) {
            // by the field's text without accents, ignoring case; an article without the field first
            java.util.Comparator<JsonObject> byField = java.util.Comparator.comparing(a -> java.text.Normalizer.normalize(
                    a.has(sort[0]) ? a.get(sort[0]).getAsString() : "", java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", ""),
                    String.CASE_INSENSITIVE_ORDER);
            flat.sort(sort[1] == null || sort[1].isEmpty() || sort[1].equalsIgnoreCase("asc") ? byField : byField.reversed());
        }
        JsonArray value = new JsonArray();
        flat.forEach(value::add);
        JsonObject answer = new JsonObject();
        answer.add("articles", value);
        return answer.toString();
    }

    /**
     * The sort field and order (or null) of the first module of the configuration that shows this
     * category and names a sort field: the key depends on the module's type, as in the app.
     */
    private String[] sortOf(String category) throws IOException {
        JsonObject config = JsonParser.parseString(read("config.json")).getAsJsonObject();
        Map<String, String> types = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> module : config.entrySet()) {
            JsonObject m = module.getValue().getAsJsonObject();
            for (String[] lists : new String[][]{{"MainMenuFeatures", "MainMenuFeatureTypes"}, {"Subfeatures", "SubfeatureTypes"}}) {
                if (m.has(lists[0]) && m.has(lists[1])) {
                    String[] names = m.get(lists[0]).getAsString().split(",");
                    String[] kinds = m.get(lists[1]).getAsString().split(",");
                    for (int i = 0; i < Math.min(names.length, kinds.length); i++) {
                        types.putIfAbsent(names[i], kinds[i]);
                    }
                }
            }
        }
        for (Map.Entry<String, String> module : types.entrySet()) {
            JsonObject m = config.has(module.getKey()) ? config.getAsJsonObject(module.getKey()) : new JsonObject();
            String[] keys = switch (module.getValue()) {
                case "Dashboard" -> new String[]{"BannerCategory", "BannerSortField", null};
                case "AskTheExpert", "AskTheExpertDashboard", "Agenda", "Lexicon" -> new String[]{"Category", "ListSortField", null};
                case "Branches", "Flyer" -> new String[]{"Category", "Sortierschluessel", null};
                case "Ads" -> new String[]{"Category", "SortField", "SortOrder"};
                case "GroupedTable_App", "GroupedTable_Web" -> new String[]{"Category", "ItemSortField", "ItemSortOrder"};
                case "FilteredList_Article", "Contacts", "Offers" -> new String[]{"Category", "ItemSortField", null};
                default -> null;
            };
            if (keys != null && m.has(keys[0]) && m.get(keys[0]).getAsString().equals(category) && m.has(keys[1])
                    && !m.get(keys[1]).getAsString().isEmpty()) {
                return new String[]{m.get(keys[1]).getAsString(), keys[2] != null && m.has(keys[2]) ? m.get(keys[2]).getAsString() : null};
            }
        }
        return null;
    }

    /** The current hash of each image query (its id= parameter names the file). */
    private JsonObject imageHashes(JsonObject request) throws IOException {
        JsonArray items = new JsonArray();
        for (JsonElement q : request.getAsJsonArray("Queries")) {
            String imageQuery = q.getAsJsonObject().get("Query").getAsString();
            Path image = data.resolve("images").resolve(parseQuery(imageQuery).getOrDefault("id", "") + ".png").normalize();
            if (image.startsWith(data.resolve("images")) && Files.isRegularFile(image)) {
                JsonObject item = new JsonObject();
                item.addProperty("Query", imageQuery);
                item.addProperty("Hash", hash(HexFormat.of().formatHex(Files.readAllBytes(image))));
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private String read(String name) throws IOException {
        return Files.readString(data.resolve(name));
    }

    static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.put(key, value);
        }
        return result;
    }

    private static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, code == 204 || body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Runs the stand-in until it is stopped. */
    public static void main(String[] args) throws Exception {
        startDefault();
        System.out.println("Backend stand-in on http://localhost:" + HTTP_PORT + "/ and https://configservice.example/");
        Thread.currentThread().join();
    }
}
