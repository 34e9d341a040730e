/*
 * Contract for copying a Spring ResponseEntity onto a servlet response.
 */
package cz.sollania.portaro.web;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.http.ResponseEntity;

public interface ResponseEntityHttpResponseWriter {

  void write(HttpServletResponse response, ResponseEntity<?> responseEntity);

}
