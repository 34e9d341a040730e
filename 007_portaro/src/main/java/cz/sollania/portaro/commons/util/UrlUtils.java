/*
 * String helpers for URLs and for servlet request data. The public host and port of a request come
 * from the Host header, then from the first X-Forwarded-Host entry, and finally from the request
 * URL with its scheme and path removed. Pure string helpers strip the query, a trailing slash or
 * the scheme, pull out the last path segment, or detect http or https by a case-insensitive
 * prefix. Query-string helpers parse the raw query with Apache HttpCore as UTF-8 and group
 * repeated names into lists.
 */
package cz.sollania.portaro.commons.util;

import jakarta.servlet.http.HttpServletRequest;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.net.URLEncodedUtils;

public class UrlUtils {

    public static String getPublicRequestHostAndPort(HttpServletRequest request) {
        // if request sent directly - contains host header:
        Optional<String> host = getHostHeaderValue(request);
        // Host is checked first, so when both headers exist the Host value is returned and
        // X-Forwarded-Host is ignored.
        if(host.isPresent()){return host.get();}

        // if reverse proxy is used - may contain x-forwarded-host:
        Optional<String> xForwardedHost = getXForwardedHostHeaderValue(request);
        if(xForwardedHost.isPresent()){return xForwardedHost.get();}

        // neither of the headers is present:
        String byRequestUrl = removeScheme(request.getRequestURL().toString());
        if(byRequestUrl.contains("/")) {
            byRequestUrl = byRequestUrl.substring(0, byRequestUrl.indexOf("/"));
        }

        return byRequestUrl;
    }

    public static String getPublicRequestPathInfo(HttpServletRequest request) {
        // Path info of the request, empty string when there is none
        return StringUtil.notNullString(request.getPathInfo());
    }

    public static Optional<String> getXForwardedHostHeaderValue(HttpServletRequest request) {
        return getXForwardedHeaderValue(request, "X-Forwarded-Host");
    }

    /**
     * Returns empty when the header is missing or has no length; otherwise the value is split on
     * commas and only the first entry is kept.
     */
    private static Optional<String> getXForwardedHeaderValue(HttpServletRequest request, String headerName) {
        String xForwarderFor = request.getHeader(headerName);
        if(StringUtil.hasLength(xForwarderFor)){
            // We are interested only in the first value, which is the value of the first proxy client address:
            List<String> hopUrls = ListUtil.toList(xForwarderFor, ",");

            if(ListUtil.hasLength(hopUrls)){
                return Optional.of(hopUrls.getFirst());
            }
        }
        return Optional.empty();
    }

    public static Optional<String> getHostHeaderValue(HttpServletRequest request) {
        String originalRequestHost = "host";
        String headerValue = request.getHeader(originalRequestHost);
        if(StringUtil.hasLength(headerValue)) {
            return Optional.of(headerValue);
        }
        return Optional.empty();
    }

    /**
     * Example: a/b?x=1 becomes a/b. A URL without '?' is returned as given.
     */
    public static String removeParametersPart(@NonNull String url) {
        Objects.requireNonNull(url, "url is marked non-null but is null");
        int indexOfQuestionMark = url.indexOf('?');
        if(indexOfQuestionMark >= 0){
            url = url.substring(0, indexOfQuestionMark);
        }
        return url;
    }

    public static String removeTrailingSlash(@NonNull String url) {
        Objects.requireNonNull(url, "url is marked non-null but is null");
        // Precondition: url must not be empty, because charAt(length - 1) throws on an empty
        // string. Only one trailing slash is removed, so a//  ending keeps one slash.
        char lastIndexOfSlash = url.charAt(url.length() - 1);
        if(lastIndexOfSlash == '/'){
            url = url.substring(0, url.length()-1);
        }
        return url;
    }

    public static String getFilenameFromUrl(@NonNull String url) {
        Objects.requireNonNull(url, "url is marked non-null but is null");
        // Ordering is important here!!! (have to be first removed questionmark-part, only after slash-part):
        url = removeParametersPart(url);
        url = removeTrailingSlash(url);

        int lastIndexOfSlash = url.lastIndexOf('/');
        // When the only slash is at index 0, or there is none, the whole string is returned, so
        // /file stays /file.
        if(lastIndexOfSlash<=0){
            return url;
        } else {
            return url.substring(lastIndexOfSlash+1);
        }
    }

    public static String getProtocol(@NonNull String url) {
        Objects.requireNonNull(url, "url is marked non-null but is null");
        // Matching is case-insensitive, but the returned value is always lowercase. Any other
        // scheme, such as ftp, or a URL with no scheme throws.
        if(url.toLowerCase().startsWith("http://")){
            return "http";
        } else if(url.toLowerCase().startsWith("https://")){
            return "https";
        } else {
            throw new IllegalArgumentException(String.format("Given url %s does not contain protocol", url));
        }
    }

    public static String removeScheme(@NonNull String url) {
        Objects.requireNonNull(url, "url is marked non-null but is null");
        if(url.toLowerCase().startsWith("http://")){
            return url.substring("http://".length());
        } else if(url.toLowerCase().startsWith("https://")){
            return url.substring("https://".length());
        } else {
            return url;
        }
    }

    public static String replaceHttpToHttps(@NonNull String url) {
        Objects.requireNonNull(url, "url is marked non-null but is null");
        url = "https://" + removeScheme(url);
        if(url.contains(":8080")) {
            url = url.replace(":8080", "");
        }
        return url;
    }

    public static String encodeUrlParameter(@NonNull String url) {
        Objects.requireNonNull(url, "url is marked non-null but is null");
        // Uses form encoding, so a space becomes + rather than %20.
        return URLEncoder.encode(url, StandardCharsets.UTF_8);
    }

    public static List<NameValuePair> getQueryParamsAsList(HttpServletRequest request) {
        // With no query string the result is an empty, mutable ArrayList rather than a parse of
        // null.
        return request.getQueryString() == null ? new ArrayList<>(): URLEncodedUtils.parse(request.getQueryString(), StandardCharsets.UTF_8);
    }

    // Tady musi byt lista, protoze 1 parametr se muze v URL opakvat vickrat:
    public static Map<String, List<String>> getQueryParamsAsMap(HttpServletRequest request) {
        List<NameValuePair> list = getQueryParamsAsList(request);
        Map<String, List<String>> result = new HashMap<>();

        // Values keep their order of appearance under each name: a=1&b=2&a=3 gives a=[1, 3] and
        // b=[2]. The HashMap does not keep the order of names.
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

    public static URL createUrl(String url){
        try {
            // URI.create throws IllegalArgumentException itself for bad syntax;
            // MalformedURLException from toURL is wrapped so callers see IllegalArgumentException
            // in both cases.
            return URI.create(url).toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(String.format("Cannot create URL from %s", url), e);
        }
    }

}
