/*
 * Turns user link rows into domain links by bulk loading the linked users; rows whose user the
 * loader does not return are dropped, and input order is kept.
 */
package cz.sollania.portaro.record.collection.userrecordcollection;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class EntitiesToUserRecordCollectionsConverter implements Converter<List<? extends UserRecordCollectionEntity>, List<UserRecordCollection>> {

    @NonNull private final AllByIdsLoadable<BasicUser, Integer> basicUserLoader;

    @Override
    public List<UserRecordCollection> convert(@NonNull List<? extends UserRecordCollectionEntity> entities) {
        // Distinct ids make each user be requested once.
        List<Integer> userIds = entities.stream().map(UserRecordCollectionEntity::getUserId).distinct().toList();
        // An empty list skips the loader call; if the loader returns a user twice, the merge
        // function keeps the first copy.
        Map<Integer, BasicUser> users = userIds.isEmpty() ? Map.of() : basicUserLoader.getAllByIds(userIds).stream().collect(Collectors.toMap(BasicUser::getId, Function.identity(), (a, b) -> a));
        // For rows with users 5, 7, 5 where 7 is not loaded, two links come out, both holding user
        // 5.
        return entities.stream()
                .filter(entity -> users.containsKey(entity.getUserId()))
                .map(entity -> new UserRecordCollection(entity.getId(), entity.getRecordCollectionId(), users.get(entity.getUserId())))
                .toList();
    }
}
