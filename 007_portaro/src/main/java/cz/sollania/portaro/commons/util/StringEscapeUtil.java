/*
 * Thin static delegations to Apache Commons Text StringEscapeUtils, so callers escape XML 1.0, CSV
 * and HTML 4 through one project class.
 */
package cz.sollania.portaro.commons.util;

import org.apache.commons.text.StringEscapeUtils;

public class StringEscapeUtil {

  public static String escapeXml10(final String input) {
    return StringEscapeUtils.escapeXml10(input);
  }

  public static String escapeCsv(final String input) {
    return StringEscapeUtils.escapeCsv(input);
  }

  public static String escapeHtml4(final String input) {
    return StringEscapeUtils.escapeHtml4(input);
  }

}
