// Stand-in for the OpenID Connect identity provider (a sign-in service, not to be had here). The backend
// stand-in serves it over HTTPS under https://login.example/oidc (login.example is mapped to this machine by
// stubs/backend/hosts). Clients and users with their claims are in data/oidc/users.json.
//   GET  /oidc/.well-known/openid-configuration   discovery
//   GET  /oidc/authorize      the sign-in form; POST /oidc/authorize with user and password redirects to
//                             the client's redirect URI with a code
//   POST /oidc/token          authorization_code (PKCE S256, client secret when the client has one) and
//                             refresh_token grants; ID tokens are RS256-signed with this stand-in's own key
//   GET  /oidc/jwks           that key;  GET /oidc/userinfo  the user's claims (Bearer or access_token)
//   GET|POST /oidc/logout     ends the session of the bearer's access token
// Codes, tokens and sessions are kept in memory.
package backend.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IdentityProviderStandIn {
    public static final String ISSUER = "https://login.example/oidc";
    /** Lifetime of access and ID tokens. */
    private static final long TOKEN_SECONDS = 3600;

    private final Path users;
    private final KeyPair key;
    private final String keyId = "standin-" + UUID.randomUUID().toString().substring(0, 8);
    /** Code -> the authorization it stands for: user, client, redirect URI, nonce, PKCE challenge. */
    private final Map<String, JsonObject> codes = new ConcurrentHashMap<>();
    /** Access or refresh token -> its user and client. */
    private final Map<String, JsonObject> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> refreshTokens = new ConcurrentHashMap<>();

    IdentityProviderStandIn(Path data) throws Exception {
        users = data.resolve("oidc/users.json");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        key = generator.generateKeyPair();
    }

    void handle(HttpExchange exchange, String body) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = BackendStandIn.parseQuery(uri.getRawQuery());
        Map<String, String> form = BackendStandIn.parseQuery(body);
        switch (uri.getPath()) {
            case "/oidc/.well-known/openid-configuration": {
                JsonObject doc = new JsonObject();
                doc.addProperty("issuer", ISSUER);
                doc.addProperty("authorization_endpoint", ISSUER + "/authorize");
                doc.addProperty("token_endpoint", ISSUER + "/token");
                doc.addProperty("userinfo_endpoint", ISSUER + "/userinfo");
                doc.addProperty("jwks_uri", ISSUER + "/jwks");
                doc.addProperty("end_session_endpoint", ISSUER + "/logout");
                doc.add("response_types_supported", array("code"));
                doc.add("subject_types_supported", array("public"));
                doc.add("id_token_signing_alg_values_supported", array("RS256"));
                sendJson(exchange, 200, doc);
                return;
            }
            case "/oidc/authorize":
                authorize(exchange, "POST".equals(exchange.getRequestMethod()) ? form : query);
                return;
            case "/oidc/token":
                token(exchange, form);
                return;
            case "/oidc/jwks": {
                RSAPublicKey publicKey = (RSAPublicKey) key.getPublic();
                JsonObject jwk = new JsonObject();
                jwk.addProperty("kid", keyId);
                jwk.addProperty("alg", "RS256");
                jwk.addProperty("kty", "RSA");
                jwk.addProperty("use", "sig");
                jwk.addProperty("n", base64(unsigned(publicKey.getModulus())));
                jwk.addProperty("e", base64(unsigned(publicKey.getPublicExponent())));
                JsonObject keys = new JsonObject();
                JsonArray list = new JsonArray();
                list.add(jwk);
                keys.add("keys", list);
                sendJson(exchange, 200, keys);
                return;
            }
            case "/oidc/userinfo": {
                // Access tokens are looked up without checking their age, so here they stay valid
                // until logout even after expires_in has passed, unlike a real provider, which
                // rejects expired tokens.
                JsonObject session = accessTokens.get(bearer(exchange, query));
                if (session == null) {
                    sendJson(exchange, 401, error("invalid_token"));
                    return;
                }
                JsonObject claims = user(session.get("user").getAsString()).getAsJsonObject("claims").deepCopy();
                claims.addProperty("sub", session.get("user").getAsString());
                sendJson(exchange, 200, claims);
                return;
            }
            case "/oidc/logout": {
                // Logout here needs the bearer's access token and answers 204 with no redirect,
                // unlike RP-initiated logout in OpenID Connect, which takes id_token_hint and
                // post_logout_redirect_uri and sends the browser back.
                JsonObject session = accessTokens.get(bearer(exchange, query));
                if (session == null) {
                    sendJson(exchange, 401, error("invalid_token"));
                    return;
                }
                String sessionId = session.get("session").getAsString();
                accessTokens.values().removeIf(s -> s.get("session").getAsString().equals(sessionId));
                refreshTokens.values().removeIf(s -> s.get("session").getAsString().equals(sessionId));
                BackendStandIn.send(exchange, 204, "text/plain", new byte[0]);
                return;
            }
            default:
                sendJson(exchange, 404, error("not_found"));
        }
    }

    private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
        // No scope is read here, so a request without openid in its scope still leads to an ID
        // token from the token endpoint, unlike OpenID Connect, where the scope must contain
        // openid.
        JsonObject client = client(params.get("client_id"));
        String redirectUri = params.get("redirect_uri");
        if (client == null || !contains(client.getAsJsonArray("redirect_uris"), redirectUri)
                || !"code".equals(params.get("response_type"))) {
            sendJson(exchange, 400, error("invalid_request"));
            return;
        }
        JsonObject user = params.containsKey("username") ? user(params.get("username")) : null;
        if (user == null || !user.get("password").getAsString().equals(params.get("password"))) {
            StringBuilder page = new StringBuilder("<html><body><form method=\"post\" action=\"" + ISSUER + "/authorize\">");
            if (params.containsKey("username")) {
                page.append("<p>Anmeldung fehlgeschlagen</p>");
            }
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!param.getKey().equals("username") && !param.getKey().equals("password")) {
                    page.append("<input type=\"hidden\" name=\"").append(param.getKey()).append("\" value=\"")
                            .append(param.getValue().replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
                }
            }
            page.append("<input name=\"username\"><input name=\"password\" type=\"password\"><button>Anmelden</button></form></body></html>");
            BackendStandIn.send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = UUID.randomUUID().toString();
        JsonObject grant = new JsonObject();
        grant.addProperty("user", params.get("username"));
        grant.addProperty("client", params.get("client_id"));
        grant.addProperty("redirect_uri", redirectUri);
        for (String name : new String[]{"nonce", "code_challenge", "code_challenge_method"}) {
            if (params.containsKey(name)) {
                grant.addProperty(name, params.get(name));
            }
        }
        codes.put(code, grant);
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
                + (params.containsKey("state") ? "&state=" + java.net.URLEncoder.encode(params.get("state"), StandardCharsets.UTF_8) : "");
        exchange.getResponseHeaders().set("Location", location);
        BackendStandIn.send(exchange, 302, "text/plain", new byte[0]);
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonObject client = client(form.get("client_id"));
        // The client secret is read only from the form body, unlike OpenID Connect, where the
        // default client authentication is client_secret_basic, sent in the Authorization header.
        if (client == null || (client.has("client_secret") && !client.get("client_secret").getAsString().equals(form.get("client_secret")))) {
            sendJson(exchange, 401, error("invalid_client"));
            return;
        }
        JsonObject grant;
        String sessionId;
        if ("authorization_code".equals(form.get("grant_type"))) {
            // A code is single-use because it is removed here, but it has no time limit, unlike
            // OAuth 2.0, where a code should expire soon after it is issued.
            grant = codes.remove(String.valueOf(form.get("code")));
            if (grant == null || !grant.get("client").getAsString().equals(form.get("client_id"))
                    || !grant.get("redirect_uri").getAsString().equals(form.get("redirect_uri"))
                    || !pkceMatches(grant, form.get("code_verifier"))) {
                sendJson(exchange, 400, error("invalid_grant"));
                return;
            }
            sessionId = UUID.randomUUID().toString();
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            JsonObject session = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (session == null || !session.get("client").getAsString().equals(form.get("client_id"))) {
                sendJson(exchange, 400, error("invalid_grant"));
                return;
            }
            grant = new JsonObject();
            grant.addProperty("user", session.get("user").getAsString());
            grant.addProperty("client", session.get("client").getAsString());
            sessionId = session.get("session").getAsString();
        } else {
            sendJson(exchange, 400, error("unsupported_grant_type"));
            return;
        }
        String user = grant.get("user").getAsString();
        JsonObject session = new JsonObject();
        session.addProperty("user", user);
        session.addProperty("client", grant.get("client").getAsString());
        session.addProperty("session", sessionId);
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, session);
        refreshTokens.put(refreshToken, session);

        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = user(user).getAsJsonObject("claims").deepCopy();
        claims.addProperty("iss", ISSUER);
        claims.addProperty("sub", user);
        claims.addProperty("aud", grant.get("client").getAsString());
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + TOKEN_SECONDS);
        if (grant.has("nonce")) {
            claims.addProperty("nonce", grant.get("nonce").getAsString());
        }
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", accessToken);
        tokens.addProperty("token_type", "Bearer");
        tokens.addProperty("expires_in", TOKEN_SECONDS);
        tokens.addProperty("refresh_token", refreshToken);
        tokens.addProperty("id_token", sign(claims));
        sendJson(exchange, 200, tokens);
    }

    private static boolean pkceMatches(JsonObject grant, String verifier) {
        if (!grant.has("code_challenge")) {
            return true;
        }
        if (verifier == null) {
            return false;
        }
        String challenge = verifier;
        if ("S256".equals(grant.has("code_challenge_method") ? grant.get("code_challenge_method").getAsString() : "plain")) {
            try {
                challenge = base64(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return challenge.equals(grant.get("code_challenge").getAsString());
    }

    /** A compact JWS (RS256) of the claims, signed with this stand-in's key. */
    private String sign(JsonObject claims) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "RS256");
        header.addProperty("typ", "JWT");
        header.addProperty("kid", keyId);
        String input = base64(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key.getPrivate());
            signature.update(input.getBytes(StandardCharsets.US_ASCII));
            return input + "." + base64(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key id of the signing key, which the JWKS names. */
    public String getKeyId() {
        return keyId;
    }

    private static String bearer(HttpExchange exchange, Map<String, String> query) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Bearer ")) {
            return header.substring(7);
        }
        return String.valueOf(query.get("access_token"));
    }

    private JsonObject data() throws IOException {
        return JsonParser.parseString(Files.readString(users)).getAsJsonObject();
    }

    private JsonObject client(String clientId) throws IOException {
        for (JsonElement client : data().getAsJsonArray("clients")) {
            if (client.getAsJsonObject().get("client_id").getAsString().equals(clientId)) {
                return client.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject user(String name) throws IOException {
        for (JsonElement user : data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals(name)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement element : values) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray array(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        return error;
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        BackendStandIn.send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
