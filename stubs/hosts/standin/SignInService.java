// Stand-in for the sign-in service (an Azure AD B2C tenant) that the real MSAL 0.2.2 reaches at the
// authority of res/raw/auth_config*.json (ORIGIN + /tfp/<tenant>/<policy>/). It answers the two
// endpoints MSAL builds from a B2C authority: <authority>/oAuth2/v2.0/authorize (the sign-in page a
// browser shows; SignInBrowser posts its form and gets the redirect to msal<client id>://auth with a
// code) and <authority>/oAuth2/v2.0/token (authorization code with PKCE, refresh token). It keeps
// users, codes and refresh tokens in memory and issues signed JWT id tokens with the claims MSAL reads
// (oid, sub, tid, name, emails; client_info with uid and utid) and the app's `newUser` claim: true in
// the id token of a user's first sign-in, false afterwards. start() is the host's part: the start and
// the tests call it (Hosts.start) before the app signs in; it also forgets the users (reset), so a
// test's first sign-in of a user is that user's sign-up. For the password-reset policy
// (RESET_POLICY) the authorize page is the reset page: the user sets a new password there (the
// stand-in keeps no passwords: its sign-in page takes any) and is redirected with a code.
package standin;

import com.google.gson.Gson;
import com.microsoft.identity.common.internal.providers.microsoft.azureactivedirectory.AzureActiveDirectory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInService {
    /** Scheme, host and port of the authorities in res/raw/auth_config*.json. */
    public static final String HOST = "localhost";
    public static final int PORT = 8090;
    public static final String ORIGIN = "http://" + HOST + ":" + PORT;
    /** The tenant's id: the `tid` claim and client_info's utid. */
    public static final String TENANT_ID = "5f1c2a7e-0b6d-4e39-9c1a-2d7e8f4b6a10";
    /** The policy of the authority in res/raw/auth_config_password_reset*.json. */
    public static final String RESET_POLICY = "B2C_1_password_reset";
    /** The tenant's OpenID configuration: the tenant_discovery_endpoint of the instance discovery answer. */
    static final String DISCOVERY_PATH = "/" + TENANT_ID + "/v2.0/.well-known/openid-configuration";

    private static final Gson GSON = new Gson();
    private static final long TOKEN_LIFETIME_S = 3600;
    private static final long REFRESH_TOKEN_LIFETIME_S = 14 * 24 * 3600;
    private static SignInService running;
    /** How long start() waits for the port while another process holds it. */
    private static final long PORT_WAIT_MS = 5 * 60 * 1000;
    /** Names this JVM (a system property, so every sandbox's class loader sees the same value). */
    private static final String JVM;

    static {
        synchronized (System.getProperties()) {
            if (System.getProperty("standin.signin.jvm") == null) {
                System.setProperty("standin.signin.jvm", UUID.randomUUID().toString());
            }
            JVM = System.getProperty("standin.signin.jvm");
        }
    }

    /**
     * Forgets every user, code and refresh token (start() does it for each test): the next sign-in of
     * any user is that user's first (their sign-up, newUser true), and refresh tokens given out before
     * are no longer valid. Over HTTP, so it reaches the service whichever sandbox of the JVM started it.
     */
    public static void reset() throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ORIGIN + "/standin/reset").openConnection();
        c.setRequestMethod("POST");
        if (c.getResponseCode() != 200) {
            throw new IOException("sign-in stand-in did not reset: " + c.getResponseCode());
        }
    }

    /** Whether a sign-in service of this JVM (started by another sandbox) answers at ORIGIN. */
    private static boolean servedByThisJvm() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ORIGIN + "/standin/jvm").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return JVM.equals(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** What a code or a refresh token was issued for. */
    private static final class Grant {
        String user;
        String clientId;
        String redirectUri;
        String policy;
        String codeChallenge;
        long expiresAt;
    }

    private final HttpServer server;
    private final KeyPair signingKey;
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    /** Users that have signed in once; a user's first sign-in is their sign-up. */
    private final Set<String> users = ConcurrentHashMap.newKeySet();

    private SignInService() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        signingKey = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the service (once per JVM) and gives MSAL the answer of its instance discovery, which it
     * otherwise fetches from a fixed Microsoft host (AzureActiveDirectory.performCloudDiscovery, called
     * by Authority.getKnownAuthorityResult before every interactive request): that host is not reached
     * here. The B2C authority itself is known to MSAL from auth_config, so the answer names no cloud.
     */
    public static synchronized void start() {
        if (!java.nio.charset.Charset.isSupported("UTF_8")) {
            throw new IllegalStateException("MSAL needs the charset name UTF_8: the test class path must hold "
                    + "META-INF/services/java.nio.charset.spi.CharsetProvider naming standin.SignInCharsets");
        }
        try {
            if (!AzureActiveDirectory.isInitialized()) {
                Map<String, String> discovery = new HashMap<>();
                // MSAL takes the answer as complete only when it names a tenant_discovery_endpoint
                discovery.put("tenant_discovery_endpoint", ORIGIN + DISCOVERY_PATH);
                discovery.put("metadata", "[]");
                AzureActiveDirectory.initializeCloudMetadata(HOST, discovery);
            }
            // the port is fixed (the authority in auth_config): while another build's test JVM holds it,
            // wait for it; an earlier Robolectric sandbox of this JVM (another class loader) that serves
            // it serves this sandbox too, as everything goes over HTTP
            for (long end = System.currentTimeMillis() + PORT_WAIT_MS; running == null && !servedByThisJvm(); ) {
                try {
                    running = new SignInService();
                } catch (BindException e) {
                    if (System.currentTimeMillis() > end) {
                        throw new IllegalStateException("another process listens at " + ORIGIN + " (the sign-in "
                                + "service of another test run?): run the tests once it has ended", e);
                    }
                    Thread.sleep(1000);
                }
            }
            reset();
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("sign-in stand-in did not start", e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // MSAL appends "/oAuth2/v2.0/token" to the authority as one encoded path segment (%2F);
            // getPath() decodes it
            String path = exchange.getRequestURI().getPath();
            String[] segments = path.split("/");
            String endpoint = path.toLowerCase(Locale.ROOT);
            if ("/standin/jvm".equals(path)) {
                send(exchange, 200, "text/plain", JVM);
            } else if ("/standin/reset".equals(path)) {
                users.clear();
                codes.clear();
                refreshTokens.clear();
                send(exchange, 200, "text/plain", "");
            } else if (DISCOVERY_PATH.equals(path)) {
                send(exchange, 200, "application/json", GSON.toJson(Map.of("issuer", ORIGIN + "/" + TENANT_ID + "/v2.0/",
                        "response_types_supported", new String[]{"code"}, "subject_types_supported", new String[]{"pairwise"},
                        "id_token_signing_alg_values_supported", new String[]{"RS256"})));
            } else if (segments.length < 4 || !"tfp".equals(segments[1])) {
                send(exchange, 404, "text/plain", "no such authority: " + path);
            } else if (endpoint.endsWith("/oauth2/v2.0/authorize")) {
                authorize(exchange, segments[3]);
            } else if (endpoint.endsWith("/oauth2/v2.0/token") && "POST".equals(exchange.getRequestMethod())) {
                token(exchange, segments[3]);
            } else {
                send(exchange, 404, "text/plain", "not found: " + path);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * GET shows the sign-in page (for the password-reset policy, the reset page); POST (its form) signs the
     * user in and redirects to the app.
     */
    private void authorize(HttpExchange exchange, String policy) throws IOException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String redirectUri = query.get("redirect_uri");
        String state = query.get("state");
        if (query.get("client_id") == null || redirectUri == null || state == null
                || !"code".equals(query.get("response_type"))) {
            send(exchange, 400, "text/plain", "AADB2C90117: the authorization request is incomplete");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "text/html", "<html><body><form method=\"post\">"
                    + "<input name=\"email\" value=\"" + nullToEmpty(query.get("login_hint")) + "\"/>"
                    + (RESET_POLICY.equalsIgnoreCase(policy)
                    ? "<input name=\"newPassword\" type=\"password\"/>"
                    + "<button name=\"action\" value=\"resetPassword\">Continue</button>"
                    : "<input name=\"password\" type=\"password\"/>"
                    + "<button name=\"action\" value=\"signIn\">Sign in</button>"
                    + "<button name=\"action\" value=\"forgotPassword\">Forgot your password?</button>")
                    + "</form></body></html>");
            return;
        }
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String location;
        if ("forgotPassword".equals(form.get("action"))) {
            // what B2C answers when the user follows the sign-in page's "forgot password" link
            location = redirectUri + "?error=access_denied&error_description="
                    + encode("AADB2C90118: The user has forgotten their password.") + "&state=" + encode(state);
        } else if (form.get("email") == null || form.get("email").isEmpty()) {
            send(exchange, 400, "text/plain", "enter your email address");
            return;
        } else if (RESET_POLICY.equalsIgnoreCase(policy) && nullToEmpty(form.get("newPassword")).isEmpty()) {
            send(exchange, 400, "text/plain", "enter a new password");
            return;
        } else {
            Grant grant = new Grant();
            grant.user = form.get("email").toLowerCase(Locale.ROOT);
            grant.clientId = query.get("client_id");
            grant.redirectUri = redirectUri;
            grant.policy = policy;
            grant.codeChallenge = query.get("code_challenge");
            grant.expiresAt = now() + 600;
            String code = randomToken();
            codes.put(code, grant);
            location = redirectUri + "?code=" + encode(code) + "&state=" + encode(state);
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange exchange, String policy) throws IOException, GeneralSecurityException {
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String grantType = form.get("grant_type");
        Grant grant;
        boolean firstSignIn = false;
        if ("authorization_code".equals(grantType)) {
            grant = codes.remove(nullToEmpty(form.get("code")));
            if (grant == null || grant.expiresAt < now() || !grant.redirectUri.equals(form.get("redirect_uri"))
                    || !verifies(form.get("code_verifier"), grant.codeChallenge)) {
                tokenError(exchange, "invalid_grant", "AADB2C90080: The provided grant has expired or is invalid.");
                return;
            }
            firstSignIn = users.add(grant.user);
        } else if ("refresh_token".equals(grantType)) {
            grant = refreshTokens.get(nullToEmpty(form.get("refresh_token")));
            if (grant == null || grant.expiresAt < now()) {
                tokenError(exchange, "invalid_grant", "AADB2C90080: The provided grant has expired. Please re-authenticate and try again.");
                return;
            }
        } else {
            tokenError(exchange, "unsupported_grant_type", "AADB2C90086: The supplied grant_type is not supported.");
            return;
        }
        if (!grant.clientId.equals(form.get("client_id")) || !grant.policy.equalsIgnoreCase(policy)) {
            tokenError(exchange, "invalid_grant", "AADB2C90088: The provided grant has not been issued for this endpoint.");
            return;
        }
        Grant refresh = new Grant();
        refresh.user = grant.user;
        refresh.clientId = grant.clientId;
        refresh.redirectUri = grant.redirectUri;
        refresh.policy = grant.policy;
        refresh.expiresAt = now() + REFRESH_TOKEN_LIFETIME_S;
        String refreshToken = randomToken();
        refreshTokens.put(refreshToken, refresh);

        String scope = nullToEmpty(form.get("scope"));
        String objectId = objectId(grant.user);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("access_token", accessToken(grant, scope));
        response.put("id_token", idToken(grant, firstSignIn));
        response.put("token_type", "Bearer");
        response.put("not_before", now());
        response.put("expires_in", TOKEN_LIFETIME_S);
        response.put("ext_expires_in", TOKEN_LIFETIME_S);
        response.put("expires_on", now() + TOKEN_LIFETIME_S);
        response.put("scope", scope);
        response.put("refresh_token", refreshToken);
        response.put("refresh_token_expires_in", REFRESH_TOKEN_LIFETIME_S);
        // B2C's client_info: uid is the object id and the policy, utid the tenant
        response.put("client_info", base64Url(GSON.toJson(Map.of(
                "uid", objectId + "-" + grant.policy.toLowerCase(Locale.ROOT),
                "utid", TENANT_ID)).getBytes(StandardCharsets.UTF_8)));
        send(exchange, 200, "application/json", GSON.toJson(response));
    }

    private String idToken(Grant grant, boolean firstSignIn) throws GeneralSecurityException {
        Map<String, Object> claims = baseClaims(grant, grant.clientId);
        claims.put("auth_time", now());
        claims.put("oid", objectId(grant.user));
        claims.put("name", grant.user.indexOf('@') > 0 ? grant.user.substring(0, grant.user.indexOf('@')) : grant.user);
        claims.put("emails", new String[]{grant.user});
        claims.put("newUser", firstSignIn);
        return jwt(claims);
    }

    private String accessToken(Grant grant, String scope) throws GeneralSecurityException {
        Map<String, Object> claims = baseClaims(grant, grant.clientId);
        claims.put("scp", scope);
        claims.put("azp", grant.clientId);
        return jwt(claims);
    }

    private static Map<String, Object> baseClaims(Grant grant, String audience) {
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", ORIGIN + "/" + TENANT_ID + "/v2.0/");
        claims.put("exp", now() + TOKEN_LIFETIME_S);
        claims.put("nbf", now());
        claims.put("iat", now());
        claims.put("ver", "1.0");
        claims.put("aud", audience);
        claims.put("sub", objectId(grant.user));
        claims.put("tid", TENANT_ID);
        claims.put("tfp", grant.policy);
        return claims;
    }

    /** An RS256 JWT signed with the service's key. */
    private String jwt(Map<String, Object> claims) throws GeneralSecurityException {
        String header = base64Url("{\"typ\":\"JWT\",\"alg\":\"RS256\",\"kid\":\"standin\"}".getBytes(StandardCharsets.UTF_8));
        String body = base64Url(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signingKey.getPrivate());
        signature.update((header + "." + body).getBytes(StandardCharsets.US_ASCII));
        return header + "." + body + "." + base64Url(signature.sign());
    }

    /** PKCE: the code verifier's S256 hash must be the challenge sent to the authorize endpoint. */
    private static boolean verifies(String verifier, String challenge) throws GeneralSecurityException {
        if (challenge == null) {
            return true;
        }
        if (verifier == null) {
            return false;
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return base64Url(hash).equals(challenge);
    }

    private static void tokenError(HttpExchange exchange, String error, String description) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("error_description", description);
        send(exchange, 400, "application/json", GSON.toJson(body));
    }

    /** The user's object id: the same for the same email address in every run. */
    static String objectId(String user) {
        return UUID.nameUUIDFromBytes(("standin-user:" + user).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String randomToken() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
