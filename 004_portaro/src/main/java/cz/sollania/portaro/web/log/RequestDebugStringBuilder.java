/*
 * Contract for rendering a request as multi-line text for logs.
 */
package cz.sollania.portaro.web.log;

import jakarta.servlet.http.HttpServletRequest;

public interface RequestDebugStringBuilder {

  String getRequestDebugString(HttpServletRequest request);

}
