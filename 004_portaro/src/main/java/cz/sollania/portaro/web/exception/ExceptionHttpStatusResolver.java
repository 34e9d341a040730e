/*
 * Maps an exception to an HTTP status; by default every exception gets 500.
 */
package cz.sollania.portaro.web.exception;

import org.springframework.http.HttpStatus;

public interface ExceptionHttpStatusResolver {
  default HttpStatus resolve(Throwable e){
    return HttpStatus.INTERNAL_SERVER_ERROR;
  }
}
