/*
 * A reverse proxy servlet. init reads the configuration once and builds one HTTP client that all
 * requests share, and destroy closes it. For each request, service rewrites the URL onto
 * targetUri, streams any body, copies the headers minus the hop-by-hop ones, and adds
 * X-Forwarded-For and X-Forwarded-Proto. It then executes the request against targetHost and
 * copies back the status, the headers (with Location rewritten back onto this servlet) and the
 * body.
 */
package cz.sollania.portaro.web.proxy;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.util.EntityUtils;
import org.jspecify.annotations.Nullable;

/**
 * Reverse proxy servlet: forwards each request under the servlet path to init parameter
 * {@code targetUri} (path rest and query string appended) and copies the answer back.
 * Init parameter {@code log} ("true") logs each forwarded request.
 */
@Slf4j
public class ProxyServlet extends HttpServlet {

    /**
     * These are the names of the servlet init parameters read in init.
     */
    public static final String P_TARGET_URI = "targetUri";
    public static final String P_LOG = "log";

    /**
     * Headers that belong to one connection only, so they are never forwarded in either direction.
     */
    private static final Set<String> HOP_BY_HOP_HEADERS = Set.of(
            "connection", "keep-alive", "proxy-authenticate", "proxy-authorization", "te", "trailer", "transfer-encoding", "upgrade"
    );

    /**
     * These fields are set once in init and only read afterwards, by every request served
     * concurrently.
     */
    protected String targetUri;
    protected HttpHost targetHost;
    protected boolean doLog;
    protected CloseableHttpClient proxyClient;

    @Override
    public void init() throws ServletException {
        // A missing or blank target fails init, so the servlet never serves without one.
        targetUri = getServletConfig().getInitParameter(P_TARGET_URI);
        if (targetUri == null || targetUri.isBlank()) {
            throw new ServletException(P_TARGET_URI + " init parameter is required");
        }
        // Only one trailing slash is dropped, so appending a path that starts with "/" gives a
        // single slash. For example, T + "/" becomes T, and then "/x" gives T + "/x".
        if (targetUri.endsWith("/")) {
            targetUri = targetUri.substring(0, targetUri.length() - 1);
        }
        // The host is extracted so execute can send to it while the request line carries the full
        // rewritten URI.
        targetHost = URIUtils.extractHost(URI.create(targetUri));
        // parseBoolean gives false for a missing value or anything but "true" in any letter case.
        doLog = Boolean.parseBoolean(getServletConfig().getInitParameter(P_LOG));
        // Redirects and cookies are the client's business, so they pass through unchanged.
        proxyClient = HttpClientBuilder.create()
                .disableRedirectHandling()
                .disableCookieManagement()
                .disableContentCompression()
                .useSystemProperties()
                .build();
    }

    @Override
    public void destroy() {
        // proxyClient is null when init failed before building it.
        if (proxyClient != null) {
            try {
                proxyClient.close();
            } catch (IOException e) {
                // A failed close is only logged, so super.destroy() still runs.
                log.warn("Cannot close proxy http client", e);
            }
        }
        super.destroy();
    }

    @Override
    protected void service(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws ServletException, IOException {
        String method = servletRequest.getMethod();
        String proxyRequestUri = rewriteUrlFromRequest(servletRequest);

        // A body is forwarded only when Content-Length or Transfer-Encoding is present; a request
        // with neither goes out as a plain request.
        HttpRequest proxyRequest = hasBody(servletRequest)
                ? newProxyRequestWithEntity(method, proxyRequestUri, servletRequest)
                : new BasicHttpRequest(method, proxyRequestUri);
        copyRequestHeaders(servletRequest, proxyRequest);
        // This runs after the header copy, so setHeader replaces any copied X-Forwarded-For with
        // the extended chain instead of sending two.
        setXForwardedForHeader(servletRequest, proxyRequest);

        if (doLog) {
            log.info("proxy {} uri: {} -- {}", method, servletRequest.getRequestURI(), proxyRequestUri);
        }

        // try-with-resources closes the upstream response, and with it the pooled connection, even
        // when copying to the client fails.
        try (CloseableHttpResponse proxyResponse = proxyClient.execute(targetHost, proxyRequest)) {
            int statusCode = proxyResponse.getStatusLine().getStatusCode();
            servletResponse.setStatus(statusCode);
            copyResponseHeaders(proxyResponse, servletRequest, servletResponse);
            // A 304 carries no body, so only a zero Content-Length is set and the entity is not
            // read.
            if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
                servletResponse.setIntHeader(HttpHeaders.CONTENT_LENGTH, 0);
            } else {
                copyResponseEntity(proxyResponse.getEntity(), servletResponse);
            }
        }
    }

    /**
     * Request with the original body streamed to the target.
     */
    protected HttpRequest newProxyRequestWithEntity(String method, String proxyRequestUri, HttpServletRequest servletRequest) throws IOException {
        HttpEntityEnclosingRequest eProxyRequest = new BasicHttpEntityEnclosingRequest(method, proxyRequestUri);
        // getContentLengthLong returns -1 for a chunked body, which InputStreamEntity takes as
        // unknown length. The body is streamed straight from the client, so it can be sent only
        // once.
        eProxyRequest.setEntity(new InputStreamEntity(servletRequest.getInputStream(), servletRequest.getContentLengthLong()));
        return eProxyRequest;
    }

