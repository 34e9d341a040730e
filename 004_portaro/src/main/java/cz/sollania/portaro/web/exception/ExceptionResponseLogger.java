/*
 * Contract for logging an exception raised while handling a request, at two levels.
 */
package cz.sollania.portaro.web.exception;

import jakarta.servlet.http.HttpServletRequest;

public interface ExceptionResponseLogger {
  void log(HttpServletRequest request, Exception e);

  enum LogLevel {
    DEBUG, ERROR
  }

}
