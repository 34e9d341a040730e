/*
 * Maps a Throwable to a user-facing Text through an ordered list of mappings built with with and
 * withUnwrap. resolve tries the mappings in the order they were added and uses the first one that
 * supports the exception; when none does, the text comes from the exception's message. Unwrapping
 * mappings send a wrapper's cause back through the same whole list, so typed mappings added before
 * or after them still apply to the cause.
 */
package cz.sollania.portaro.commons.localization;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

import org.springframework.core.convert.converter.Converter;

@NoArgsConstructor
public class CompositeUserFriendlyExceptionTextResolver implements UserFriendlyExceptionTextResolver {

    @NonNull
    private final List<Mapping<?>> mapping = new ArrayList<>();

    public <EXC> CompositeUserFriendlyExceptionTextResolver with(Class<EXC> clazz, Converter<EXC, Text> resolver) {
        mapping.add(new TypedMapping<>(clazz, resolver));
        return this;
    }

    /**
     * The wrapper is unwrapped only when it has a cause of a different type; for example, a
     * RuntimeException wrapping an IOException resolves as the IOException would.
     */
    public <EXC extends Throwable> CompositeUserFriendlyExceptionTextResolver withUnwrap(Class<EXC> clazz) {
        mapping.add(new UnwrappingMapping<>(clazz));
        return this;
    }

    /**
     * The result has no mappings, so every exception resolves from its own message.
     */
    public static CompositeUserFriendlyExceptionTextResolver testing() {
        return new CompositeUserFriendlyExceptionTextResolver();
    }

    @Override
    public Text resolve(Throwable e) {
        return mapping.stream()
            .filter(m -> m.supports(e))
            .map(mapping -> mapping.resolve(e))
            .findFirst()
            .orElseGet(() -> Texts.ofNativeOrEmpty(e.getMessage()));
    }

    private interface Mapping<EXC> {
        boolean supports(Throwable e);
        Text resolve(Throwable e);
    }

    @Value
    private static class TypedMapping<EXC> implements Mapping<EXC> {

        @NonNull
        Class<EXC> clazz;
        @NonNull
        Converter<EXC, Text> resolver;

        @Override
        public boolean supports(Throwable e) {
            return clazz.isInstance(e);
        }

        @Override
        public Text resolve(Throwable e) {
            if(supports(e)) {
                return resolver.convert((EXC)e);
            }
            throw new IllegalStateException(String.format("Cannot call resolve on %s with unsupported type %s", resolver, clazz));
        }
    }

    @Value
    @NonFinal
    @EqualsAndHashCode(callSuper = false)
    private class UnwrappingMapping<EXC> implements Mapping<EXC> {

        @NonNull
        Class<EXC> clazz;

        @Override
        public boolean supports(Throwable e) {
            // Requiring a cause of another type stops unwrapping when the cause and the wrapper
            // match, which leaves such exceptions to later mappings or to the message fallback.
            return clazz.isInstance(e)
                && e.getCause() != null
                && !clazz.isInstance(e.getCause());
        }

        @Override
        public Text resolve(Throwable e) {
            if(supports(e)) {
                return CompositeUserFriendlyExceptionTextResolver.this.resolve(e.getCause());
            }
            throw new IllegalStateException(String.format("Cannot call resolve on %s unsupported type %s", e, clazz));
        }
    }
}
