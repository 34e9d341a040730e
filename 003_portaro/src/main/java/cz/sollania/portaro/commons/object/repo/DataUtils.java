package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.NumberUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Utilities for repositories.
 */
public class DataUtils {

    /**
     * Gets single item from {@link AllByIdsLoadable} by specified ID.
     * Ensures that the result is single.
     */
    public static <E, ID> E getByIdUsingAllByIds(AllByIdsLoadable<E, ID> allByIdsLoadable,
                                             Class<E> desiredItemType,
                                             ID desiredItemIdentifier) throws ItemNotFoundException, MoreThanOneItemFoundException {
        // Loads through the batch API with a single ID, so the loader may return zero or several
        // items and requireSingle decides.
        List<E> allByIds = allByIdsLoadable.getAllByIds(List.of(desiredItemIdentifier));
        return requireSingle(allByIds, desiredItemType.getSimpleName(), desiredItemIdentifier);
    }

    /**
     * Gets single collection item or throws an exception. In details:
     * <ul>
     *     <li>If there is no item, throws exception {@link ItemNotFoundException}</li>
     *     <li>If there is more than one item, throws exception {@link MoreThanOneItemFoundException}</li>
     *     <li>Otherwise returns the item</li>
     * </ul>
     * @param results collection of items, should not be null or empty
     * @param desiredItemType simple name of the desired item type
     * @param desiredItemIdentifier info about desired item passed as input (ID)
     * @return single item from the list
     */
    public static <E> E requireSingle(@NonNull Collection<E> results,
                                      @NonNull Object desiredItemType,
                                      @NonNull Object desiredItemIdentifier) throws ItemNotFoundException, MoreThanOneItemFoundException {
        // Emptiness is checked before the count check so that zero items gives
        // ItemNotFoundException rather than passing the size check.
        if (results.isEmpty()){
            throw new ItemNotFoundException(desiredItemType, desiredItemIdentifier);
        }

        MoreThanOneItemFoundException.check(results.size(), desiredItemType, desiredItemIdentifier);

        // After both checks the collection holds exactly one element.
        return results.iterator().next();
    }

    /**
     * Gets single item from {@link AllByIdsLoadable} by specified ID or nothing.
     * Ensures that the result has maximum one item.
     */
    public static <E, ID> Optional<E> findByIdUsingAllByIds(AllByIdsLoadable<E, ID> allByIdsLoadable,
                                                 Class<E> desiredItemType,
                                                 ID desiredItemIdentifier) throws MoreThanOneItemFoundException {
        List<E> allByIds = allByIdsLoadable.getAllByIds(List.of(desiredItemIdentifier));
        return requireMaxOne(allByIds, desiredItemType.getSimpleName(), desiredItemIdentifier);
    }

    /**
     * Gets single collection item. In details:
     * <ul>
     *     <li>If there is no item, returns empty optional</li>
     *     <li>If there is more than one, throws exception {@link MoreThanOneItemFoundException}</li>
     *     <li>Otherwise returns the item</li>
     * </ul>
     * @param results result collection
     * @param desiredItemType simple name of the desired item type
     * @param desiredItemIdentifier info about desired item passed as input (ID)
     * @return empty optional, or an optional with item from the list
     */
    public static <E> Optional<E> requireMaxOne(@NonNull Collection<E> results,
                                            @NonNull Object desiredItemType,
                                            @NonNull Object desiredItemIdentifier) throws MoreThanOneItemFoundException {

        // Only more than one item fails here; an empty collection yields an empty Optional.
        MoreThanOneItemFoundException.check(results.size(), desiredItemType, desiredItemIdentifier);

        return ListUtil.firstOrEmptyOptional(results);
    }

    /**
     * Transforms list of DTO objects to list of DTO-VALUE pairs using values' ID -
     * load them in a batch, and map them.
     * @param dtos source objects
     * @param dtoToValueId function that returns value ID for each DTO, may return null only if <code>allowNullDtoValueIds == true</code>
     * @param valueToValueId function that returns value ID for each VALUE
     * @param valuesByIdsLoader the source loader
     * @param allowNullDtoValueIds whether mapping DTO to null VALUE_ID is allowed or not
     * @param allowMissingLoadedValues whether when there is VALUE_ID missing (compared to list loaded using  <code>valuesByIdsLoader</code>) mapping it to null is allowed or not
     * @return DTO-value map
     */
    public static <DTO, VALUE, VALUE_ID> Map<DTO, VALUE> batchLoadDtoValue(
            Collection<DTO> dtos,
            Function<DTO, VALUE_ID> dtoToValueId,
            Function<VALUE, VALUE_ID> valueToValueId,
            AllByIdsLoadable<VALUE, VALUE_ID> valuesByIdsLoader,
            boolean allowNullDtoValueIds,
            boolean allowMissingLoadedValues
    ) {
        // Returns early so the loader is never called with an empty ID list; the empty map, like
        // the filled one, answers a lookup of a null key with null.
        if (dtos.isEmpty()) {
            return new HashMap<>();
        }

        // Null IDs are either rejected or dropped, and duplicates are removed, so each value is
        // loaded once; for example DTOs mapping to 5, 5, null, 7 load only [5, 7].
        List<VALUE_ID> distinctIds = dtos.stream()
                .<VALUE_ID>mapMulti((item, consumer) -> {
                    VALUE_ID valueId = dtoToValueId.apply(item);
                    if (valueId == null){
                        if (!allowNullDtoValueIds){
                            throw new IllegalStateException("Id cannot be null of dto %s (null returned by function %s)"
                                    .formatted(item, dtoToValueId));
                        }
                    } else {
                        consumer.accept(valueId);
                    }
                })
                .distinct()
                .toList();

        // Loaded values are matched back by ID below, so the loader may return them in any order.
        List<VALUE> values = valuesByIdsLoader.getAllByIds(distinctIds);

        return listToMapWithValues(dtos, item -> {
            VALUE_ID valueId = dtoToValueId.apply(item);
            // DTOs with a null ID get a null value, and listToMapWithValues is called with false,
            // so such DTOs are left out of the map.
            if (valueId == null) return null;

            // Linear search per DTO, so the cost grows with DTO count times value count.
            Optional<VALUE> firstMatchingOptional = ListUtil.findFirstMatching(values, value -> valueToValueId.apply(value).equals(valueId));
            if (firstMatchingOptional.isPresent()){
                return firstMatchingOptional.get();
            }

            if (allowMissingLoadedValues){
                return null;
            }

            // A requested ID the loader did not return fails the whole batch unless
            // allowMissingLoadedValues is set.
            throw new ItemNotFoundException("<VALUE>", valueId);
        }, false);
    }

