/*
 * Adapts a single-item converter so it can be used wherever a list-to-list
 * AuthenticatedContextualFunction is expected.
 */
package cz.sollania.portaro.auth.context;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Prevadi list po polozkach pomoci {@link #singleItemConverter} (se stejnym prihlasenim a kontextem).
 */
@RequiredArgsConstructor
public class ListToModifiedListAuthenticatedContextualConverter<S, CTX, T> implements AuthenticatedContextualFunction<List<? extends S>, CTX, List<T>> {

    @NonNull private final AuthenticatedContextualFunction<S, CTX, T> singleItemConverter;

    @Override
    public List<T> getOn(@NonNull List<? extends S> input, UserAuthentication auth, CTX ctx) {
        // Because of @NonNull, Lombok throws NullPointerException on a null list before any item
        // is converted. Item conversion is left to ListUtil.convertStrict.
        return ListUtil.convertStrict(input, item -> singleItemConverter.getOn(item, auth, ctx));
    }

}
