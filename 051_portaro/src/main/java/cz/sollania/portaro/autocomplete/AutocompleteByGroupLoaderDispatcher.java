/*
 * Routes each lookup by loader id: an exact-id loader wins, and otherwise the first registered
 * by-group prefix that the id extends receives the rest of the id as its group. The dispatcher is
 * immutable, so it is built by chaining with* calls from the no-argument constructor, and each
 * result must be kept.
 */
package cz.sollania.portaro.autocomplete;

import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * Dispatches an autocomplete request by its loader id: either to a loader registered under exactly
 * that id, or to a by-group loader registered under a prefix of the id (e.g. "FRZ12" goes to the
 * "FRZ" loader with group "12"). Each with* call returns a new dispatcher extended by one entry.
 */
public class AutocompleteByGroupLoaderDispatcher implements AutocompleteByGroupLoader {

    /**
     * Neither map is changed after construction; with* copies them into LinkedHashMaps, whose
     * insertion order decides which prefix is tried first.
     */
    private final Map<String, AutocompleteLoader> loaders;
    private final Map<String, AutocompleteByGroupLoader> byGroupLoaders;

    public AutocompleteByGroupLoaderDispatcher() {
        this(Map.of(), Map.of());
    }

    private AutocompleteByGroupLoaderDispatcher(Map<String, AutocompleteLoader> loaders, Map<String, AutocompleteByGroupLoader> byGroupLoaders) {
        this.loaders = loaders;
        this.byGroupLoaders = byGroupLoaders;
    }

    public AutocompleteByGroupLoaderDispatcher withLoader(@NonNull String loaderId, @NonNull AutocompleteLoader loader) {
        Map<String, AutocompleteLoader> newLoaders = new LinkedHashMap<>(loaders);
        newLoaders.put(loaderId, loader);
        return new AutocompleteByGroupLoaderDispatcher(newLoaders, byGroupLoaders);
    }

    public AutocompleteByGroupLoaderDispatcher withByGroupLoader(@NonNull String loaderIdPrefix, @NonNull AutocompleteByGroupLoader byGroupLoader) {
        Map<String, AutocompleteByGroupLoader> newByGroupLoaders = new LinkedHashMap<>(byGroupLoaders);
        // Replacing an existing prefix keeps its original position in the order.
        newByGroupLoaders.put(loaderIdPrefix, byGroupLoader);
        return new AutocompleteByGroupLoaderDispatcher(loaders, newByGroupLoaders);
    }

    /**
     * Registers a fixed list of values; the infix matches case-insensitively.
     */
    public AutocompleteByGroupLoaderDispatcher withStaticStringValues(@NonNull String loaderId, @NonNull String[] values) {
        // The values are converted once here; StringUtils.containsIgnoreCase returns false for a
        // null infix, so getAllByInfix(null) gives an empty list.
        List<Valuable<String>> items = Arrays.stream(values).map(Valuable::fromValue).toList();
        return withLoader(loaderId, new AutocompleteLoader() {
            @Override
            public List<? extends Valuable<String>> getAll() {
                return items;
            }

            @Override
            public List<? extends Valuable<String>> getAllByInfix(String infix) {
                return items.stream().filter(item -> StringUtils.containsIgnoreCase(item.getValue(), infix)).toList();
            }
        });
    }

    @Override
    public List<Valuable<String>> getAll(String loaderId) {
        AutocompleteLoader loader = loaders.get(loaderId);
        if (loader != null) {
            // List.copyOf yields an unmodifiable list typed as List<Valuable<String>> and throws
            // on a null element.
            return List.copyOf(loader.getAll());
        }
        Map.Entry<String, AutocompleteByGroupLoader> byGroup = getByGroupLoader(loaderId);
        // Example: with prefix "FRZ" and id "FRZ12", the substring starts after the prefix length
        // 3 and passes group "12".
        return byGroup.getValue().getAll(loaderId.substring(byGroup.getKey().length()));
    }

    @Override
    public List<Valuable<String>> getAllByInfix(String loaderId, String infix) {
        AutocompleteLoader loader = loaders.get(loaderId);
        if (loader != null) {
            return List.copyOf(loader.getAllByInfix(infix));
        }
        Map.Entry<String, AutocompleteByGroupLoader> byGroup = getByGroupLoader(loaderId);
        return byGroup.getValue().getAllByInfix(loaderId.substring(byGroup.getKey().length()), infix);
    }

    private Map.Entry<String, AutocompleteByGroupLoader> getByGroupLoader(String loaderId) {
        // The id must be strictly longer than the prefix, so the group is never empty, and a bare
        // "FRZ" with no exact loader throws ItemNotFoundException. With prefixes "FR" then "FRZ"
        // registered, "FRZ12" goes to "FR" with group "Z12".
        return byGroupLoaders.entrySet().stream()
                .filter(entry -> loaderId.startsWith(entry.getKey()) && loaderId.length() > entry.getKey().length())
                .findFirst()
                .orElseThrow(() -> new ItemNotFoundException(AutocompleteLoader.class, loaderId));
    }
}
