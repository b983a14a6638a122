package eu.ixmero.cloudaccess;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.util.Logger;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AgentInfo;
import eu.ixmero.util.AppLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Credentials;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.TlsVersion;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.apache.commons.collections4.IterableUtils;
import org.apache.log4j.Level;
import org.conscrypt.Conscrypt;

public class Http {
    public static final int DATA_TIMEOUT_MILLIS = GlobalContext.isStudio ? 60000 : 30000;

    static Proxy proxy;
    private static String proxyInfo;
    static String proxyUser, proxyPass;
    private static String lastServer;
    private static OkHttpClient cloudClient;
    private static final ConnectionPool CONNECTION_POOL = new ConnectionPool(0 /*max idle*/, 30, TimeUnit.SECONDS);
    private static final Dispatcher DISPATCHER;
    private static boolean CONSCRYPT;
    static {
        DISPATCHER = new Dispatcher();
        DISPATCHER.setMaxRequests(20);
        DISPATCHER.setMaxRequestsPerHost(4);

        if (GlobalContext.localMode) {
            AppLog.log(Level.INFO, "Won't install Conscrypt on this device");
            CONSCRYPT = false;
        } else {
            boolean conscryptFailed = false;
            try {
                // Register Conscrypt as the preferred security provider
                Security.insertProviderAt(Conscrypt.newProvider(), 1);
                AppLog.info("Installed Conscrypt");
            } catch (Exception | Error e) {
                AppLog.error("Could not install Conscrypt", e);
                conscryptFailed = true;
            }
            CONSCRYPT = !conscryptFailed;
        }
    }

    @Deprecated
    public static String getUserAgent() {
        return AgentInfo.getUserAgent();
    }

    public static OkHttpClient createClient(boolean supportCookies, boolean followRedirects,
                                                    boolean autoRetry, boolean gzip, boolean tlsFix,
                                            Integer timeoutConnectMs, Integer timeoutMs) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        clientBuilder.retryOnConnectionFailure(autoRetry);

        synchronized (Http.class) {
            if (proxy == null) {
                // Detect the proxy on a separate thread so a hanging detection can be abandoned
                final Proxy[] detected = new Proxy[1];
                Thread detectThread = new Thread(() -> {
                    try {
                        Logger.setBackend(
                                new Logger.LogBackEnd() {

                                    @Override
                                    public final void log(Class clazz, final Logger.LogLevel level, final String format, final Object[] args) {
                                        String msg;
                                        try {
                                            Throwable t = null;
                                            if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                                                t = (Throwable) args[args.length - 1];
                                            }
                                            Object[] formatArgs;
                                            if (t != null) {
                                                if (args == null || args.length == 0) {
                                                    throw new IllegalStateException("non-sensical empty or null argument array");
                                                }
                                                formatArgs = new Object[args.length - 1];
                                                if (formatArgs.length > 0) {
                                                    System.arraycopy(args, 0, formatArgs, 0, formatArgs.length);
                                                }
                                            } else {
                                                formatArgs = args;
                                            }
                                            msg = org.slf4j.helpers.MessageFormatter.arrayFormat(format, formatArgs, t).getMessage();
                                            if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
                                                AppLog.warn(args[args.length - 1]);
                                            }
                                        } catch (Exception e) {
                                            msg = format + " " + Arrays.toString(args);
                                        }
                                        String s = level + " " + clazz.getSimpleName() + ": " + msg;
                                    }
                                }
                        );

                        ProxySearch proxySearch = new ProxySearch();
                        proxySearch.addStrategy(ProxySearch.Strategy.OS_DEFAULT);
                        if (org.apache.commons.lang3.SystemUtils.IS_OS_WINDOWS) {
                            proxySearch.addStrategy(ProxySearch.Strategy.IE);
                        }
                        proxySearch.addStrategy(ProxySearch.Strategy.JAVA);

                        for (ProxySelector sel : Arrays.asList(proxySearch.getProxySelector(), ProxySelector.getDefault())) {
                            final ProxySelector selFinal = sel;
                            if (sel != null) {
                                String s = "Checking proxy selector " + sel;
                                final List<Proxy> results = sel.select(URI.create("https://service.example/2/"));
                                for (Proxy p : results) {
                                    if (p != Proxy.NO_PROXY && p.type() != Proxy.Type.DIRECT) {
                                        AppLog.info("Auto-detected proxy " + p + " using " + selFinal);
                                        detected[0] = p;
                                        return;
                                    } else {
                                        String skipped = "Skipped proxy " + p;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLog.warn("Could not detect proxy", e);
                    }
                    AppLog.info("No proxy, will use direct connections");
                    // Set to NO_PROXY so next network calls will not try to detect again
                    detected[0] = Proxy.NO_PROXY;
                }, "Proxy detect thread");
                detectThread.start();
                long proxyStart = System.currentTimeMillis();
                try {
                    detectThread.join(30 * 1000);
                } catch (InterruptedException e) {
                    AppLog.warn("Waiting interrupted", e);
                }
                long timeTaken = System.currentTimeMillis() - proxyStart;
                AppLog.info("Proxy detection took " + timeTaken + "ms");
                if (detectThread.isAlive()) {
                    AppLog.warn("Proxy detection timed out, will use direct connection");
                    proxy = Proxy.NO_PROXY;
                } else {
                    proxy = detected[0];
                }
            }

            if (proxy != null && proxy.type() != Proxy.Type.DIRECT) {
                clientBuilder.proxy(proxy);
                proxyInfo = "proxy " + proxy;
                if (proxyUser != null && !proxyUser.isEmpty() && proxyPass != null && !proxyPass.isEmpty()) {
                    clientBuilder.proxyAuthenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) {
                            String credentials = Credentials.basic(proxyUser, proxyPass);
                            return response.request().newBuilder()
                                    .header("Proxy-Authorization", credentials)
                                    .build();
                        }
                    });
                    proxyInfo += " with auth (user " + proxyUser + ")";
                }
            } else {
                proxyInfo = "direct connection";
            }

