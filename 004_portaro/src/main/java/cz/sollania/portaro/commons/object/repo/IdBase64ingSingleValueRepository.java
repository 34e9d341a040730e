/*
 * Wraps another string-keyed single-value repository so that the keys it hands out are encoded:
 * store passes the delegate's key through StringUtil.stringToBase64, and restore decodes it with
 * StringUtil.base64ToString before asking the delegate. Callers see encoded keys while the
 * delegate keeps its own.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * {@link IdBase64ingSingleValueRepository} use {@link #delegate} to store and restore data whose keys are
 * base64ed
 */
@RequiredArgsConstructor
public class IdBase64ingSingleValueRepository<E> implements SingleValueRepository<E,String> {

    @NonNull
    private final SingleValueRepository<E, String> delegate;

    @Override
    public String store(E object) {
        String notBased = delegate.store(object);
        return StringUtil.stringToBase64(notBased);
    }

    @Override
    public Optional<E> restore(String based) {
        String notBased = StringUtil.base64ToString(based);
        return delegate.restore(notBased);
    }

}