    /**
     * Like batchLoadDtoValue but keeps every loaded value with the DTO's ID as a list; a DTO with
     * no matches gets an empty list, and DTOs with a null ID are left out. Unlike
     * batchLoadDtoValue, an empty DTO collection still reaches the loader with an empty ID list.
     */
    public static <DTO, VALUE, VALUE_ID> Map<DTO, List<VALUE>> batchLoadDtoValues(
            Collection<DTO> dtos,
            Function<DTO, VALUE_ID> dtoToValueId,
            Function<VALUE, VALUE_ID> valueToValueId,
            AllByIdsLoadable<VALUE, VALUE_ID> valuesByIdsLoader,
            boolean allowNullValueIds) {

        List<VALUE_ID> distinctIds = dtos.stream()
                .<VALUE_ID>mapMulti((item, consumer) -> {
                    VALUE_ID valueId = dtoToValueId.apply(item);
                    if (valueId == null){
                        if (!allowNullValueIds){
                            throw new IllegalStateException("Id cannot be null of dto %s (null returned by function %s)"
                                    .formatted(item, dtoToValueId));
                        }
                    } else {
                        consumer.accept(valueId);
                    }
                })
                .distinct()
                .toList();

        List<VALUE> values = valuesByIdsLoader.getAllByIds(distinctIds);

        return listToMapWithValues(dtos, item -> {
            VALUE_ID valueId = dtoToValueId.apply(item);
            if (valueId == null) return null;

            return values.stream().filter(vo -> valueToValueId.apply(vo).equals(valueId)).toList();
        }, false);
    }

    /**
     * Converts a list of sources to map with source as key and computed value.
     * @param sources source objects
     * @param sourceToValue converts source object to its value
     * @param passNullValuesToResult whether to put null values or not
     * @return the map
     */
    public static <SOURCE_VALUE, TARGET_VALUE> Map<SOURCE_VALUE, TARGET_VALUE> listToMapWithValues(
            Collection<? extends SOURCE_VALUE> sources,
            Function<SOURCE_VALUE, TARGET_VALUE> sourceToValue,
            boolean passNullValuesToResult) {
        // DTOs equal under equals collapse into one key, with the later value winning.
        Map<SOURCE_VALUE, TARGET_VALUE> output = new HashMap<>();
        sources.forEach(sourceValue -> {
            TARGET_VALUE targetValue = sourceToValue.apply(sourceValue);
            if (targetValue != null || passNullValuesToResult) {
                output.put(sourceValue,  targetValue);
            }
        });
        return output;
    }

    public static boolean isPersisted(@NonNull Identified<?> entity) {
        Object id = entity.getId();
        return isPersistedId(id);
    }


    public static boolean isPersistedId(Object id) {
        // Any non-null non-numeric ID counts as persisted; numeric IDs only when positive, so 0
        // and negative numbers mean not yet saved.
        return id != null && (!(id instanceof Number) || NumberUtil.isPositive((Number) id));
    }

    /**
     * Loads specified IDs using separate calls of callback divided into chunks.
     */
    public static <E, ID> List<E> loadInChunksWithoutPostSorting(
            List<ID> ids,
            int chunkSize,
            Function<List<ID>, List<E>> loadBatch) {

        if (ids.isEmpty()) {
            return List.of();
        }

        // A list that fits in one chunk is passed through unchanged in a single call.
        if (ids.size() <= chunkSize) {
            return loadBatch.apply(ids);
        }

        // Results are concatenated chunk by chunk with no reordering, so order depends on the
        // loader.
        return ListUtil.chunks(ids, chunkSize)
                .map(loadBatch)
                .flatMap(Collection::stream)
                .toList();
    }

    /** Variant of {@link #loadInChunksWithSorting} sorting results by the order of the given IDs. */
    public static <E, ID> List<E> loadInChunksWithSortingById(
            List<ID> ids,
            int chunkSize,
            Function<List<ID>, List<E>> loadBatch,
            Converter<E, ID> entityToIdConverter) {
        // The comparator orders entities by the position of their ID in the given list.
        return loadInChunksWithSorting(ids, chunkSize, loadBatch, new ComparatorForExplicitIdSorting<>(ids, entityToIdConverter));
    }

    public static <E, ID> List<E> loadInChunksWithSorting(
            List<ID> ids,
            int chunkSize,
            Function<List<ID>, List<E>> loadBatch,
            Comparator<E> comparator) {
        if (ids.isEmpty()) {
            return List.of();
        }

        if (ids.size() <= chunkSize) {
            List<E> results = loadBatch.apply(ids);
            return ListUtil.sort(results, comparator);
        }

        // Sorting is applied after merging all chunks so the order is global, not per chunk.
        return ListUtil.chunks(ids, chunkSize)
                .map(loadBatch)
                .flatMap(Collection::stream)
                .sorted(comparator)
                .toList();
    }

}
