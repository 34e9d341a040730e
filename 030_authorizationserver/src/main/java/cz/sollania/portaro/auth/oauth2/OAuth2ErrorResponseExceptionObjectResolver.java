/*
 * Builds the OAuth2 error body for exceptions on requests picked out by the matcher. The error
 * code comes from the exception type. For login failures it also depends on whether a handler had
 * already been matched. The description comes from the user-friendly text resolver. LinkedHashMap
 * keeps "error" before "error_description" in the serialized body.
 */
package cz.sollania.portaro.auth.oauth2;

import cz.sollania.portaro.auth.BadLoginCredentialsException;
import cz.sollania.portaro.commons.localization.UserFriendlyExceptionTextResolver;
import cz.sollania.portaro.security.NotLoggedInException;
import cz.sollania.portaro.web.exception.ExceptionObjectResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.servlet.HandlerMapping;

/**
 * Answers exceptions of requests matching the given matcher with an OAuth2 error body (RFC 6749, 5.2):
 * "error" code and "error_description" text. Other requests get no answer from this resolver.
 */
@RequiredArgsConstructor
public class OAuth2ErrorResponseExceptionObjectResolver implements ExceptionObjectResolver<Exception> {

    @NonNull
    private final RequestMatcher requestMatcher;

    @NonNull
    private final UserFriendlyExceptionTextResolver userFriendlyExceptionTextResolver;

    @Override
    public Optional<?> resolve(Exception e, HttpServletRequest request) {
        // Returning empty leaves the exception to other resolvers, so requests outside the matcher
        // keep their usual error format.
        if (!requestMatcher.matches(request)) {
            return Optional.empty();
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", errorCode(e, request));
        body.put("error_description", userFriendlyExceptionTextResolver.resolve(e));
        return Optional.of(body);
    }

    /**
     * The order of checks matters: the handler-aware BadLoginCredentialsException test must run
     * before the general one, or every failed login would come out as invalid_client. Example:
     * wrong user credentials of a password grant, raised after a handler was matched, give
     * invalid_grant. The same exception raised before handler mapping, during client
     * authentication, gives invalid_client.
     */
    private static String errorCode(Exception e, HttpServletRequest request) {
        if (e instanceof UnsupportedGrantTypeException) {
            return "unsupported_grant_type";
        }
        // refused by the endpoint itself (the client signed in): the user's name and password of the password grant
        if (e instanceof BadLoginCredentialsException && request.getAttribute(HandlerMapping.BEST_MATCHING_HANDLER_ATTRIBUTE) != null) {
            return "invalid_grant";
        }
        if (e instanceof NotLoggedInException || e instanceof BadLoginCredentialsException) {
            return "invalid_client";
        }
        if (e instanceof ServletRequestBindingException || e instanceof HttpRequestMethodNotSupportedException) {
            return "invalid_request";
        }
        // Anything else, including unexpected runtime errors, falls back to server_error.
        return "server_error";
    }
}
