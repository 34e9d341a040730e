/*
 * Maps a Throwable to a user-facing Text through an ordered list of mappings built by chained with
 * and withUnwrap calls. resolve takes the first mapping whose supports accepts the exception. A
 * typed mapping converts the exception with its Converter, while an unwrapping mapping resolves
 * the cause recursively through the same list. When nothing matches, the exception message becomes
 * the text. Registration order matters because earlier mappings win.
 */
package cz.sollania.portaro.commons.localization;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.springframework.core.convert.converter.Converter;

@NoArgsConstructor
public class CompositeUserFriendlyExceptionTextResolver implements UserFriendlyExceptionTextResolver {

    /**
     * Callers check supports before calling resolve; both implementations throw
     * IllegalStateException when resolve receives an unsupported throwable.
     */
    private interface Mapping<EXC> {

        boolean supports(final Throwable e);

        Text resolve(final Throwable e);

    }

    @Value
    @RequiredArgsConstructor
    private static class TypedMapping<EXC> implements Mapping<EXC> {

        @NonNull
        private final Class<EXC> clazz;

        @NonNull
        private final Converter<EXC, Text> resolver;

        public boolean supports(final Throwable e) {
            return clazz.isInstance(e);
        }

        public Text resolve(final Throwable e) {
            if(supports(e)) {
                return resolver.convert((EXC) e);
            }
            throw new IllegalStateException(String.format("Cannot call resolve on %s with unsupported type %s", resolver, clazz));
        }

    }

    @Data
    @RequiredArgsConstructor
    private class UnwrappingMapping<EXC> implements Mapping<EXC> {

        @NonNull
        private final Class<EXC> clazz;

        public boolean supports(final Throwable e) {
            // The cause must exist and must not itself be of clazz. For Wrapper(Wrapper(X)) the
            // outer wrapper is therefore not unwrapped and falls to later mappings or the message
            // fallback.
            return clazz.isInstance(e) &&
                    e.getCause() != null &&
                    !clazz.isInstance(e.getCause());
        }

        public Text resolve(final Throwable e) {
            if(supports(e)) {
                return CompositeUserFriendlyExceptionTextResolver.this.resolve(e.getCause());
            }
            throw new IllegalStateException(String.format("Cannot call resolve on %s unsupported type %s", e, clazz));
        }

    }

    /**
     * Filled by with and withUnwrap, and scanned by resolve in insertion order.
     */
    @NonNull
    private final List<Mapping<?>> mapping = new ArrayList<>();

    /**
     * clazz is not bounded to Throwable here, unlike withUnwrap; returns this so calls can be
     * chained.
     */
    public <EXC> CompositeUserFriendlyExceptionTextResolver with(
            Class<EXC> clazz,
            Converter<EXC, Text> resolver) {
        mapping.add(new TypedMapping<>(clazz, resolver));
        return this;
    }

    public <EXC extends Throwable> CompositeUserFriendlyExceptionTextResolver withUnwrap(
            Class<EXC> clazz) {
        mapping.add(new UnwrappingMapping<>(clazz));
        return this;
    }

    /**
     * Returns an instance with no mappings, so every throwable resolves through the message
     * fallback.
     */
    public static CompositeUserFriendlyExceptionTextResolver testing() {
        final CompositeUserFriendlyExceptionTextResolver ret = new CompositeUserFriendlyExceptionTextResolver();
        return ret;
    }

    @Override
    public Text resolve(final Throwable e) {
        // The stream is lazy, so resolve is invoked only on the first supporting mapping.
        return mapping.stream()
                .filter(mapping -> mapping.supports(e))
                .map(mapping -> mapping.resolve(e))
                .findFirst()
                .orElseGet(() -> Texts.ofNativeOrEmpty(e.getMessage()));
    }

}
