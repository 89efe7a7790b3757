// A stand-in for the maker's account server (QWHEEL/Model/user.php and upload.php), JDK only.
// Run: java stubs/server/com/velrezo/hrcht5125/stubs/AccountServer.java [port] [dataFile] [uploadDir]
// and start the app with -Dhrcht.server=http://127.0.0.1:<port>/
package com.velrezo.hrcht5125.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {
    private static final String FAILED = "{\"status\":\"1\"}";
    private final HttpServer server;
    private final File dataFile;
    private final File uploadDir;

    private AccountServer(int port, File dataFile, File uploadDir) throws IOException {
        this.dataFile = dataFile;
        this.uploadDir = uploadDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/QWHEEL/Model/user.php", ex -> respond(ex, user(ex)));
        server.createContext("/QWHEEL/Model/upload.php", ex -> respond(ex, upload(ex)));
        server.start();
    }

    /** Starts the server on 127.0.0.1:port with the accounts in dataFile, storing uploads in uploadDir. */
    public static AccountServer start(int port, File dataFile, File uploadDir) throws IOException {
        return new AccountServer(port, dataFile, uploadDir);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("hrcht.server.port", 18125);
        File data = new File(args.length > 1 ? args[1] : "stubs/server/accounts.properties");
        File uploads = new File(args.length > 2 ? args[2] : "target/uploads");
        start(port, data, uploads);
        System.out.println("Account server listening on http://127.0.0.1:" + port + "/ (accounts " + data
                + ", uploads " + uploads + ")");
    }

    private String user(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Properties accounts = load();
        String method = params.get("method");
        if ("login".equals(method)) {
            String email = params.get("email");
            String a = email != null && !email.isEmpty() ? find(accounts, "email", email) : find(accounts, "phone", params.get("phone"));
            if (a == null || !accounts.getProperty(a + "password").equals(params.get("password"))) {
                return FAILED;
            }
            return json("status", "0", "id", accounts.getProperty(a + "id"), "name", accounts.getProperty(a + "name"),
                    "email", accounts.getProperty(a + "email", ""), "phone", accounts.getProperty(a + "phone", ""),
                    "token", accounts.getProperty(a + "token"));
        }
        if ("resetPassword".equals(method)) {
            String a = find(accounts, "id", params.get("id"));
            String password = params.get("password");
            if (a == null || !accounts.getProperty(a + "password").equals(params.get("oldPassword"))
                    || password == null || password.isEmpty()) {
                return FAILED;
            }
            accounts.setProperty(a + "password", password);
            try (Writer w = new OutputStreamWriter(new FileOutputStream(dataFile), StandardCharsets.UTF_8)) {
                accounts.store(w, "Accounts of the stand-in account server; passwords are plain text.");
            }
            return json("status", "0");
        }
        return FAILED;
    }

    private String upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) {
            return FAILED;
        }
        // ISO-8859-1 maps each byte to one char, so the file part's bytes come back unchanged
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String token = null, fileName = null, content = null;
        for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String headers = part.substring(0, h);
            String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String file = attribute(headers, "filename");
            if (file != null) {
                fileName = file;
                content = value;
            } else if ("token".equals(attribute(headers, "name"))) {
                token = value;
            }
        }
        if (fileName == null || find(load(), "token", token) == null) {
            return FAILED;
        }
        String name = fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.matches("\\.*")) {
            name = "upload";
        }
        uploadDir.mkdirs();
        Files.write(new File(uploadDir, name).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        return json("status", "0", "path", name);
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private Properties load() throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    /** The prefix "account.N." of the account whose field equals value, or null. */
    private static String find(Properties accounts, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (int n = 1; accounts.getProperty("account." + n + ".id") != null; n++) {
            if (value.equals(accounts.getProperty("account." + n + "." + field))) return "account." + n + ".";
        }
        return null;
    }

    private static String json(String... keyValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            sb.append(i == 0 ? "\"" : ",\"").append(keyValues[i]).append("\":\"")
                    .append(keyValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }

    private static void respond(HttpExchange ex, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
