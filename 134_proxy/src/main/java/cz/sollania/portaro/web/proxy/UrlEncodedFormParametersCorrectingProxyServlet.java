/*
 * Forwards requests through the parent proxy servlet, but replaces the body of each
 * form-urlencoded POST with one rebuilt from the parameters the servlet container has already
 * parsed. The request matcher picks those requests; every other request keeps the parent's body
 * handling. The rebuilt body is always encoded as UTF-8.
 */
package cz.sollania.portaro.web.proxy;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;
import org.springframework.security.web.util.matcher.AndRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

public class UrlEncodedFormParametersCorrectingProxyServlet extends ProxyServlet {

    /**
     * Charset of the rebuilt form body, applied whatever charset the incoming request declared.
     */
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * Drops any content-type parameters before comparing, so "application/x-www-form-urlencoded;
     * charset=ISO-8859-1" matches; a request with no content type never matches.
     */
    private final RequestMatcher postWithFormUrlEncodedRequestMatcher = new AndRequestMatcher(
            PathPatternRequestMatcher.withDefaults().matcher(HttpMethod.POST, "/**"),
            request -> request.getContentType() != null && MediaType.APPLICATION_FORM_URLENCODED_VALUE.equalsIgnoreCase(request.getContentType().split(";")[0].trim()));

    @Override
    protected HttpRequest newProxyRequestWithEntity(String method, String proxyRequestUri, HttpServletRequest servletRequest)
    		throws IOException {

        // Matches POST requests of the form media type, with or without a charset suffix (the
        // container parses the body of both).
        if (postWithFormUrlEncodedRequestMatcher.matches(servletRequest)) {
            return createUrlEncodedFormRequest(method, proxyRequestUri, servletRequest);
        }
        // Requests that don't match keep the parent's body handling.
        return super.newProxyRequestWithEntity(method, proxyRequestUri, servletRequest);
    }

    /**
     * Rebuilds the proxied request entity from the servlet's parsed parameters
     * and sends it as "x-www-form-urlencoded".
     */
    private HttpRequest createUrlEncodedFormRequest(String method, String proxyRequestUri, HttpServletRequest servletRequest) {
        HttpEntityEnclosingRequest eProxyRequest = new BasicHttpEntityEnclosingRequest(method, proxyRequestUri);
        List<BasicNameValuePair> params = new ArrayList<>();
        // The servlet parameter map merges query-string and body parameters, so query parameters
        // are also written into the forwarded body.
        for (Map.Entry<String, String[]> parameterEntry : servletRequest.getParameterMap().entrySet()) {
            String parameterName = parameterEntry.getKey();
            // Each value of a repeated name becomes its own pair, so "a=1&a=2" stays two pairs; an
            // empty map yields an empty body.
            for (String parameterEntryValue : parameterEntry.getValue()) {
                params.add(new BasicNameValuePair(parameterName, parameterEntryValue));
            }
        }
        eProxyRequest.setEntity(new UrlEncodedFormEntity(params, CHARSET));
        return eProxyRequest;
    }
}
