/*
 * Resolves a string id to an entity by trying registered loaders in the order they were added.
 * UUID-shaped ids go to a UUID loader, and ids starting with a prefix plus the shared delimiter
 * are stripped and passed to a string or integer loader. Anything no loader accepts goes to the
 * optional fallback, or else ends in an ItemNotFoundException. The add methods mutate this
 * instance and return it for chaining. Registration order decides the winner when several loaders
 * accept the same id.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class DispatchingByStringIdLoader<E> implements ByIdLoadable<E, String> {

    /**
     * Pairs an acceptance test with loading; getById assumes isSuitable already returned true for
     * the same id.
     */
    private static interface SuitableLoader<E> extends ByIdLoadable<E, String> {

        boolean isSuitable(@NonNull String id);

    }

    public static record UuidLoader<E>(@NonNull ByIdLoadable<E, UUID> loader) implements SuitableLoader<E> {

        @Override
        public boolean isSuitable(@NonNull String id) {
            return StringToUuidConverter.isUuid(id);
        }

        @Override
        public E getById(@NonNull String id) throws ItemNotFoundException {
            UUID uuid = StringToUuidConverter.INSTANCE.convert(id);
            return loader.getById(uuid);
        }

    }

    public static record PrefixedLoader<E>(@NonNull String prefix, @NonNull String delimiter,
                                           @NonNull ByIdLoadable<? extends E, String> unprefixedLoader)
            implements SuitableLoader<E> {

        @Override
        public boolean isSuitable(@NonNull String idWithPrefix) {
            // With prefix "user" and delimiter ":", "user:42" is accepted while "users:5" and
            // "user42" are not, because the delimiter is part of the match.
            return idWithPrefix.startsWith(prefixWithDelim());
        }

        @Override
        public E getById(@NonNull String idWithPrefix) throws ItemNotFoundException {
            // "user:42" becomes "42" before being handed to the unprefixed loader.
            String idWithoutPrefix = StringUtil.removePrefix(idWithPrefix, prefixWithDelim());
            return unprefixedLoader.getById(idWithoutPrefix);
        }

        private String prefixWithDelim() {
            return prefix + delimiter;
        }

    }

    /**
     * Shared by every prefixed loader created through this instance, and the only constructor
     * argument, since the other fields are initialised here.
     */
    @NonNull
    private final String delimiter;
    @NonNull
    private final List<SuitableLoader<? extends E>> registry = new ArrayList<>();
    @Nullable
    private ByIdLoadable<@NonNull E, @NonNull String> fallback = null;

    /**
     * If two UUID loaders are added, only the first is ever reached.
     */
    public DispatchingByStringIdLoader<E> addUuid(@NonNull ByIdLoadable<? extends E, UUID> loader) {
        registry.add(new UuidLoader<>(loader));
        return this;
    }

    public DispatchingByStringIdLoader<E> addPrefixedStringId(@NonNull String prefix,
                                                              @NonNull ByIdLoadable<E, String> unprefixedLoader) {
        registry.add(new PrefixedLoader<>(prefix, delimiter, unprefixedLoader));
        return this;
    }

    /**
     * The remainder after the prefix is converted to an Integer before lookup, so "dep:15" loads
     * id 15. A non-numeric remainder fails in the converter rather than moving on to other
     * loaders.
     */
    public DispatchingByStringIdLoader<E> addPrefixedIntegerId(@NonNull String prefix,
                                                               @NonNull ByIdLoadable<? extends E, Integer> unprefixedLoader) {
        registry.add(new PrefixedLoader<>(prefix, delimiter,
                new IdConvertingByIdLoadable<>(StringToIntegerConverter.strict(), unprefixedLoader)));
        return this;
    }

    public DispatchingByStringIdLoader<E> addFallback(@NonNull ByIdLoadable<@NonNull E, @NonNull String> fallback) {
        this.fallback = fallback;
        return this;
    }

    // the first suitable registered loader wins, otherwise the fallback is used
    @Override
    public E getById(@NonNull String source) {
        // The first loader whose test passes is used, even if a later one would also match.
        for (SuitableLoader<? extends E> loader : registry) {
            if ( loader.isSuitable(source) ) {
                // Any not-found error from the chosen loader propagates as is; neither the
                // remaining loaders nor the fallback are tried.
                return loader.getById(source);
            }
        }
        if (fallback != null) {
            return fallback.getById(source);
        }
        // The internal message adds the number of registered loaders, while the user-facing text
        // only repeats the id.
        String message = "There is no suitable loader for given id '%s' (%s available converters and no fallback)"
                .formatted(source, registry.size());
        String userFriendlyMessage = "There is no suitable loader for given id '%s'".formatted(source);
        // "<generic>" stands as the item type because no loader claimed the id.
        throw new ItemNotFoundException("<generic>", source, message, Texts.ofNative(userFriendlyMessage));
    }

}
