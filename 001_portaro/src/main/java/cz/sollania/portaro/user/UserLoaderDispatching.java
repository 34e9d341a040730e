/*
 * Loads a user from a string id by choosing among three sources. The value "current" returns the
 * active user of the authentication resolved from the HttpServletRequest given at construction. A
 * 36-character string with a dash at index 8 is parsed as a UUID and passed to the UUID loader,
 * and any other string is converted to an Integer and passed to the integer loader.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

/**
 * Wrapper, který podle zadané hodnoty přesměruje načtení na aktuálního přihlášeného uživatele nebo použije předaný identifikátor pro načtení uživatele.
 *
 * @param <USER> typ uživatele
 */
@Slf4j
@RequiredArgsConstructor
public class UserLoaderDispatching<USER extends BasicUser>
        implements ByIdLoadable<USER, String> {

    @NonNull
    private final ByIdLoadable<USER, Integer> userLoader;
    @NonNull
    private final ByIdLoadable<? extends USER, UUID> userByUuidLoader;
    @NonNull
    private final CurrentAuthWebResolver currentAuthWebResolver;
    @NonNull
    private final HttpServletRequest request;

    @NonNull
    private final Converter<String, Integer> stringToIntegerConverter = new StringToIntegerConverter();


    @Override
    public USER getById(@NonNull String source) {
        // Null or empty input fails here with an IllegalArgumentException before any loader is
        // called.
        Assert.hasLength(source, "Source string is empty or null");

        if (source.equals("current")) {
            // The cast expects the resolved authentication to be a UserAuthentication, and any
            // other type raises a ClassCastException.
            UserAuthentication currentAuth =  (UserAuthentication) currentAuthWebResolver.resolve(request);
            return (USER) currentAuth.getActiveUser();
        }

        // A UUID (with dashes, 36 characters) is loaded by the UUID loader.
        if (source.length() == 36 && source.charAt(8) == '-') {
            // The check looks only at the length and one dash, so a string that passes it but is
            // not a valid UUID makes UUID.fromString throw.
            return userByUuidLoader.getById(UUID.fromString(source));
        }

        // For example, "42" becomes 42. A null result from the converter raises a
        // NullPointerException here instead of reaching the loader.
        Integer userId = Objects.requireNonNull(stringToIntegerConverter.convert(source));
        return userLoader.getById(userId);
    }

}