            AppLog.info("Client will connect via " + proxyInfo);
        }

        final List<Protocol> protocols = Arrays.asList(Protocol.HTTP_1_1);
        clientBuilder.protocols(protocols);

        if (gzip) {
            // Support sending gzip requests
            clientBuilder.addInterceptor(new GzipRequestInterceptor());
        }

        clientBuilder.addInterceptor(new LoopbackInterceptor());

        clientBuilder.addInterceptor(new RetrySameIpInterceptor());

        clientBuilder.addInterceptor(new HeaderAndLogInterceptor());

        if (timeoutConnectMs != null) {
            clientBuilder.connectTimeout(timeoutConnectMs, TimeUnit.MILLISECONDS);
        }
        if (timeoutMs != null) {
            clientBuilder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        }

        if (tlsFix) {
            try {
                // Trust only the given root certificates
                X509TrustManager customTrustManager = CertificateAuthorities.createTrustManager(
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "",
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "",
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "");
                ConnectionSpec.Builder connectionSpecBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                ArrayList<CipherSuite> cipherSuites = new ArrayList<>();
                try {
                    // If Conscrypt failed to install, this will throw an exception before we do anything.
                    if (!CONSCRYPT) {
                        throw new Exception("Conscrypt not installed but it should have been");
                    }

                    clientBuilder.sslSocketFactory(
                            new CustomTrustAndTlsVersionSocketFactory(CustomTrustAndTlsVersionSocketFactory.TlsVersion.TLS_1_3_AND_1_2, customTrustManager),
                            customTrustManager);
                    connectionSpecBuilder.tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2);
                    AppLog.info("Using TLS 1.3/1.2 with custom trust");
                } catch (Exception e) {
                    AppLog.warn("Using platform implementation of a subset of TLS 1.3/1.2/1.1/1.0, platform trust, also CBC-SHA1 ciphers", e);
                    cipherSuites.addAll(Arrays.asList(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA));
                }
                cipherSuites.addAll(Arrays.asList(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384));
                cipherSuites.addAll(Arrays.asList(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256));
                connectionSpecBuilder.cipherSuites(cipherSuites.toArray(new CipherSuite[0]));
                clientBuilder.connectionSpecs(Collections.singletonList(connectionSpecBuilder.build()));
            } catch (Exception e) {
                AppLog.warn("Cannot set strict TLS mode, fallback to less secure settings", e);
                clientBuilder.connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS));
            }
        }

        // A local stand-in named by an "ixmero.loopback" property (LoopbackInterceptor) answers
        // over plain HTTP.
        if (System.getProperties().stringPropertyNames().stream().anyMatch(p -> p.startsWith("ixmero.loopback"))) {
            clientBuilder.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));
        }

        if (supportCookies) {
            clientBuilder.cookieJar(new CookieJar() {

                private Set<Cookie> cookieStore = new HashSet<>();

                @Override
                public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    for (Cookie cookie : cookies) {
                        cookieStore.removeIf(c -> c.name().equals(cookie.name())
                                && c.domain().equals(cookie.domain()) && c.path().equals(cookie.path()));
                    }
                    cookieStore.addAll(cookies);
                    cookieStore.removeIf(c -> c.expiresAt() < System.currentTimeMillis());
                }

                @Override
                public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                    cookieStore.removeIf(c -> c.expiresAt() < System.currentTimeMillis());
                    // Send the stored cookies that match the request URL
                    List<Cookie> list = IterableUtils.toList(
                            IterableUtils.filteredIterable(cookieStore, c -> c.matches(url)));
                    return list;
                }
            });
        }

        clientBuilder.dns(new Dns() {
            private final Dns SYSTEM = Dns.SYSTEM;

            private final Pattern IXMERO_PATTERN = Pattern.compile("service\\.example");

            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                try {
                    if (hostname != null && IXMERO_PATTERN.matcher(hostname).matches()) {
                        Set<InetAddress> list = new LinkedHashSet<>();

                        // Geo host first, then the requested host, then the fallback host
                        list.addAll(lookupQuietly("geo.service.example"));
                        list.addAll(lookupQuietly(hostname));
                        list.addAll(lookupQuietly("fallback.service.example"));

                        return new ArrayList<>(list);
                    }
                } catch (Exception e) {
                    AppLog.warn("DNS error", e);
                }
                return SYSTEM.lookup(hostname);
            }

            private List<InetAddress> lookupQuietly(String host) {
                try {
                    return SYSTEM.lookup(host);
                } catch (Exception e) {
                    String s = "Could not resolve " + host + ": " + e;
                    return Collections.emptyList();
                }
            }
        });

        clientBuilder.dispatcher(DISPATCHER);

        // Share one connection pool across all clients
        clientBuilder.connectionPool(CONNECTION_POOL);

        return clientBuilder.build();
    }

    static class HeaderAndLogInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Request customization: add request headers
            Request requestWithUserAgent = chain.request().newBuilder()
                    .header("User-Agent", getUserAgent())
                    .build();

            String request = String.format("Request %s %s on %s%n%s",
                    requestWithUserAgent.method(), requestWithUserAgent.url(), chain.connection(),
                    requestWithUserAgent.headers());

            Response response = chain.proceed(requestWithUserAgent);
            long t2 = response.receivedResponseAtMillis() - response.sentRequestAtMillis();

            if (response.header("X-Ixmero-Server") != null) {
                lastServer = response.header("X-Ixmero-Server");
            }

            Handshake handshake = response.handshake();

            String responseLine = "Response " + response.message() + " for " + requestWithUserAgent.method() +
                    " " + response.request().url() + (handshake != null ? (" with " + handshake.tlsVersion() + " " + handshake.cipherSuite()) : " WITHOUT TLS") + " in " + t2 + " ms\n" + response.headers();

            return response;
        }
    }

    /**
     * Points requests at a server on this machine when a system property names one:
     * "ixmero.loopback.HOST" for one host, else "ixmero.loopback" for every host that is not
     * already local, e.g. -Dixmero.loopback=http://127.0.0.1:8091. The path and query are kept,
     * and the Host header keeps the original host. Without either property nothing changes.
     */
    static class LoopbackInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String host = request.url().host();
            String target = System.getProperty("ixmero.loopback." + host);
            if (target == null && !host.equals("localhost") && !host.startsWith("127.")) {
                target = System.getProperty("ixmero.loopback");
            }
            HttpUrl to = target == null ? null : HttpUrl.parse(target);
            if (to == null) {
                return chain.proceed(request);
            }
            HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
            return chain.proceed(request.newBuilder().url(url).header("Host", host).build());
        }
    }

    static class RetrySameIpInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Try the request at most twice
            IOException lastErr = null;
            Response response = null;
            for (int i = 0; i < 2; i++) {
                Request request = null;
                try {
                    request = chain.request();
                    response = chain.proceed(chain.request());
                    break;
                } catch (IOException ex) {
                    lastErr = ex;
                    String msg = "HTTP I/O error " + lastErr.toString() + " for request " + request.method() + " " + request.url();
                } catch (Exception ex) {
                    lastErr = new IOException(ex);
                    AppLog.warn("HTTP chain error", ex);
                }
            }
            if (response == null) {
                throw lastErr;
            }
            return response;
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * A RequestBody that writes an already gzipped buffer while keeping the content type of the
     * original body.
     */
    private static class GzippedRequestBody extends RequestBody {
        RequestBody body;
        Buffer buffer;

        public GzippedRequestBody(RequestBody body, Buffer buffer) {
            this.body = body;
            this.buffer = buffer;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return buffer.size();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            sink.writeAll(buffer.clone());
        }
    }

    static class GzipRequestInterceptor implements Interceptor {
        @Override public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest);
            }

            Request compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), gzip(originalRequest.body()))
                    .build();
            return chain.proceed(compressedRequest);
        }

        private RequestBody gzip(final RequestBody body) {
            final Buffer buffer = new Buffer();

            try {
                BufferedSink sink = Okio.buffer(new GzipSink(buffer));
                body.writeTo(sink);
                sink.close();
            } catch (IOException e) {
                AppLog.warn("Could not gzip request", e);
            }

            // Wrap the compressed buffer so its length is known up front
            return new GzippedRequestBody(body, buffer);
        }
    }

    public static Response request(String method, String url, Object body, Map<String, String> headers) {
        Response response;

        OkHttpClient cloudClient = Http.cloudClient;
        synchronized (Http.class) {
            if (cloudClient == null) {
                cloudClient = createClient(false, true, true, true, true, 10 * 1000, DATA_TIMEOUT_MILLIS);
                Http.cloudClient = cloudClient;
            }
        }

        response = sendRequest(method, url, body, headers, cloudClient);
        return response;
    }

    public static Response sendRequest(String method, String url, Object payload, Map<String, String> headers, OkHttpClient client) {
        Response response = null;

        Request.Builder builder = new Request.Builder()
                .url(url);

        RequestBody requestBody = null;
        if (payload instanceof Map) {
            // Body will be posted as application/x-www-form-urlencoded
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : ((Map<String, String>) payload).entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
            requestBody = formBuilder.build();
        } else if (payload != null) {
            // Body will be posted as JSON
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GlobalContext.gson.toJson(payload));
        }

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        switch (method.toLowerCase(Locale.US)) {
            case "head":
                builder.head();
                break;
            case "get":
                builder.get();
                break;
            case "post":
                builder.post(requestBody);
                break;
            case "put":
                builder.put(requestBody);
                break;
            case "patch":
                builder.patch(requestBody);
                break;
            case "delete":
                if (payload != null) {
                    builder.delete(requestBody);
                } else {
                    builder.delete();
                }
                break;
            default:
                AppLog.warn("Unsupported request type " + method);
                return null;
        }

        Request request = builder.build();
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                AppLog.warn("[" + response.header("X-Ixmero-Server", "?") + "] " +
                        response);
            }
        } catch (Exception e) {
            AppLog.warn("HTTP request (" + method + "/" + url + ") failure: " + e);
            response = null;
        }
        return response;
    }

    public static String readBody(Response response) {
        try {
            if (response == null || !response.isSuccessful()) {
                return null;
            }

            if (response.body() == null) {
                return null;
            }

            String body = response.body().string();
            return body;
        } catch (Exception e) {
            AppLog.warn("Cannot get response string", e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

    public static String get(String url, Map<String, String> payload, Map<String, String> headers) {
        return readBody(request("GET", url, null, headers));
    }

    public static String put(String url, Map<String, String> payload, Map<String, String> headers) {
        return readBody(request("PUT", url, payload, headers));
    }

    public static String post(String url, Object payload, Map<String, String> headers) {
        return readBody(request("POST", url, payload, headers));
    }

    public static String getServerName() {
        return lastServer == null ? null : lastServer.replace(".service.example", "").toUpperCase(Locale.US);
    }

    /**
     * The client's calls with the tag, queued or running now. Cancelling them later, off the
     * caller's thread, leaves alone the calls made in the meantime.
     */
    public static List<Call> callsOf(OkHttpClient httpClient, Object tag) {
        List<Call> calls = new ArrayList<>(httpClient.dispatcher().queuedCalls());
        calls.addAll(httpClient.dispatcher().runningCalls());
        calls.removeIf(call -> !tag.equals(call.request().tag()));
        return calls;
    }

    public static void cancelCalls(OkHttpClient httpClient, Object tag, boolean debugCancel) {
        if (httpClient != null && tag != null) {
            for (Call call : callsOf(httpClient, tag)) {
                call.cancel();
            }
        }
    }

}
