/*
 * Builds a URL string step by step from a scheme, host and port, context path, path and an ordered
 * list of query parameters. Each part lives in its own field and is joined only in build. The
 * setters trim their input and strip stray separators so that build can insert exactly one ':',
 * '//', '/', '?' or '&' between parts. Parameters are a list of name/value entries, so duplicate
 * names are kept in insertion order.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.util.UrlUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.hc.core5.http.NameValuePair;
import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

public class UrlCreator {
    private String scheme = null;
    private String domainAndPort = null;
    private String contextPath = null;
    private String path = null;
    private List<Map.Entry<String, Object>> parameters = new ArrayList<>();

    public static UrlCreator byRequest(HttpServletRequest request, @Nullable String publicServerUrl, String publicContextPath) {
        UrlCreator urlCreator = new UrlCreator();
        if (StringUtil.hasLength(publicServerUrl)) {
            urlCreator.serverBaseUrl(publicServerUrl.substring(0, publicServerUrl.length() - publicContextPath.length()));
        }
        urlCreator.contextPath(publicContextPath);
        urlCreator.pathFromRequest(request);
        urlCreator.queryFromRequest(request);
        return urlCreator;
    }

    public UrlCreator scheme(String scheme) {
        scheme = StringUtil.notBlankTrimmedString(scheme);
        scheme = removeTrailing(scheme, "//");
        scheme = removeTrailing(scheme, ":");
        this.scheme = scheme;
        return this;
    }

    public UrlCreator https() {
        return scheme("https");
    }

    public UrlCreator domainAndPort(String domainAndPort) {
        domainAndPort = StringUtil.notBlankTrimmedString(domainAndPort);
        // Strips at most one leading ':' and two leading '/'. Each trailing character is stripped
        // once, in the order '/', '#', '?'. For example, "://host:8080/" ends up as "host:8080".
        domainAndPort = removeStarting(domainAndPort, ":");
        domainAndPort = removeStarting(domainAndPort, "/");
        domainAndPort = removeStarting(domainAndPort, "/");
        domainAndPort = removeTrailing(domainAndPort, "/");
        domainAndPort = removeTrailing(domainAndPort, "#");
        domainAndPort = removeTrailing(domainAndPort, "?");
        this.domainAndPort = domainAndPort;
        return this;
    }

    public UrlCreator serverBaseUrl(String serverBaseUrl) {
        Assert.notNull(serverBaseUrl, "serverBaseUrl cannot be null");
        if (serverBaseUrl.contains("//")) {
            String[] split = serverBaseUrl.split("//");
            scheme(split[0]);
            domainAndPort(split[1]);
        } else {
            domainAndPort(serverBaseUrl);
        }
        return this;
    }

    /**
     * Replaces any earlier path. Each segment is converted with toString, trimmed and stripped of
     * one leading and one trailing '/'. Empty segments are skipped, so ("/a/", "", "b") gives
     * "a/b".
     */
    public UrlCreator path(Object... path) {
        StringBuilder sb = new StringBuilder();
        for (Object dirObj : path) {
            String dir = dirObj.toString();
            dir = StringUtil.notNullString(dir).trim();
            dir = removeStarting(dir, "/");
            dir = removeTrailing(dir, "/");
            dir = removeTrailing(dir, "#");
            dir = removeTrailing(dir, "?");
            if (!dir.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append("/");
                }
                sb.append(dir);
            }
        }
        this.path = sb.toString();
        return this;
    }

    public UrlCreator pathFromRequest(HttpServletRequest request) {
        path(UrlUtils.getPublicRequestPathInfo(request));
        return this;
    }

    public UrlCreator contextPath(String contextPath) {
        // Drops one leading '/' and one trailing '/', so "/lib/" is stored as "lib" and build
        // writes it back as "/lib".
        contextPath = StringUtil.notBlankTrimmedString(contextPath);
        contextPath = removeStarting(contextPath, "/");
        contextPath = removeTrailing(contextPath, "/");
        contextPath = removeTrailing(contextPath, "#");
        contextPath = removeTrailing(contextPath, "?");
        this.contextPath = contextPath;
        return this;
    }

    public UrlCreator removeContextPath() {
        this.contextPath = null;
        return this;
    }

    public UrlCreator queryFromRequest(HttpServletRequest request) {
        List<NameValuePair> paramsList = UrlUtils.getQueryParamsAsList(request);
        for (NameValuePair paramNameValue : paramsList) {
            addParameter(paramNameValue.getName(), paramNameValue.getValue());
        }
        return this;
    }

    public UrlCreator query(String query) {
        query = StringUtil.notBlankTrimmedString(query);
        // An empty query clears every parameter. A non-empty one is appended to the existing
        // parameters rather than replacing them.
        if (StringUtil.isNullOrEmpty(query)) {
            parameters.clear();
            return this;
        }
        query = removeStarting(query, "?");
        query = removeTrailing(query, "#");
        String[] parameterStrings = query.split("&");
        for (String parameterString : parameterStrings) {
            // A pair without '=' is added with a null value, which build writes as the bare name.
            // For example, "a&b=1" gives a and b=1.
            String[] nameValueStrings = parameterString.split("=");
            String name = null;
            String value = null;
            if (nameValueStrings.length >= 1 && nameValueStrings[0] != null) {
                name = nameValueStrings[0];
                if (nameValueStrings.length >= 2) {
                    value = nameValueStrings[1];
                }
                addParameter(name, value);
            }
        }
        return this;
    }

    public UrlCreator addParameters(Map<String, List<Object>> multiValueMap) {
        for (Map.Entry<String, List<Object>> parameter : multiValueMap.entrySet()) {
            for (Object singleParamValue : parameter.getValue()) {
                addParameter(parameter.getKey(), singleParamValue);
            }
        }
        return this;
    }

    public UrlCreator addMultiValueParameter(String name, List<?> valuesOfSameName) {
        valuesOfSameName.forEach(singleValue -> {
            addParameter(name, singleValue);
        });
        return this;
    }

    public UrlCreator addParameter(String name, Object value) {
        parameters.add(new AbstractMap.SimpleEntry<>(name, value));
        return this;
    }

    /**
     * Removing every entry with this name first leaves the name with exactly one value. That entry
     * goes to the end of the list, not to its old position.
     */
    public UrlCreator setParameter(String name, Object value) {
        removeParameters(name);
        addParameter(name, value);
        return this;
    }

    public UrlCreator removeParameters(final String name) {
        ListUtil.retainItems(parameters, parameter -> {
            return !parameter.getKey().equals(name);
        });
        return this;
    }

    public UrlCreator transformParameters(Converter<Map.Entry<String, Object>, Map.Entry<String, Object>> converter) {
        this.parameters = ListUtil.convert(parameters, converter);
        return this;
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        if (scheme != null) {
            sb.append(scheme).append(":");
        }
        if (domainAndPort != null) {
            sb.append("//").append(domainAndPort);
        }
        if (contextPath != null) {
            sb.append("/").append(contextPath);
        }
        if (path != null) {
            sb.append("/").append(path);
        }
        if (ListUtil.hasLength(parameters)) {
            boolean questionMarkWritten = false;
            for (Map.Entry<String, Object> parameter : parameters) {
                if (!questionMarkWritten) {
                    sb.append("?");
                    questionMarkWritten = true;
                } else {
                    sb.append("&");
                }
                sb.append(parameter.getKey());
                Object paramValue = parameter.getValue();
                // A null value writes just the name with no '='. Only values are URL-encoded;
                // names are written as given.
                if (paramValue != null) {
                    sb.append("=");
                    sb.append(UrlUtils.encodeUrlParameter(String.valueOf(paramValue)));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Removes one occurrence only and passes null through, so the setters can chain these calls on
     * a null value.
     */
    private String removeStarting(String s, String start) {
        if (s != null && s.startsWith(start)) {
            s = s.substring(start.length());
        }
        return s;
    }

    private String removeTrailing(String s, String trail) {
        if (s != null && s.endsWith(trail)) {
            s = s.substring(0, s.length() - trail.length());
        }
        return s;
    }
}
