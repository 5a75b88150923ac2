/*
 * Tests ApacheHttpClientFactory and the proxy and timeout helpers against three local JDK servers
 * started once. The plain server offers a page, a Basic-auth page, a slow page and a redirect. The
 * forwarding proxy demands Basic proxy credentials and counts the requests it forwards. The HTTPS
 * server uses a self-signed certificate generated at startup. Each test builds its own client from
 * the factory and mostly reads bodies through body. The tests cover credentials sent on a
 * challenge, proxy parsing and use, socket timeout, redirects not being followed, and trust-all
 * versus default trust.
 */
package com.telteno.common.http.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.telteno.common.http.ProxySetting;
import com.telteno.common.http.ProxyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApacheHttpClientFactoryTest {

    /**
     * Both the server and the proxy compare this entire header value, so a client must send
     * exactly this Basic encoding of the user and password.
     */
    private static final String BASIC_USER_PASS = "Basic " + Base64.getEncoder().encodeToString("user:pass".getBytes(StandardCharsets.UTF_8));

    private static HttpServer server;
    private static HttpServer proxy;
    private static HttpsServer httpsServer;
    /**
     * The proxy handler runs on server threads and the count spans all tests. The test therefore
     * compares the value before and after a request, not an absolute number.
     */
    private static final AtomicInteger proxiedRequests = new AtomicInteger();

    @BeforeAll
    static void startServers() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 leaves the queue length at the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> respond(exchange, 200, "hello"));
        server.createContext("/secret", exchange -> {
            if (BASIC_USER_PASS.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                respond(exchange, 200, "secret");
            } else {
                // Without the matching header the server answers 401 with a Basic challenge, which
                // makes the client retry with credentials from its provider.
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
                respond(exchange, 401, "");
            }
        });
        server.createContext("/slow", exchange -> {
            // Waits 1000 ms, longer than the 300 ms socket timeout used later, so the read times
            // out before the reply.
            sleep(1000);
            respond(exchange, 200, "late");
        });
        server.createContext("/moved", exchange -> {
            // The Location is relative. The test expects the client to hand back this 302 itself
            // rather than follow it.
            exchange.getResponseHeaders().add("Location", "/page");
            respond(exchange, 302, "");
        });
        server.start();

        // A forwarding proxy: asks for Basic proxy credentials, then fetches the absolute URI it was given.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            if (!BASIC_USER_PASS.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
                // The 407 with a Proxy-Authenticate challenge makes the client resend the request
                // with a Proxy-Authorization header.
                exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
                respond(exchange, 407, "");
                return;
            }
            proxiedRequests.incrementAndGet();
            // A proxied request carries the absolute target URI, which the proxy fetches itself
            // with NO_PROXY so it does not route through any proxy, its own or a system one.
            try (InputStream in = exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY).getInputStream()) {
                respond(exchange, 200, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        });
        proxy.start();

        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The configurator applies no extra parameters, so the server uses the key and protocol
        // from selfSignedContext as they are.
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        httpsServer.createContext("/page", exchange -> respond(exchange, 200, "hello over tls"));
        httpsServer.start();
    }

    @AfterAll
    static void stopServers() {
        server.stop(0);
        proxy.stop(0);
        httpsServer.stop(0);
    }

    @Test
    void getsPageAndSendsBasicCredentialsOnChallenge() throws IOException {
        assertEquals("hello", body(ApacheHttpClientFactory.createPoolingHttpClient().build(), url("/page")));

        BasicCredentialsProvider credentials = new BasicCredentialsProvider();
        // Credentials are scoped to the server root, url(""), which covers /secret.
        ApacheHttpClientFactory.setCredentials(credentials, url(""), "user", "pass");
        HttpClient client = ApacheHttpClientFactory.createPoolingHttpClient().setDefaultCredentialsProvider(credentials).build();
        assertEquals("secret", body(client, url("/secret")));
    }

    @Test
    void proxyGivenWithCredentialsIsParsedAndUsed() throws IOException {
        ProxySetting setting = ProxyUtils.getProxySetting("user:pass@127.0.0.1:" + proxy.getAddress().getPort());
        assertEquals(new ProxySetting("http://127.0.0.1:" + proxy.getAddress().getPort(), "user", "pass"), setting);

        int before = proxiedRequests.get();
        HttpClient client = ApacheHttpClientFactory.setProxy(ApacheHttpClientFactory.createPoolingHttpClient(), setting).build();
        assertEquals("hello", body(client, url("/page")));
        // A rise of exactly one shows the request went through the proxy, which forwarded it to
        // /page.
        assertEquals(before + 1, proxiedRequests.get());
    }

    @Test
    void readTimeoutFiresAndRedirectIsNotFollowed() throws IOException {
        // The 300 ms socket timeout is shorter than the 1000 ms /slow waits, so execute is
        // expected to throw.
        HttpClientBuilder builder = BasicHttpClientFactory.setSocketTimeout(ApacheHttpClientFactory.createPoolingHttpClient(), 300);
        assertThrows(SocketTimeoutException.class, () -> builder.build().execute(new HttpGet(url("/slow"))));

        HttpResponse response = ApacheHttpClientFactory.createPoolingHttpClient().build().execute(new HttpGet(url("/moved")));
        // Getting 302 back shows that the pooling client does not follow redirects.
        assertEquals(302, response.getStatusLine().getStatusCode());
    }

    @Test
    void selfSignedServerIsAcceptedWithTrustAllAndRefusedWithDefaultTrust() throws IOException {
        String httpsUrl = "https://127.0.0.1:" + httpsServer.getAddress().getPort() + "/page";

        // The trust-all client completes the handshake with the self-signed server.
        assertEquals("hello over tls", body(ApacheHttpClientFactory.createTrustAllHttpClient().build(), httpsUrl));
        // The default client's trust store does not hold the generated certificate, so the
        // handshake fails.
        assertThrows(SSLHandshakeException.class,
                () -> ApacheHttpClientFactory.createPoolingHttpClient().build().execute(new HttpGet(httpsUrl)));
    }

    private static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String body(HttpClient client, String url) throws IOException {
        // The response handler reads the entity into a string inside execute, so the client can
        // release the connection once the body is consumed.
        return client.execute(new HttpGet(url), response -> EntityUtils.toString(response.getEntity()));
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Length -1 tells HttpExchange that no body follows, which covers the empty 302, 401 and
        // 407 replies. Writing the zero-length array is then harmless.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the server thread still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    private static SSLContext selfSignedContext() throws Exception {
        KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        long now = System.currentTimeMillis();
        // Subject and issuer are the same name and it is signed with its own key, so the
        // certificate is self-signed. It is valid from one minute ago to one hour ahead.
        Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, new Date(now - 60_000), new Date(now + 3_600_000), name, keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        char[] password = "test".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with nulls initialises an empty keystore, which must happen before setKeyEntry
        // is allowed.
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", keyPair.getPrivate(), password, new Certificate[] {certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the defaults. The server only needs to
        // present its own key.
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
