/*
 * Static helpers that read a servlet request to rebuild its URL and to guess the wanted response
 * format or source from parameters and the Accept header.
 */
package cz.sollania.portaro.web;

import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;

public class ResponseHelper {


  public static final String FORMAT_PARAMETER_NAME = "format";
  public static final String FORMAT_JSON_PARAMETER_VALUE = "json";

  public static final String SOURCE_PARAMETER_NAME = "source";
  public static final String SOURCE_MENU_PARAMETER_VALUE = "menu";


  public static String getFullRequestUrl(HttpServletRequest request) {
    // The query is added with a question mark only when one is present, e.g. /search with q=x
    // gives /search?q=x.
    return request.getRequestURL() +
            (request.getQueryString() != null ? "?" + request.getQueryString() : "");
  }

  public static boolean isRequestForJson(HttpServletRequest request) {
    // The format parameter must equal json exactly. The Accept header is lower-cased first, so
    // application/JSON also matches.
    return StringUtil.notNullString(request.getParameter(FORMAT_PARAMETER_NAME)).equals(FORMAT_JSON_PARAMETER_VALUE) ||
            StringUtil.notNullString(request.getHeader("Accept")).toLowerCase().contains("application/json");
  }

  public static boolean isRequestForXml(HttpServletRequest request) {
    return StringUtil.notNullString(request.getHeader("Accept")).toLowerCase().contains("application/xml");
  }

  public static boolean isRequestForHtml(HttpServletRequest request) {
    // Either HTML media type in Accept counts.
    return StringUtil.notNullString(request.getHeader("Accept")).toLowerCase().contains("text/html") ||
            StringUtil.notNullString(request.getHeader("Accept")).toLowerCase().contains("application/xhtml+xml");
  }

  public static boolean isMenuSource(HttpServletRequest request) {
    return StringUtil.notNullString(request.getParameter(SOURCE_PARAMETER_NAME)).equals(SOURCE_MENU_PARAMETER_VALUE);
  }


}
