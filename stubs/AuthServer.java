// Stand-in for the SDK's server, which can't be had here: it serves the user secret URL and the
// auth URL the way AuthService expects them. JDK only. Run: java stubs/AuthServer.java PORT KEY:SECRET...
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AuthServer {
    /** The private half of the SDK's Tag.PUBLIC_KEY (PKCS#8, Base64). */
    private static final String PRIVATE_KEY = "MIIEvwIBADANBgkqhkiG9w0BAQEFAASCBKkwggSlAgEAAoIBAQDfiuZ8AoelyoxAfdgrok+x6PEc+tV50RGjvYmie99Y+35440trteln3bOpjde8xE3FwmBDM1GatXDcmYCc6P6U1bCZx1Mxacie42N4PY3fQrGTDCts7MbkSEG5KZNAUC4M2tqixZZZpjVPKmV2zBKbQeE7O0lrmCuZnOBFAhgoIX77QAb+Mif6QJGbRhXCZ5fP9DuOHvC+7C9weh4a8ttfZz60QQMJfJjXpkbTrcxbqOBscKLNuwdjk3ZTxpJJp/hlOpSIh9TjTYLqjRw6Bxzv/vL80tSnuVttRe95EbZW8lf0N901g6sXL0o12Y0o6uwq5LokvuQeVIDa9YeMc8inAgMBAAECggEAI+yKhbtSWU5no6WVq811yT2KIgIddGooz4uSJs6JYh9of7znTfP6AnsaeFEXLnrNlM5b8fC5WId4D7uLc6vt3bVJoCzsLbC2UPJx9czOk+Z/6wW1pNeYTu9dwIfx5g/8loxFPotKUjXns0U48RJymwjHTWGFtwjJWPJhCDYB89DBM0JokRF4vvNTXm2ih+90GxajAR2OXSnJM2qzppY35isuIgCq2F0B+OlMdugoQ8qG0LsqhP1PdxWon0YVtnfgb2SL64UxAYa2nWOIxXX2S+TJhQaa9v+S6v7oiGQmJJs3x2G8vrcvAu1vhEYsS8BHBN4sKwl6bMVi81lnhRD3wQKBgQD+RTNvaBn/V5yNe7QY/aSOfAExOZf6THPH4Ak2R5Ma0gJT+YcbjYXwZ6gTuw4rI/YAtFpvUJNg3edqj6kqSBzT0JBlt5a0oiO492FTEkcPZz56lcP8N8MacDTviuCx+SFAx4rZmQ+WLSntqeHtZD852wBfjDrcEn9OTke0AoWirwKBgQDhEDBHYuc1jmpmq1vn05bk5y6v6iWNqsLrqsrENYdDaT96HHgPhFQiUGloeBX5ywcbVmwSO7mT8S2oR5kOQGk8tf1tIytaO7muoGDRyMoroS2fWMMz47K7PP9puyFmKLKNPiPSsdhg5Q0tcnPd8nNuhETHREbW/Sfx4BdxYE4XiQKBgQCkWiSB+T78niuyA+iIUsKf2qWGpNyITAx2gGhT7nW2W1Jn5x0egR63Irkwb7MbzXXARNNDqkhoz2Y6qbtFejEv9FqxdLZz8W23rCb7ZBAMc8adw9pXV8/Dcg21XAYa45ZL4e7s8ZNylaTJWwqOwEJh6h3WpLSS9V3WRqDwSMUKPwKBgQDEDFYB2SWOgYAt7xcf2jCXNMp2coBD53vjzeLTB83L6uJgfGwZGCwxt9oaJoD+Ft0Z8y4ws9X0CSK8c6HfyDvjpqQbbYdWErCsbQfptf5mAwC6zZc8nBwU/g1/DIMLemgOoRKTdlgGD4BrFkfYDlp+6rj+23rZy6wABjRljn54AQKBgQDrrXC+WVZ0d0vQGYlTBJ7S98xp/YL+XKoq0nLRX4vuJ1A6fmyPBrjEqAOep4VEqWjkU71ADEZRAG/jhjlqpZJ7LE20VnRJpG4TtHg6+Paczygu5gygLX8A9dPvhoXobuDOsZa2odlbmTygGEyE+qSVAWC4p9HuZotWM02h/gUjng==";
    private static final int EXPIRE_SECOND = 7200;
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();
    /** app key to its secret, in the order given; an app's id is its place in this list, from 1. */
    private final Map<String, String> apps = new LinkedHashMap<>();
    /** user secret id to {app key, user secret}. */
    private final Map<String, String[]> userSecrets = new HashMap<>();
    private final List<String> issuedTokens = new ArrayList<>();
    private final HttpServer server;
    private int nextId = 1;

    public AuthServer(int port, String... pairs) throws IOException {
        for (String pair : pairs) {
            String[] keyAndSecret = pair.split(":", 2);
            apps.put(keyAndSecret[0], keyAndSecret[1]);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sdk/userSecret", exchange -> answer(exchange, () -> userSecret(form(exchange))));
        server.createContext("/sdk/auth", exchange -> answer(exchange, () -> auth(form(exchange))));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AuthServer authServer = new AuthServer(Integer.parseInt(args[0]), java.util.Arrays.copyOfRange(args, 1, args.length));
        System.out.println("AuthServer on http://localhost:" + authServer.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized List<String> issuedTokens() {
        return new ArrayList<>(issuedTokens);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String userSecret(Map<String, String> form) throws Exception {
        String id = form.getOrDefault("userSecretId", "");
        if (!id.isBlank() && !userSecrets.containsKey(id)) {
            return "{\"resCode\":\"4\"}";
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        String[] parts = new String(rsa.doFinal(Base64.getDecoder().decode(form.get("data"))), StandardCharsets.UTF_8).split("#", -1);
        if (parts.length != 3 || !parts[1].equals(apps.get(parts[0]))) {
            return "{\"resCode\":\"1\"}";
        }
        String secret = randomText(32);
        String newId = String.valueOf(nextId++);
        userSecrets.put(newId, new String[]{parts[0], secret});
        System.out.println("issued userSecretId " + newId + " to " + parts[0]);
        return "{\"resCode\":\"0\",\"userSecret\":\"" + aes(Cipher.ENCRYPT_MODE, parts[2], secret) + "\",\"userSecretId\":" + newId + "}";
    }

    private synchronized String auth(Map<String, String> form) throws Exception {
        String[] entry = userSecrets.get(form.getOrDefault("userSecretId", ""));
        if (entry == null) {
            return "{\"resCode\":\"4\"}";
        }
        String key = entry[1].substring(8, 24);
        if (!entry[0].equals(aes(Cipher.DECRYPT_MODE, key, form.get("data")))) {
            return "{\"resCode\":\"2\"}";
        }
        String token = randomText(32);
        issuedTokens.add(token);
        int appId = new ArrayList<>(apps.keySet()).indexOf(entry[0]) + 1;
        System.out.println("issued access token " + token + " to " + entry[0] + " (appId " + appId + ")");
        return "{\"resCode\":\"0\",\"access_token\":\"" + aes(Cipher.ENCRYPT_MODE, key, token) + "\",\"appId\":\"" + appId
                + "\",\"expireSecond\":" + EXPIRE_SECOND + "}";
    }

    /** AES/ECB/PKCS5Padding on the key's UTF-8 bytes; cipher text in Base64. */
    private static String aes(int mode, String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private String randomText(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return text.toString();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyAndValue = pair.split("=", 2);
            if (keyAndValue.length == 2) {
                form.put(keyAndValue[0], URLDecoder.decode(keyAndValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private interface Answer {
        String get() throws Exception;
    }

    /** A request that can't be read (no data, say) gets status 400 and no body. */
    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        byte[] bytes;
        try {
            bytes = answer.get().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("bad request to " + exchange.getRequestURI() + ": " + e);
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
