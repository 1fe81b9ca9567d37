/*
 * Stand-in for the remote servers the app's code calls (registration, feedback, the redirect page,
 * Google's web geocoding, and the voice-over and video hosts), for tests and local runs only. The
 * app keeps its URLs: this is an HTTP proxy on 127.0.0.1 that the JVM's proxy settings point at.
 * It answers absolute-form requests for http:// URLs and CONNECT tunnels for https:// URLs, ending
 * TLS itself with a certificate made by the JDK's keytool at start-up, which start() makes the JVM
 * trust. The voice-over and video hosts answer every media file with an empty body, which the stand-in
 * player opens and plays for no time. Every request is recorded so tests can read what the app
 * sent.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {

    /** One request as the server received it; params are the decoded query parameters. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String host, String path, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }

    private static final String REGISTRATION_HOST = "www.registration.example";
    private static final String FEEDBACK_HOST = "www.feedback-host.example";
    private static final String REDIRECT_HOST = "redirects.example";
    private static final String GEOCODE_HOST = "maps.google.com";
    /** Hosts of the streamed voice-overs and videos: every file is answered with an empty body. */
    private static final String VOICEOVER_HOST = "voiceovers.example";
    private static final String VIDEO_HOST = "videos.example";
    /** Hosts reached over https, named in the certificate. */
    private static final List<String> TLS_HOSTS = Arrays.asList(REGISTRATION_HOST, FEEDBACK_HOST);
    /** Fields RegistrationUtils always fills; a registration without one of them is refused. */
    private static final List<String> REGISTRATION_REQUIRED =
            Arrays.asList("UserGUID", "ProductName", "ProductCode", "ProductVersion", "OS");
    private static final String REDIRECT_TARGET = "https://www.training-board.example/courses-and-qualifications/"
            + "hse-test-and-cards/about-hse-test/changes-to-hse-test/";
    /** Postcode (upper case, no spaces) to latitude, longitude, town and nation. */
    private static final Map<String, Object[]> POSTCODES = new HashMap<>();

    static {
        POSTCODES.put("SW1A1AA", new Object[]{51.501009, -0.141588, "London", "England"});
        POSTCODES.put("M12PB", new Object[]{53.477400, -2.230900, "Manchester", "England"});
        POSTCODES.put("EH11YZ", new Object[]{55.952100, -3.189000, "Edinburgh", "Scotland"});
        POSTCODES.put("CF101EP", new Object[]{51.476100, -3.179100, "Cardiff", "Wales"});
        POSTCODES.put("B24QA", new Object[]{52.477800, -1.898900, "Birmingham", "England"});
        POSTCODES.put("LS14DY", new Object[]{53.795000, -1.547600, "Leeds", "England"});
        POSTCODES.put("NW12DB", new Object[]{51.529900, -0.127700, "London", "England"});
        POSTCODES.put("G23PE", new Object[]{55.860500, -4.258000, "Glasgow", "Scotland"});
    }

    private static final int TIMEOUT_MS = 10_000;
    private static final int MAX_LINE = 16_384;
    private static final int MAX_HEADERS = 100;
    private static final String PASSWORD = "standin";
    private static final String[] PROPERTIES = {"http.proxyHost", "http.proxyPort", "https.proxyHost",
            "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};

    private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static File keyStoreFile;
    private static SSLContext serverContext;
    private static ServerSocket serverSocket;
    private static ThreadPoolExecutor workers;

    private StandInServer() {
    }

    /**
     * Starts the server (if not already running), points the JVM's proxy settings at it and makes
     * the JVM trust its certificate. Returns the port.
     */
    public static synchronized int start() throws Exception {
        if (serverSocket != null) {
            return serverSocket.getLocalPort();
        }
        if (keyStoreFile == null) {
            keyStoreFile = createKeyStore();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        // Builds each context's engine once now, so the JDK's TLS classes finish their set-up with
        // the security providers of this moment even if another provider is put first later.
        serverContext.createSSLEngine();
        clientContext.createSSLEngine();

        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ThreadPoolExecutor pool = new ThreadPoolExecutor(0, 16, 30, TimeUnit.SECONDS, new SynchronousQueue<>(),
                runnable -> {
                    Thread thread = new Thread(runnable, "stand-in-server");
                    thread.setDaemon(true);
                    return thread;
                });
        serverSocket = socket;
        workers = pool;
        Thread acceptor = new Thread(() -> acceptLoop(socket, pool), "stand-in-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();

        String port = Integer.toString(socket.getLocalPort());
        String host = socket.getInetAddress().getHostAddress();
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        return socket.getLocalPort();
    }

    /** Stops the server and clears the proxy and trust-store properties that start() set. */
    public static synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        workers.shutdownNow();
        serverSocket = null;
        workers = null;
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
    }

    /** The port while running, else -1. */
    public static synchronized int port() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    /** Every request received since start or the last clear(), oldest first. */
    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** The requests whose path ends with pathSuffix, e.g. "register.aspx". */
    public static List<Request> requests(String pathSuffix) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests()) {
            if (request.path.endsWith(pathSuffix)) {
                found.add(request);
            }
        }
        return found;
    }

    public static void clear() {
        REQUESTS.clear();
    }

    /** For manual runs: starts the server and prints its port. */
    public static void main(String[] args) throws Exception {
        int port = start();
        System.out.println("Stand-in server on 127.0.0.1:" + port + " (key store " + keyStoreFile + ")");
        Thread.currentThread().join();
    }

    private static File createKeyStore() throws Exception {
        File dir = Files.createTempDirectory("standin").toFile();
        File file = new File(dir, "standin.p12");
        File log = new File(dir, "keytool.log");
        dir.deleteOnExit();
        file.deleteOnExit();
        log.deleteOnExit();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : TLS_HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=" + TLS_HOSTS.get(0), "-ext", san.toString(),
                "-startdate", "-1d", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", file.getAbsolutePath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).redirectOutput(log).start();
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            process.destroyForcibly();
            throw new IOException("keytool failed: " + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        }
        // Add the certificate as a trusted entry too, so the file also serves as the trust store.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        keyStore.setCertificateEntry("standin-trusted", keyStore.getCertificate("standin"));
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, PASSWORD.toCharArray());
        }
        return file;
    }

    private static void acceptLoop(ServerSocket server, ThreadPoolExecutor pool) {
        while (!server.isClosed()) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            try {
                pool.execute(() -> serve(socket));
            } catch (RuntimeException busy) {
                closeQuietly(socket);
            }
        }
    }

    private static void serve(Socket socket) {
        try {
            socket.setSoTimeout(TIMEOUT_MS);
            InputStream in = socket.getInputStream();
            String[] requestLine = readRequestLine(in);
            Map<String, String> headers = readHeaders(in);
            if ("CONNECT".equals(requestLine[0])) {
                int colon = requestLine[1].lastIndexOf(':');
                String host = colon < 0 ? requestLine[1] : requestLine[1].substring(0, colon);
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) serverContext.getSocketFactory()
                        .createSocket(socket, host, socket.getPort(), true);
                tls.setUseClientMode(false);
                tls.setSoTimeout(TIMEOUT_MS);
                tls.startHandshake();
                InputStream tlsIn = tls.getInputStream();
                String[] innerLine = readRequestLine(tlsIn);
                Map<String, String> innerHeaders = readHeaders(tlsIn);
                answer(innerLine, innerHeaders, host, tlsIn, tls.getOutputStream());
                tls.close();
            } else {
                answer(requestLine, headers, null, in, socket.getOutputStream());
            }
        } catch (Exception | Error e) {
            // a broken or timed-out connection, or a failed handshake, ends here; the client sees it closed
        } finally {
            closeQuietly(socket);
        }
    }

    private static void answer(String[] requestLine, Map<String, String> headers, String tunnelHost,
                               InputStream in, OutputStream out) throws IOException {
        String target = requestLine[1];
        String host = tunnelHost;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int hostStart = target.indexOf("://") + 3;
            int pathStart = target.indexOf('/', hostStart);
            host = target.substring(hostStart, pathStart < 0 ? target.length() : pathStart);
            target = pathStart < 0 ? "/" : target.substring(pathStart);
        } else if (host == null) {
            host = headers.getOrDefault("host", "");
        }
        int portStart = host.lastIndexOf(':');
        if (portStart >= 0) {
            host = host.substring(0, portStart);
        }
        host = host.toLowerCase(Locale.ROOT);
        int queryStart = target.indexOf('?');
        String path = queryStart < 0 ? target : target.substring(0, queryStart);
        Map<String, String> params = parseQuery(queryStart < 0 ? "" : target.substring(queryStart + 1));
        // Unlike a real server, the stub reads no request body: it skips up to 1,000,000 bytes of
        // it. A Request therefore holds only the query-string fields, and form fields sent in a
        // POST body are never recorded or checked.
        skipBody(headers, in);
        REQUESTS.add(new Request(requestLine[0], host, path, params));

        int status = 200;
        String type = "text/plain; charset=utf-8";
        String body;
        if (host.equals(REGISTRATION_HOST) && path.equals("/app/Registration/register.aspx")) {
            body = registrationAnswer(params);
        } else if (host.equals(FEEDBACK_HOST) && (path.equals("/app/Feedback/StoreRating.aspx")
                || path.equals("/app/Feedback/AlertReviewProvided.aspx")
                || path.equals("/app/Feedback/StoreFeedback.aspx"))) {
            body = "OK\r\n";
        } else if (host.equals(REDIRECT_HOST) && path.equals("/Redirects/HSE_Test_Development_Project.html")) {
            type = "text/html; charset=utf-8";
            body = "<html>\r\n<head>\r\n"
                    + "<meta http-equiv=\"refresh\" content=\"0; url=" + REDIRECT_TARGET + "\">\r\n"
                    + "</head>\r\n<body></body>\r\n</html>\r\n";
        } else if (host.equals(GEOCODE_HOST) && path.equals("/maps/api/geocode/json")) {
            type = "application/json; charset=utf-8";
            body = geocodeAnswer(params.get("address"));
        } else if (host.equals(VOICEOVER_HOST) && path.startsWith("/media/Voiceovers/") && path.endsWith(".mp3")) {
            type = "audio/mpeg";
            body = "";
        } else if (host.equals(VIDEO_HOST) && path.startsWith("/media/Videos/") && path.endsWith(".mp4")) {
            type = "video/mp4";
            body = "";
        } else {
            // Any host or path not matched above, including the media hosts for files other than
            // .mp3 or .mp4 under the listed folders, gets a 404 rather than whatever the real host
            // would serve.
            status = 404;
            body = "Not found\r\n";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Every answer closes the connection, and a CONNECT tunnel carries a single request. A
        // real proxy or server would normally keep the connection open for further requests, so
        // each request the app makes opens a new connection here.
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(requestLine[0])) {
            out.write(bytes);
        }
        out.flush();
    }

    private static String registrationAnswer(Map<String, String> params) {
        List<String> missing = new ArrayList<>();
        for (String field : REGISTRATION_REQUIRED) {
            String value = params.get(field);
            if (value == null || value.trim().isEmpty()) {
                missing.add(field);
            }
        }
        return missing.isEmpty() ? "<p>Success</p>\r\n" : "<p>Failed: missing " + String.join(", ", missing) + "</p>\r\n";
    }

    /**
     * Google's geocoding answer for a postcode in the table: the first result's address components
     * (town, postcode, nation, country, in that order) and its location; ZERO_RESULTS otherwise.
     */
    private static String geocodeAnswer(String address) {
        String key = address == null ? "" : address.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        // Google's geocoding service resolves any address and refuses requests that lack a valid
        // key. This stub ignores the key parameter and knows only the eight postcodes in
        // POSTCODES. Spacing and case are ignored, so "sw1a 1aa" finds "SW1A1AA"; every other
        // address gets ZERO_RESULTS.
        Object[] place = POSTCODES.get(key);
        if (place == null) {
            return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        }
        String postcode = key.substring(0, key.length() - 3) + " " + key.substring(key.length() - 3);
        // The result carries only address_components, formatted_address and geometry.location.
        // Google's answer also has fields such as place_id, types, location_type and viewport, and
        // code that reads them gets nothing here.
        return "{\"results\":[{\"address_components\":["
                + component((String) place[2], "locality") + ","
                + component(postcode, "postal_code") + ","
                + component((String) place[3], "administrative_area_level_1") + ","
                + component("United Kingdom", "country")
                + "],\"formatted_address\":\"" + place[2] + " " + postcode
                + ", UK\",\"geometry\":{\"location\":{\"lat\":" + place[0] + ",\"lng\":" + place[1]
                + "}}}],\"status\":\"OK\"}";
    }

    private static String component(String name, String type) {
        return "{\"long_name\":\"" + name + "\",\"short_name\":\"" + name + "\",\"types\":[\"" + type + "\"]}";
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return text;
        }
    }

    private static String[] readRequestLine(InputStream in) throws IOException {
        String[] parts = readLine(in).split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line");
        }
        return parts;
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (int count = 0; count < MAX_HEADERS; count++) {
            String line = readLine(in);
            if (line.isEmpty()) {
                return headers;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        throw new IOException("too many headers");
    }

    /** Reads one line byte by byte, so nothing past the headers is consumed before a TLS start. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (line.size() >= MAX_LINE) {
                throw new IOException("line too long");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void skipBody(Map<String, String> headers, InputStream in) throws IOException {
        String length = headers.get("content-length");
        if (length == null) {
            return;
        }
        long remaining = Math.min(Long.parseLong(length.trim()), 1_000_000L);
        while (remaining > 0) {
            long skipped = in.skip(remaining);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            remaining -= skipped;
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
