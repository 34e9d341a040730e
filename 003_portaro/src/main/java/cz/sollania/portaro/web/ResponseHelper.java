/*
 * Static helpers that read a servlet request to decide which response format the client wants and
 * to rebuild the full URL it called. The JSON check accepts either a format query parameter or the
 * Accept header, while the XML and HTML checks look only at the Accept header. isMenuSource tests
 * the source parameter for the menu value.
 */
package cz.sollania.portaro.web;

import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class ResponseHelper {
    public static final String FORMAT_PARAMETER_NAME = "format";
    public static final String FORMAT_JSON_PARAMETER_VALUE = "json";
    public static final String SOURCE_PARAMETER_NAME = "source";
    public static final String SOURCE_MENU_PARAMETER_VALUE = "menu";

    public static String getFullRequestUrl(HttpServletRequest request) {
        // The query string is appended after "?" only when present; a request URL ending in
        // /search with query q=x gives .../search?q=x, and one with no query gives the URL alone.
        return String.valueOf(request.getRequestURL()) + (request.getQueryString() != null ? "?" + request.getQueryString() : "");
    }

    public static boolean isRequestForJson(HttpServletRequest request) {
        // The parameter must equal "json" exactly, case included, while the Accept header is
        // lowercased and searched for the media type as a substring, so a value with parameters
        // such as a charset still matches.
        return StringUtil.notNullString(request.getParameter(FORMAT_PARAMETER_NAME)).equals(FORMAT_JSON_PARAMETER_VALUE) ||
                StringUtil.notNullString(request.getHeader(HttpHeaders.ACCEPT)).toLowerCase().contains(MediaType.APPLICATION_JSON.toString());
    }

    public static boolean isRequestForXml(HttpServletRequest request) {
        return StringUtil.notNullString(request.getHeader(HttpHeaders.ACCEPT)).toLowerCase().contains(MediaType.APPLICATION_XML.toString());
    }

    public static boolean isRequestForHtml(HttpServletRequest request) {
        // Either HTML or XHTML in the Accept header counts as an HTML request.
        return StringUtil.notNullString(request.getHeader(HttpHeaders.ACCEPT)).toLowerCase().contains(MediaType.TEXT_HTML.toString())
                || StringUtil.notNullString(request.getHeader(HttpHeaders.ACCEPT)).toLowerCase().contains(MediaType.APPLICATION_XHTML_XML.toString());
    }

    public static boolean isMenuSource(HttpServletRequest request) {
        return StringUtil.notNullString(request.getParameter(SOURCE_PARAMETER_NAME)).equals(SOURCE_MENU_PARAMETER_VALUE);
    }
}
