/*
 * Stand-in for the app's proxy API server: metaProxy, listProxy and detailProxy under
 * /proxyserver/api/, answered from proxy-data.properties. JDK only, bound to 127.0.0.1.
 *
 *   java stubs/server/proxy/ProxyServer.java [port]     (default 8080; -DminVersion=2 and the
 *                                                         like replace a data value)
 *
 * The tests start it in-process on a free port with start(0, overrides).
 */
package proxy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ProxyServer {
    public static final String DATA_FILE = "stubs/server/proxy/proxy-data.properties";

    private final Properties data;
    private final HttpServer server;

    private ProxyServer(Properties data, HttpServer server) {
        this.data = data;
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ProxyServer proxy = start(port, System.getProperties());
        System.out.println("Proxy API stand-in on http://127.0.0.1:" + proxy.getPort());
    }

    /**
     * Starts on 127.0.0.1 (port 0: a free one), the data file's values replaced by the overrides
     * of the same keys.
     */
    public static ProxyServer start(int port, Properties overrides) throws IOException {
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("proxy.data", DATA_FILE))) {
            data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        for (String key : data.stringPropertyNames()) {
            if (overrides.getProperty(key) != null)
                data.setProperty(key, overrides.getProperty(key));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ProxyServer proxy = new ProxyServer(data, server);
        server.createContext("/proxyserver/api/metaProxy", exchange -> proxy.answer(exchange, proxy.meta(query(exchange))));
        server.createContext("/proxyserver/api/listProxy", exchange -> proxy.answer(exchange, proxy.list()));
        server.createContext("/proxyserver/api/detailProxy", exchange -> proxy.answer(exchange, proxy.detail(form(exchange))));
        server.start();
        return proxy;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The app's config: error 1 for another package, error 2 below the lowest version
    String meta(Map<String, String> params) {
        if (!data.getProperty("packageName").equals(params.get("packageName")))
            return "{\"error\":1,\"message\":" + quote("This app is not served.") + "}";
        if (parseInt(params.get("appversion")) < parseInt(data.getProperty("minVersion")))
            return "{\"error\":2,\"message\":" + quote("A new version is out: update to go on.")
                    + ",\"urlUpdate\":" + quote(data.getProperty("urlUpdate")) + "}";
        return "{\"error\":0,\"message\":\"\",\"data\":[{\"name\":\"config\",\"data\":[{\"key\":\"ads_sdk\",\"value\":"
                + quote(data.getProperty("ads_sdk")) + "}]}]}";
    }

    String list() {
        StringBuilder servers = new StringBuilder();
        for (String code : data.getProperty("countries").split(",")) {
            if (code.isBlank()) continue;
            if (servers.length() > 0) servers.append(',');
            servers.append(location(code.trim())).append('}');
        }
        return "{\"error\":0,\"data\":[{\"data\":[" + servers + "]}]}";
    }

    // The form's data is the request's params encrypted; the answer carries the country's config
    // encrypted the same way
    String detail(Map<String, String> form) {
        String country;
        try {
            country = parse(crypt(Cipher.DECRYPT_MODE, form.get("data"))).get("country");
        } catch (GeneralSecurityException | RuntimeException e) {
            return "{\"error\":1,\"message\":" + quote("The request could not be read.") + "}";
        }
        String config = country == null ? null : data.getProperty("country." + country + ".config");
        if (config == null)
            return "{\"error\":1,\"message\":" + quote("No server in " + country + ".") + "}";
        try {
            return "{\"error\":0,\"data\":[{\"data\":[" + location(country)
                    + ",\"openVpnConfigDataBase64\":" + quote(crypt(Cipher.ENCRYPT_MODE, config)) + "}]}]}";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // A location's JSON, left open for more fields
    private String location(String code) {
        return "{\"countryShort\":" + quote(code) + ",\"countryLong\":"
                + quote(data.getProperty("country." + code + ".name"));
    }

    // AES/CBC with a zero IV, the key cut or padded with '0' to 16 characters, the cipher text
    // in lowercase hex: as the app's AesCrypto
    private String crypt(int mode, String text) throws GeneralSecurityException {
        String key = (data.getProperty("aesKey") + "0000000000000000").substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        if (mode == Cipher.ENCRYPT_MODE) {
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    private void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return parse(query == null ? "" : query);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    // "k=v&k=v", URL-decoded; empty pairs are skipped
    private static Map<String, String> parse(String pairs) {
        Map<String, String> params = new HashMap<>();
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
