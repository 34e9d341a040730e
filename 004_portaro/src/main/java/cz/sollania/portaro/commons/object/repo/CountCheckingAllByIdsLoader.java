/*
 * Wraps another AllByIdsLoadable and checks the number of returned entities against the requested
 * ids before handing the list back. Too few results raise ItemNotFoundException listing the
 * missing ids, and more results than requested ids raise DataAccessException. Instances come only
 * from the two factories, the second reading ids from Identified entities.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.convert.ItemToIdConverter;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CountCheckingAllByIdsLoader<E, ID> implements AllByIdsLoadable<E, ID> {

    @NonNull private final AllByIdsLoadable<E, ID> target;
    @NonNull private final Converter<E, ID> entityToIdConverter;
    @NonNull private final Class<E> entityClass;

    public static <E, ID> CountCheckingAllByIdsLoader<E, ID> of(@NonNull AllByIdsLoadable<E, ID> target,
                                                                @NonNull Converter<E, ID> entityToIdConverter,
                                                                @NonNull Class<E> entityClass) {
        return new CountCheckingAllByIdsLoader<>(target, entityToIdConverter, entityClass);
    }

    public static <E extends Identified<ID>, ID> CountCheckingAllByIdsLoader<E, ID> ofIdentified(
        @NonNull AllByIdsLoadable<E, ID> target,
        @NonNull Class<E> entityClass
    ) {
        return new CountCheckingAllByIdsLoader<>(target, new ItemToIdConverter<>(), entityClass);
    }

    @Override
    public List<E> getAllByIds(@NonNull List<ID> ids) {
        List<E> fetched = target.getAllByIds(ids);
        // Repeated ids need not return repeated entities, so the lower bound uses the distinct
        // count: for ids [1, 1, 2] at least 2 results are required.
        long sizeOfDistinctIds = ids.stream().distinct().count();
        if (fetched.size() < sizeOfDistinctIds) {
            // Copying ids and removing every fetched id leaves the missing ones; for ids [1, 1, 2]
            // with only entity 1 fetched, [2] remains.
            var missingIds = new ArrayList<>(ids);
            missingIds.removeAll(ListUtil.convert(fetched, entityToIdConverter));
            throw new ItemNotFoundException("%s items of %s".formatted(missingIds.size(), entityClass), missingIds);
        }
        else if (fetched.size() > ids.size()) {
            // The upper bound uses the full list size, so for [1, 1, 2] two or three results pass
            // and four land here.
            throw new DataAccessException(
                    "%s items loaded but %s items of %s fetched".formatted(ids.size(), fetched.size(), entityClass),
                    entityClass.getSimpleName()
            );
        }
        else {
            return fetched;
        }
    }

}
