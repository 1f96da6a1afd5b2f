/*
 * Stands in for the cloud storage service's API server that the REST SDK (com.lanvilor.sdk) calls:
 * the API and upload hosts over TLS on 127.0.0.1:443 and the IP ping page over plain http on
 * 127.0.0.1:80. The app keeps naming its own hosts (built from Options.getBaseDomain()); start()
 * maps those names to this machine in the file named by -Djdk.net.hosts.file, makes a keystore for
 * them with the JDK's keytool and trusts it through javax.net.ssl.trustStore. The data lives in
 * CloudStore.
 */
package apiserver;

import com.lanvilor.sdk.client.Options;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ApiServer {
    private static final char[] PASSWORD = "apiserver".toCharArray();
    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    private static final CloudStore STORE = new CloudStore();
    private static final Set<String> HOSTS = new LinkedHashSet<String>();
    private static HttpServer plain;
    private static HttpsServer tls;

    private ApiServer() {
    }

    /** Starts both listeners once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (tls != null) {
            return;
        }
        String api = "api." + Options.getBaseDomain();
        String upload = "upload." + Options.getBaseDomain();
        try {
            mapHost(api, upload);
            File dir = new File(System.getProperty("jdk.net.hosts.file")).getAbsoluteFile().getParentFile();
            SSLContext ssl = makeSslContext(dir, api, upload);
            InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            tls = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
            tls.createContext("/", ApiServer::serve);
            plain = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            plain.createContext("/", ApiServer::serve);
            for (HttpServer server : new HttpServer[]{tls, plain}) {
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "apiserver");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
        } catch (Exception e) {
            if (tls != null) {
                tls.stop(0);
            }
            tls = null;
            throw new IllegalStateException("API server stand-in did not start", e);
        }
    }

    /** The plain http listener on :80, for other stand-ins to add their pages to. */
    public static HttpServer plainServer() {
        return plain;
    }

    /** Maps names to 127.0.0.1 in the hosts file the JVM was started with. */
    public static synchronized void mapHost(String... names) throws IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) {
            throw new IllegalStateException("run the JVM with -Djdk.net.hosts.file=<file>");
        }
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            HOSTS.add(name);
        }
        for (String name : HOSTS) {
            text.append("127.0.0.1 ").append(name).append('\n');
        }
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        Files.write(Paths.get(file), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Called by the sign-in stand-ins: returns a token that service hands to the app and that
     * signs in (or creates) the account with this email when sent as sauth_token.
     */
    public static String issueSocialToken(String service, String email) {
        return STORE.issueSocialToken(service, email);
    }

    private static SSLContext makeSslContext(File dir, String... names) throws Exception {
        File keyFile = new File(dir, "apiserver.p12");
        File trustFile = new File(dir, "apiserver-trust.p12");
        keyFile.delete();
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
        for (String name : names) {
            san.append(",dns:").append(name);
        }
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + names[0], "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keyFile.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, PASSWORD);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, PASSWORD);
        trust.setCertificateEntry("server", keys.getCertificate("server"));
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // In case TLS was used before the trust store property was set.
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return ssl;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        CloudStore.Reply reply;
        try {
            Headers headers = exchange.getRequestHeaders();
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = headers.getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String authorization = headers.getFirst("Authorization");
            Matcher token = OAUTH_TOKEN.matcher(authorization == null ? "" : authorization);
            String host = headers.getFirst("Host");
            reply = STORE.handle(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), params, body,
                    token.find() ? URLDecoder.decode(token.group(1), "UTF-8") : null,
                    headers.getFirst("Content-Range"), type,
                    host != null ? host : "api." + Options.getBaseDomain());
        } catch (RuntimeException e) {
            reply = CloudStore.Reply.error(500, "500", String.valueOf(e));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
