package cz.sollania.portaro.appserver.handler;

import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jdom2.Document;

/**
 * Throws the exception made from the appserver's error message, so callers can catch a named
 * exception instead of a generic appserver error.
 */
@RequiredArgsConstructor
public class NamedExceptionThrowingErrorHandler<REQ> implements ConcreteErrorHandler<REQ, Object> {

    @NonNull private final Function<String, ? extends RuntimeException> exceptionFactory;

    public static <REQ> NamedExceptionThrowingErrorHandler<REQ> ofMessageConsuming(@NonNull Function<String, ? extends RuntimeException> exceptionFactory) {
        return new NamedExceptionThrowingErrorHandler<>(exceptionFactory);
    }

    @Override
    public Object handle(REQ request, int errorNumber, String errorMessage, Document xml) {
        throw exceptionFactory.apply(errorMessage);
    }
}