    private static boolean hasBody(HttpServletRequest servletRequest) {
        return servletRequest.getHeader(HttpHeaders.CONTENT_LENGTH) != null || servletRequest.getHeader(HttpHeaders.TRANSFER_ENCODING) != null;
    }

    /**
     * Target uri + the request path behind the servlet path (still url-encoded) + the query string.
     */
    protected String rewriteUrlFromRequest(HttpServletRequest servletRequest) {
        // Example: context "/ctx", servlet "/p", request URI "/ctx/p/a/b%20c" and query "q=1" give
        // targetUri + "/a/b%20c?q=1".
        StringBuilder uri = new StringBuilder(targetUri);
        String requestUri = servletRequest.getRequestURI();
        String prefix = servletRequest.getContextPath() + servletRequest.getServletPath();
        if (requestUri.startsWith(prefix)) {
            uri.append(requestUri.substring(prefix.length()));
        } else if (servletRequest.getPathInfo() != null) {
            uri.append(servletRequest.getPathInfo());
        }
        String queryString = servletRequest.getQueryString();
        // An empty query string adds no lone "?".
        if (queryString != null && !queryString.isEmpty()) {
            uri.append('?').append(queryString);
        }
        return uri.toString();
    }

    private void copyRequestHeaders(HttpServletRequest servletRequest, HttpRequest proxyRequest) {
        for (String headerName : Collections.list(servletRequest.getHeaderNames())) {
            // Header names are compared in lower case because HTTP header names ignore case;
            // values keep the caller's spelling.
            String lowerName = headerName.toLowerCase(Locale.ROOT);
            // Content-Length is set from the (possibly rebuilt) entity, Host from the target.
            if (HOP_BY_HOP_HEADERS.contains(lowerName) || lowerName.equals("content-length") || lowerName.equals("host")) {
                continue;
            }
            // Each value of a repeated header is added separately, so none is lost.
            for (String value : Collections.list(servletRequest.getHeaders(headerName))) {
                proxyRequest.addHeader(headerName, value);
            }
        }
    }

    private void setXForwardedForHeader(HttpServletRequest servletRequest, HttpRequest proxyRequest) {
        String forHeaderName = "X-Forwarded-For";
        // Example: an incoming "a, b" from remote address c becomes "a, b, c"; without an incoming
        // header it is just "c".
        String forHeader = servletRequest.getRemoteAddr();
        String existingForHeader = servletRequest.getHeader(forHeaderName);
        if (existingForHeader != null) {
            forHeader = existingForHeader + ", " + forHeader;
        }
        proxyRequest.setHeader(forHeaderName, forHeader);
        // The scheme tells the target whether the original client used http or https.
        proxyRequest.setHeader("X-Forwarded-Proto", servletRequest.getScheme());
    }

    private void copyResponseHeaders(CloseableHttpResponse proxyResponse, HttpServletRequest servletRequest, HttpServletResponse servletResponse) {
        for (Header header : proxyResponse.getAllHeaders()) {
            // Hop-by-hop headers of the target's response are dropped, like those of the request.
            if (HOP_BY_HOP_HEADERS.contains(header.getName().toLowerCase(Locale.ROOT))) {
                continue;
            }
            String value = header.getValue();
            if (header.getName().equalsIgnoreCase(HttpHeaders.LOCATION)) {
                value = rewriteLocation(value, servletRequest);
            }
            servletResponse.addHeader(header.getName(), value);
        }
    }

    /**
     * A redirect to the target is turned into a redirect to this servlet's path.
     */
    private String rewriteLocation(String location, HttpServletRequest servletRequest) {
        // Locations pointing elsewhere pass unchanged; only those that start with targetUri are
        // rewritten.
        if (!location.startsWith(targetUri)) {
            return location;
        }
        StringBuffer requestUrl = servletRequest.getRequestURL();
        // hostEnd is the first "/" after "://", so everything before it is the scheme, host and
        // port the client used. When there is no path, the whole URL is taken.
        int hostEnd = requestUrl.indexOf("/", requestUrl.indexOf("://") + 3);
        String ownBase = (hostEnd < 0 ? requestUrl.toString() : requestUrl.substring(0, hostEnd)) + servletRequest.getContextPath() + servletRequest.getServletPath();
        // Example: with targetUri T, Location T + "/login" becomes the client's scheme and host +
        // context path + servlet path + "/login".
        return ownBase + location.substring(targetUri.length());
    }

    private void copyResponseEntity(@Nullable HttpEntity entity, HttpServletResponse servletResponse) throws IOException {
        // A response without an entity writes no body.
        if (entity == null) {
            return;
        }
        try {
            OutputStream servletOutputStream = servletResponse.getOutputStream();
            entity.writeTo(servletOutputStream);
        } finally {
            // The entity is consumed in finally, so the connection is released even when writing
            // to the client throws.
            EntityUtils.consumeQuietly(entity);
        }
    }
}
