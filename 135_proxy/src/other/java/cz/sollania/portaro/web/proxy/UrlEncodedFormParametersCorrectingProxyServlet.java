/*
 * Forwards requests through the proxy, but rebuilds the body of POST requests with a
 * form-urlencoded Content-Type from the servlet's parsed parameter map and re-encodes it as UTF-8.
 * newProxyRequestWithEntity tests each request against the matcher and hands it either to
 * createUrlEncodedFormRequest or to the inherited behaviour.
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
import org.springframework.security.web.util.matcher.AndRequestMatcher;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestHeaderRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * Proxy servlet which, for url-encoded form POST requests, builds the proxied request body
 * from the already parsed request parameters instead of forwarding the original body.
 */
public class UrlEncodedFormParametersCorrectingProxyServlet extends ProxyServlet {

    public static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * Matches any path with method POST. The header check compares the whole Content-Type value,
     * so a value with a charset suffix such as "; charset=UTF-8" does not match and goes down the
     * default path.
     */
    private final RequestMatcher postWithFormUrlEncodedRequestMatcher =
            new AndRequestMatcher(
                    new AntPathRequestMatcher("**", "POST"),
                    new RequestHeaderRequestMatcher("Content-Type", "application/x-www-form-urlencoded")
            );

    @Override
    protected HttpRequest newProxyRequestWithEntity(String method, String proxyRequestUri,
                                                    HttpServletRequest servletRequest) throws IOException {

        if (postWithFormUrlEncodedRequestMatcher.matches(servletRequest)) {
            return createUrlEncodedFormRequest(method, proxyRequestUri, servletRequest);
        }

        return super.newProxyRequestWithEntity(method, proxyRequestUri, servletRequest);
    }

    private HttpRequest createUrlEncodedFormRequest(String method, String proxyRequestUri, HttpServletRequest servletRequest) {
        HttpEntityEnclosingRequest eProxyRequest = new BasicHttpEntityEnclosingRequest(method, proxyRequestUri);

        List<BasicNameValuePair> params = new ArrayList<>();
        // The parameter map merges query-string and body parameters, so query parameters also end
        // up in the rebuilt body. A name with two values, such as a=1&a=2, gives two pairs in
        // their original order.
        for (Map.Entry<String, String[]> parameterEntry : servletRequest.getParameterMap().entrySet()) {
            String parameterName = parameterEntry.getKey();
            for (String parameterEntryValue : parameterEntry.getValue()) {
                params.add(new BasicNameValuePair(parameterName, parameterEntryValue));
            }
        }

        // Encodes the pairs as a UTF-8 form body whatever charset the client used, and the entity
        // carries its own form Content-Type.
        eProxyRequest.setEntity(new UrlEncodedFormEntity(params, CHARSET));

        return eProxyRequest;
    }

}
