/*
 * Routes outgoing HTTP client requests through one proxy, except for listed target hosts, which
 * are reached directly. The string constructor turns each URL into an HttpHost and hands both to
 * the second constructor. determineProxy then checks each request target against that list before
 * using the proxy.
 */
package cz.sollania.portaro.commons.webclient;

import cz.sollania.portaro.commons.util.ListUtil;

import java.net.URI;
import java.util.List;

import lombok.NonNull;

import org.apache.hc.client5.http.impl.routing.DefaultProxyRoutePlanner;
import org.apache.hc.client5.http.utils.URIUtils;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.protocol.HttpContext;

public class ExcludingProxyRoutePlanner extends DefaultProxyRoutePlanner {
    @NonNull
    private final List<HttpHost> excludes;

    public ExcludingProxyRoutePlanner(String proxyUrl, List<String> excludedUrls) {
        this(
                URIUtils.extractHost(URI.create(proxyUrl)),
                ListUtil.convert(excludedUrls, url -> URIUtils.extractHost(URI.create(url)))
        );
    }

    public ExcludingProxyRoutePlanner(HttpHost proxy, @NonNull List<HttpHost> excludes) {
        super(proxy);
        this.excludes = excludes;
    }

    @Override
    protected HttpHost determineProxy(HttpHost target, HttpContext context) throws HttpException {
        // Returning null makes the parent planner build a direct route without a proxy. The lookup
        // uses HttpHost equality, so the scheme and port count as well as the host name.
        if (excludes.contains(target)) {
            return null;
        }
        return super.determineProxy(target, context);
    }
}
