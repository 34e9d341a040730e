/*
 * Static helpers shared by the loaders: reducing a result collection to exactly one or at most one
 * item, loading many ids in chunks, and batch loading the values referenced by a list of DTOs with
 * one bulk call before pairing each DTO with its value in a map. The batch methods call the DTO id
 * function twice per DTO, once to collect ids and once to match, so it has to give the same id
 * both times.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.NumberUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class DataUtils {

    /**
     * Base document returning method. If id is not found or results contains more than one document it throws exception
     * @param desiredItemType Type of looking document
     * @param desiredItemIdentifier Identification of looking document for debugging
     * @return Found Document
     * @throws ItemNotFoundException If id not found in document collection
     * @throws MoreThanOneItemFoundException If id is multiplied in document collection
     */

    public static <E, ID> E getByIdUsingAllByIds(AllByIdsLoadable<E, ID> allByIdsLoadable,
                                                 Class<E> desiredItemType,
                                                 ID desiredItemIdentifier) throws ItemNotFoundException, MoreThanOneItemFoundException {
        // List.of rejects a null id with NullPointerException before the loader is reached.
        List<E> allByIds = allByIdsLoadable.getAllByIds(List.of(desiredItemIdentifier));
        return requireSingle(allByIds, desiredItemType, desiredItemIdentifier);
    }

    /**
     * An empty result throws ItemNotFoundException, two results throw
     * MoreThanOneItemFoundException, and a single result is returned; the type and identifier only
     * describe the failure.
     */
    public static <E> E requireSingle(@NonNull Collection<E> results, @NonNull Object desiredItemType, @NonNull Object desiredItemIdentifier) throws ItemNotFoundException, MoreThanOneItemFoundException {
        if (results.isEmpty()) {
            throw new ItemNotFoundException(desiredItemType, desiredItemIdentifier);
        }
        else if (results.size() > 1) {
            throw new MoreThanOneItemFoundException(desiredItemType, desiredItemIdentifier);
        }
        else {
            return results.iterator().next();
        }
    }

    /**
     * Unlike requireSingle, an empty collection is allowed and gives an empty Optional; only more
     * than one result fails.
     */
    public static <E> Optional<E> requireMaxOne(@NonNull Collection<E> results, @NonNull Object desiredItemType, @NonNull Object desiredItemIdentifier) throws ItemNotFoundException, MoreThanOneItemFoundException {
        if (results.size() > 1) {
            throw new MoreThanOneItemFoundException(desiredItemType, desiredItemIdentifier);
        }
        else {
            return ListUtil.firstOrEmptyOptional(results);
        }
    }

    public static <E> E findSingleBy(@NonNull Collection<E> results,
                                     @NonNull Predicate<E> filter,
                                     @NonNull Object desiredItemType,
                                     @NonNull Object desiredItemIdentifier) throws ItemNotFoundException, MoreThanOneItemFoundException {
        // Filtering comes first, so the collection may hold many items as long as exactly one
        // passes the predicate.
        return requireSingle(ListUtil.filter(results, filter), desiredItemType, desiredItemIdentifier);
    }

    public static <DTO, VALUE, VALUE_ID> Map<DTO, VALUE> batchLoadDtoValue(List<DTO> dtos,
                                                                           Function<DTO, VALUE_ID> dtoToValueId,
                                                                           Function<VALUE, VALUE_ID> valueToValueId,
                                                                           AllByIdsLoadable<VALUE, VALUE_ID> valuesByIdsLoader,
                                                                           boolean allowNullValueIds) {
        // A null DTO id either aborts the whole batch with IllegalStateException or is skipped,
        // depending on allowNullValueIds; repeated ids pass through unchanged, so DTOs A(5),
        // B(null), C(5) with nulls allowed give [5, 5].
        List<VALUE_ID> ids = dtos.stream()
            .<VALUE_ID>mapMulti((dto, consumer) -> {
            VALUE_ID valueId = dtoToValueId.apply(dto);
            if (valueId == null) {
                if (!allowNullValueIds) {
                    throw new IllegalStateException(
                            "Value id cannot be null of dto %s (null returned by function %s)".formatted(dto, dtoToValueId)
                    );
                }
            }
            else {
                consumer.accept(valueId);
            }
        }).toList();
        // One bulk call loads every referenced value, however many DTOs there are.
        List<VALUE> values = valuesByIdsLoader.getAllByIds(ids);
        return DataUtils.listToMapWithValues(dtos, dto -> {
            VALUE_ID valueId = dtoToValueId.apply(dto);
            if (valueId == null) {
                // Returning null here, with passNullValuesToResult false, leaves DTOs without an
                // id out of the map, so B in the example has no entry while A and C both map to
                // value 5.
                return null;
            }
            // The first loaded value whose id equals the DTO's id is taken, searching the value
            // list once per DTO.
            return ListUtil.getFirstMatchingOrThrow(values, value -> valueToValueId.apply(value).equals(valueId), "<VALUE>", valueId);
        }, false);
    }

    /**
     * Same flow as batchLoadDtoValue, but each DTO maps to every loaded value with its id.
     */
    public static <DTO, VALUE, VALUE_ID> Map<DTO, List<VALUE>> batchLoadDtoValues(List<DTO> dtos,
                                                                           Function<DTO, VALUE_ID> dtoToValueId,
                                                                           Function<VALUE, VALUE_ID> valueToValueId,
                                                                           AllByIdsLoadable<VALUE, VALUE_ID> valuesByIdsLoader,
                                                                           boolean allowNullValueIds) {
        List<VALUE_ID> ids = dtos.stream()
            .<VALUE_ID>mapMulti((dto, consumer) -> {
                VALUE_ID valueId = dtoToValueId.apply(dto);
                if (valueId == null) {
                    if (!allowNullValueIds) {
                        throw new IllegalStateException(
                                "Value id cannot be null of dto %s (null returned by function %s)".formatted(dto, dtoToValueId)
                        );
                    }
                }
                else {
                    consumer.accept(valueId);
                }
            }).toList();
        List<VALUE> values = valuesByIdsLoader.getAllByIds(ids);
        return DataUtils.listToMapWithValues(dtos, dto -> {
            VALUE_ID valueId = dtoToValueId.apply(dto);
            if (valueId == null) {
                return null;
            }
            // An id without loaded values gives an empty list, which is not null and so stays in
            // the map; only DTOs with a null id are left out.
            return values.stream().filter(value -> valueToValueId.apply(value).equals(valueId)).toList();
        }, false);
    }

    /**
     * Builds a HashMap from each source to its computed value; equal sources share one key, so the
     * value computed last wins.
     */
    public static <SOURCE_VALUE, TARGET_VALUE> Map<SOURCE_VALUE, TARGET_VALUE> listToMapWithValues(
        List<? extends SOURCE_VALUE> sources,
        Function<SOURCE_VALUE, TARGET_VALUE> sourceToValue,
        boolean passNullValuesToResult
    ) {
        Map<SOURCE_VALUE, TARGET_VALUE> output = new HashMap<>();
        sources.forEach(sourceValue -> {
            TARGET_VALUE targetValue = sourceToValue.apply(sourceValue);
            // With passNullValuesToResult false, a null value gives the source no entry at all
            // rather than an entry mapped to null.
            if (targetValue != null || passNullValuesToResult) {
                output.put(sourceValue, targetValue);
            }
        });
        return output;
    }

    public static boolean isPersisted(@NonNull Identified<?> entity) {
        var id = entity.getId();
        // A null id means not persisted; a numeric id must also satisfy NumberUtil.isPositive,
        // while any non-null id of another type, such as a String, counts as persisted.
        return id != null && (!(id instanceof Number) || NumberUtil.isPositive(((Number) id)));
    }

    /**
     * Each chunk is loaded separately and the results are joined in chunk order, keeping whatever
     * order each batch call returns.
     */
    public static <E, ID> List<E> loadInChunksWithoutPostSorting(List<ID> ids, int length, Function<List<ID>, List<E>> loadBatch) {
        return ListUtil.chunks(ids, length)
            .map(loadBatch)
            .flatMap(Collection::stream)
            .toList();
    }

    public static <E, ID> List<E> loadInChunksWithSortingById(List<ID> ids,
                                                              int length,
                                                              Function<List<ID>, List<E>> loadBatch,
                                                              Converter<E, ID> entityToIdConverter) {
        // After joining, results are sorted with a ComparatorForExplicitIdSorting built from the
        // requested ids and the converter, so the order follows the id list rather than the
        // chunks.
        return ListUtil.chunks(ids, length)
                .map(loadBatch)
                .flatMap(Collection::stream)
                .sorted(new ComparatorForExplicitIdSorting(ids, entityToIdConverter))
                .toList();
    }
}
