/*
 * Builds Apache HttpClient 5 client builders with shared defaults: a pooled connection manager
 * with connect and socket timeouts, a 5 second limit on waiting for a pooled connection, and
 * default headers carrying the configured user agent. Proxy settings are stored by withProxy,
 * which mutates and returns this factory. They apply only to builders created after that call.
 * When a proxy URL is set, a route planner that honours the excluded URLs is installed, plus NT
 * credentials when proxy authorization is enabled.
 */
package cz.sollania.portaro.commons.webclient;

import cz.sollania.portaro.commons.util.StringUtil;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.CredentialsProvider;
import org.apache.hc.client5.http.auth.NTCredentials;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.auth.CredentialsProviderBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.io.HttpClientConnectionManager;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.client5.http.utils.URIUtils;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.pool.PoolConcurrencyPolicy;
import org.apache.hc.core5.pool.PoolReusePolicy;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.util.Timeout;
import org.springframework.lang.Nullable;

@RequiredArgsConstructor
@Slf4j
public class HttpFactory {

    private final @NonNull String userAgent;
    /**
     * Null or empty means no proxy, as checked with StringUtil.hasLength in httpClientBuilder.
     */
    private @Nullable String httpProxyUrl;
    private boolean httpProxyAuth;
    private @Nullable String httpProxyUsername;
    private @Nullable String httpProxyPassword;
    private @NonNull List<String> excludedProxyUrls = List.of();

    /**
     * The fields change in place. Builders created before this call keep their earlier route
     * planner, because addProxy reads the fields only while a builder is being created.
     */
    public HttpFactory withProxy(@NonNull String httpProxyUrl, boolean httpProxyAuth, @Nullable String httpProxyUsername,
                                 @Nullable String httpProxyPassword, @NonNull List<String> excludedProxyUrls) {
        this.httpProxyUrl = httpProxyUrl;
        this.httpProxyAuth = httpProxyAuth;
        this.httpProxyUsername = httpProxyUsername;
        this.httpProxyPassword = httpProxyPassword;
        this.excludedProxyUrls = excludedProxyUrls;
        return this;
    }

    private void addProxy(HttpClientBuilder httpClientBuilder) {
        log.info("Enabling http proxy {}{}", httpProxyUrl, (httpProxyAuth ? " with authorization" : ""));
        httpClientBuilder.setRoutePlanner(new ExcludingProxyRoutePlanner(httpProxyUrl, excludedProxyUrls));
        // With authorization on, the URL, username and password must all be non-null or
        // requireNonNull throws NullPointerException. The credentials are scoped to the host taken
        // from the proxy URL and use empty workstation and domain strings.
        if (httpProxyAuth) {
            CredentialsProvider credsProvider = CredentialsProviderBuilder.create()
                    .add(new AuthScope(URIUtils.extractHost(URI.create(Objects.requireNonNull(httpProxyUrl)))),
                            new NTCredentials(Objects.requireNonNull(httpProxyUsername),
                                    Objects.requireNonNull(httpProxyPassword).toCharArray(), "", "")).build();
            httpClientBuilder.setDefaultCredentialsProvider(credsProvider);
        }
    }

    /**
     * Each call creates a new pool. Of the 50 connections in total, at most 30 may go to one
     * route, so a single host cannot take the whole pool.
     */
    public PoolingHttpClientConnectionManager newDefaultConnectionManager() {
        try {

            return PoolingHttpClientConnectionManagerBuilder.create()
                    //Maximum number of connections in total and per route (host)
                    .setMaxConnTotal(50)
                    .setMaxConnPerRoute(30)
                    .setDefaultConnectionConfig(ConnectionConfig.custom()
                            .setConnectTimeout(Timeout.ofSeconds(10))
                            .setSocketTimeout(Timeout.ofSeconds(20))
                            .build())
                    .setSSLSocketFactory(SSLConnectionSocketFactoryBuilder.create()
                            .setSslContext(SSLContextBuilder.create().build())
                            .build())
                    .setDefaultSocketConfig(SocketConfig.custom()
                            // This is a basic socket timeout. Must be set to avoid blocking indefinitely.
                            .setSoTimeout(Timeout.ofSeconds(20)).build())
                    //Most recently used connection is preferred, so idle connections can
                    //really be evicted from connection pool.
                    .setPoolConcurrencyPolicy(PoolConcurrencyPolicy.STRICT)
                    .setConnPoolPolicy(PoolReusePolicy.LIFO)
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Building the SSL context declares checked exceptions; they are rethrown unchecked so
            // callers need no try block.
            throw new RuntimeException("Cannot create http connection manager", e);
        }
    }

    public HttpClientBuilder httpClientBuilder() {
        // Because this overload creates a new connection manager, each builder it returns has its
        // own pool.
        return httpClientBuilder(newDefaultConnectionManager());
    }

    /**
     * Lets callers share one connection manager, and so one pool, across several clients.
     */
    public HttpClientBuilder httpClientBuilder(@NonNull HttpClientConnectionManager clientConnectionManager) {
        // The connection request timeout bounds the wait for a free pooled connection, which
        // applies once the per-route or total limit is reached.
        HttpClientBuilder builder = HttpClients.custom()
                .setConnectionManager(clientConnectionManager)
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setConnectionRequestTimeout(Timeout.ofSeconds(5))
                        .build())
                .setDefaultHeaders(List.of(new BasicHeader("Accept-Encoding", "*"),
                        new BasicHeader("User-Agent", userAgent)));
        // The proxy is added only when a non-empty URL was set through withProxy.
        if (StringUtil.hasLength(httpProxyUrl)) {
            addProxy(builder);
        }
        return builder;
    }
}
