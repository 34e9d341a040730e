/*
 * Contract for turning an exception and its request into an optional response body.
 */
package cz.sollania.portaro.web.exception;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

public interface ExceptionObjectResolver<EXC extends Throwable> {
    Optional<?> resolve(EXC e, HttpServletRequest request);
}
