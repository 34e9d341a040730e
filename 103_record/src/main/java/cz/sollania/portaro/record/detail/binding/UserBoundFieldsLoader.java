/*
 * Finds the user tied to each record, but only for pairs whose fond binding is the literal user.
 * apply filters those pairs and hands them to DataUtils.batchLoadDtoValue together with a loader
 * that searches users by record ID over the whole result range. Each found user is matched back to
 * its pair through getRid and becomes an acceptable-value field value whose origin set is that
 * pair.
 */
package cz.sollania.portaro.record.detail.binding;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/// A loader providing the users associated with the given records, limited to records whose fond has the
/// `user` binding.
@AllArgsConstructor(onConstructor_ = @ConstructorProperties("userSearchLoader"))
public class UserBoundFieldsLoader implements Function<Set<RecordIdFondPair>,
        Map<RecordIdFondPair, ? extends ScalarFieldValue<?, ?>>> {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @Override
    public Map<RecordIdFondPair, AcceptableValueFieldValue<User>> apply(@NonNull Set<RecordIdFondPair> recordIdFondPairs) {
        final List<RecordIdFondPair> relevantRecordIds = getRelevantRecordIds(recordIdFondPairs);

        // Wraps the search as an all-by-ids loader, so the batch helper can call it with the
        // collected UUIDs; RangePaging.forAll asks for every match, not one page.
        final AllByIdsLoadable<User, UUID> usersByRecordIdsLoader = recordIds ->
                userSearchLoader.getContent(RangePaging.forAll(),
                        StaticParamsModifier.of(UserConstants.SearchParams.RECORD_ID, recordIds));

        // Pairs are keyed by their UUID and users by getRid; the two boolean flags go to the
        // helper as they stand.
        final var userPerRecordIdMap = DataUtils.batchLoadDtoValue(
                relevantRecordIds,
                recordIdFondPair -> recordIdFondPair.id().id(),
                User::getRid,
                usersByRecordIdsLoader,
                false,
                true
        );

        return userPerRecordIdMap.entrySet().stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        e -> AcceptableValueFieldValue.ofGeneric(e.getValue(), Set.of(e.getKey()))));
    }

    private static List<RecordIdFondPair> getRelevantRecordIds(@NonNull Set<RecordIdFondPair> recordIdFondPairs) {
        return ListUtil.filter(recordIdFondPairs, recordIdFondPair -> {
            final Fond fond = recordIdFondPair.fond();
            // The constant comes first in equals, so a fond with a null binding is excluded
            // instead of throwing.
            return "user".equals(fond.getBinding());
        });
    }
}
