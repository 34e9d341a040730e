/*
 * Builds Apache HttpClient 5 classic client builders that use a pooled connection manager, fixed
 * timeouts, default headers and an optional HTTP proxy. The user agent is fixed at construction.
 * withProxy changes the factory's proxy fields, and it must run before httpClientBuilder for those
 * settings to apply. Each httpClientBuilder call creates a new connection manager, so clients
 * built from separate calls share no pool.
 */
package cz.sollania.portaro.commons.webclient;

import cz.sollania.portaro.commons.util.StringUtil;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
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
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.client5.http.utils.URIUtils;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.pool.PoolConcurrencyPolicy;
import org.apache.hc.core5.pool.PoolReusePolicy;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.util.Timeout;
import org.springframework.lang.Nullable;

/**
 * Creates preconfigured HttpClientBuilder instances, optionally with http proxy
 */
@Slf4j
@RequiredArgsConstructor
public class HttpFactory {

    @NonNull
    private final String userAgent;
    /**
     * These fields stay null or false until withProxy is called.
     */
    private @Nullable String httpProxyUrl;
    private boolean httpProxyAuth;
    private @Nullable String httpProxyUsername;
    private @Nullable String httpProxyPassword;
    private @NonNull List<String> excludedProxyUrls = List.of();

    /**
     * Stores the proxy settings on this instance and returns it for chaining. Username and
     * password may be null only when httpProxyAuth is false, because addProxy requires both when
     * authentication is on.
     */
    public HttpFactory withProxy(@NonNull String httpProxyUrl, boolean httpProxyAuth, @Nullable String httpProxyUsername, @Nullable String httpProxyPassword, @NonNull List<String> excludedProxyUrls) {
        this.httpProxyUrl = Objects.requireNonNull(httpProxyUrl);
        this.httpProxyAuth = httpProxyAuth;
        this.httpProxyUsername = httpProxyUsername;
        this.httpProxyPassword = httpProxyPassword;
        this.excludedProxyUrls = Objects.requireNonNull(excludedProxyUrls);
        return this;
    }

    /**
     * Routes requests through ExcludingProxyRoutePlanner, built from the proxy URL and the
     * exclusion list. Credentials are added only when authentication is enabled.
     */
    private void addProxy(HttpClientBuilder builder) {
        log.info("Enabling http proxy {}{}", httpProxyUrl, httpProxyAuth ? " with authorization" : "");
        builder.setRoutePlanner(new ExcludingProxyRoutePlanner(httpProxyUrl, excludedProxyUrls));

        if (httpProxyAuth) {
            // Credentials are scoped to the proxy host and port taken from its URL, with an empty
            // workstation and domain. A null username or password throws NullPointerException
            // here.
            final CredentialsProvider credsProvider = CredentialsProviderBuilder.create()
                    .add(
                            new AuthScope(URIUtils.extractHost(URI.create(Objects.requireNonNull(httpProxyUrl)))),
                            new NTCredentials(Objects.requireNonNull(httpProxyUsername), Objects.requireNonNull(httpProxyPassword).toCharArray(), "", ""))
                    .build();
            builder.setDefaultCredentialsProvider(credsProvider);
        }
    }

    /**
     * The pool allows at most 100 connections in total and 50 per route. Connections use a 10 s
     * connect timeout and 20 s socket timeouts, and a request waits up to 5 s for a pooled
     * connection.
     */
    public HttpClientBuilder httpClientBuilder() {
        try {
            // A null KeyStore makes SSLContextBuilder load the JVM's default trust material.
            // STRICT concurrency enforces the connection limits exactly, and LIFO hands out the
            // most recently returned connection first.
            PoolingHttpClientConnectionManager connectionManager = PoolingHttpClientConnectionManagerBuilder.create()
                    .setMaxConnTotal(100)
                    .setMaxConnPerRoute(50)
                    .setDefaultConnectionConfig(
                            ConnectionConfig.custom()
                                    .setConnectTimeout(Timeout.ofSeconds(10L))
                                    .setSocketTimeout(Timeout.ofSeconds(20L))
                                    .build()
                    )
                    .setSSLSocketFactory(SSLConnectionSocketFactoryBuilder.create()
                            .setSslContext(SSLContextBuilder.create()
                                    .loadTrustMaterial((KeyStore) null, null)
                                    .build())
                            .build())
                    .setDefaultSocketConfig(
                            SocketConfig.custom()
                                    .setSoTimeout(Timeout.ofSeconds(20L))
                                    .build()
                    )
                    .setPoolConcurrencyPolicy(PoolConcurrencyPolicy.STRICT)
                    .setConnPoolPolicy(PoolReusePolicy.LIFO)
                    .build();

            // Every request gets Accept-Encoding "*" and the configured User-Agent as default
            // headers.
            HttpClientBuilder builder = HttpClients.custom()
                    .setConnectionManager(connectionManager)
                    .setDefaultRequestConfig(
                            RequestConfig.custom()
                                    .setConnectionRequestTimeout(Timeout.ofSeconds(5L))
                                    .build()
                    )
                    .setDefaultHeaders(List.of(
                            new BasicHeader(HttpHeaders.ACCEPT_ENCODING, "*"),
                            new BasicHeader(HttpHeaders.USER_AGENT, userAgent)
                    ));

            // The proxy is added only when the URL passes StringUtil.hasLength, so a factory
            // without withProxy yields a builder that connects directly.
            if (StringUtil.hasLength(httpProxyUrl)) {
                addProxy(builder);
            }

            return builder;
        } catch (KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
            // Checked exceptions from SSL setup are wrapped, so callers need not declare them.
            throw new RuntimeException("Cannot create http client", e);
        }

    }

}
