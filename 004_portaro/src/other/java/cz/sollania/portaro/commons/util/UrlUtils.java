/*
 * Static, stateless helpers for HTTP requests and URL strings: resolving the public host, trimming
 * query strings, trailing slashes and schemes, and reading query parameters. The host lookup tries
 * the Host header, then the first X-Forwarded-Host entry, and finally the request URL stripped by
 * removeScheme. getFilenameFromUrl chains removeParametersPart and removeTrailingSlash before
 * taking the last path segment.
 */
package cz.sollania.portaro.commons.util;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.net.URLEncodedUtils;

/**
 * Class for purposes of url manipulation.
 */
public class UrlUtils {
    
    /**
     * Public host (and port) of the request, taken from the Host header.
     * <p>
     * If not present, we use X-Forwarded-Host header.
     * <p>
     * If not present, we use base request URL.
     *
     * @param request
     * @return host and optional port
     */
    public static String getPublicRequestHostAndPort(HttpServletRequest request) {
        Optional<String> host = getHostHeaderValue(request);
        if (host.isPresent()) {
            return host.get();
        } else {
            Optional<String> xForwardedHost = getXForwardedHostHeaderValue(request);
            if (xForwardedHost.isPresent()) {
                return xForwardedHost.get();
            } else {
                String byRequestUrl = removeScheme(request.getRequestURL().toString());
                if (byRequestUrl.contains("/")) {
                    byRequestUrl = byRequestUrl.substring(0, byRequestUrl.indexOf("/"));
                }
                return byRequestUrl;
            }
        }
    }

    public static String getPublicRequestPathInfo(HttpServletRequest request) {
        return StringUtil.notNullString(request.getPathInfo());
    }

    /***
     * Conventional X-Forwarded-Host header which holds original requested host.
     */
    public static Optional<String> getXForwardedHostHeaderValue(HttpServletRequest request) {
        return getXForwardedHeaderValue(request, "X-Forwarded-Host");
    }

    /**
     * Splits the header on commas and returns the first entry, which by convention is the hop
     * nearest the client. Returns empty when the header is absent or the split yields no entries.
     */
    private static Optional<String> getXForwardedHeaderValue(HttpServletRequest request, String headerName) {
        String xForwarderFor = request.getHeader(headerName);
        if (StringUtil.hasLength(xForwarderFor)) {
            List<String> hopUrls = ListUtil.toList(xForwarderFor, ",");
            if (ListUtil.hasLength(hopUrls)) {
                return Optional.of(hopUrls.get(0));
            }
        }
        return Optional.empty();
    }

    /***
     * Value of the Host header.
     */
    public static Optional<String> getHostHeaderValue(HttpServletRequest request) {
        // Servlet containers match header names case-insensitively, so the lowercase name finds
        // Host.
        final String originalRequestHost = "host";
        String headerValue = request.getHeader(originalRequestHost);
        if (StringUtil.hasLength(headerValue)) {
            return Optional.of(headerValue);
        } else {
            return Optional.empty();
        }
    }

    /***
     * Removes all behind question mark, that is URL parameters.
     */
    public static String removeParametersPart(String url) {
        // Cuts at the first question mark; a URL without one is returned unchanged.
        int indexOfQuestionMark = url.indexOf('?');
        if (indexOfQuestionMark >= 0) {
            url = url.substring(0, indexOfQuestionMark);
        }
        return url;
    }

    /**
     * Removes trailing slash, if exists.
     */
    public static String removeTrailingSlash(String url) {
        // The empty check guards charAt(length - 1), which would throw on an empty string. Only
        // one trailing slash is removed.
        if (url.isEmpty()) {
            return url;
        }
        char lastIndexOfSlash = url.charAt(url.length() - 1);
        if (lastIndexOfSlash == '/') {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String getFilenameFromUrl(String url) {
        url = removeParametersPart(url);
        url = removeTrailingSlash(url);
        // Example: /docs/report.pdf/?v=2 becomes /docs/report.pdf, the last slash is at index 5,
        // and report.pdf is returned.
        int lastIndexOfSlash = url.lastIndexOf('/');
        // With no slash the string is returned as is. A slash only at index 0 also returns the
        // whole string, so /file stays /file.
        if (lastIndexOfSlash <= 0) {
            return url;
        } else {
            return url.substring(lastIndexOfSlash + 1);
        }
    }

    /**
     * Gets protocol (e.g. http or https). Does not contain colon ':' and slashes '//'.
     */
    public static String getProtocol(String url) {
        if (url.toLowerCase().startsWith("http://")) {
            return "http";
        } else if (url.toLowerCase().startsWith("https://")) {
            return "https";
        } else {
            throw new IllegalArgumentException(String.format("Given url %s does not contain protocol", url));
        }
    }

    /**
     * Removes http(s)://.
     */
    public static String removeScheme(String url) {
        // Only the prefix match ignores case; the rest of the URL keeps its casing. URLs without
        // an http or https scheme pass through unchanged.
        if (url.toLowerCase().startsWith("http://")) {
            return url.substring("http://".length());
        } else if (url.toLowerCase().startsWith("https://")) {
            return url.substring("https://".length());
        } else {
            return url;
        }
    }

    /**
     * Replaces http:// to https:// and redundant 8080 port number to empty string.
     */
    public static String replaceHttpToHttps(String url) {
        url = "https://" + removeScheme(url);
        if (url.contains(":8080")) {
            url = url.replace(":8080", "");
        }
        return url;
    }

    /**
     * Uses form encoding in UTF-8, so a space becomes + rather than %20; suited to query parameter
     * values.
     */
    public static String encodeUrlParameter(String url) {
        return URLEncoder.encode(url, StandardCharsets.UTF_8);
    }

    public static List<NameValuePair> getQueryParamsAsList(HttpServletRequest request) {
        // A request with no query string yields an empty mutable list instead of parsing null.
        return request.getQueryString() == null ?
            new ArrayList<NameValuePair>() :
            URLEncodedUtils.parse(request.getQueryString(), StandardCharsets.UTF_8);
    }

    /**
     * Due to general definition of URL, one key may have more values.
     */
    public static Map<String, List<String>> getQueryParamsAsMap(HttpServletRequest request) {
        // Values for a key keep the order they had in the query, e.g. a=1&b=2&a=3 gives a -> [1,
        // 3] and b -> [2].
        List<NameValuePair> list = getQueryParamsAsList(request);
        Map<String, List<String>> result = new HashMap<>();
        for (NameValuePair pair : list) {
            List<String> valueList;
            if (result.containsKey(pair.getName())) {
                valueList = result.get(pair.getName());
            } else {
                valueList = new ArrayList<>();
                result.put(pair.getName(), valueList);
            }
            valueList.add(pair.getValue());
        }
        return result;
    }
}
