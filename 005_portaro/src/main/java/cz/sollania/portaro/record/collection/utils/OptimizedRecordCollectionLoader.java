/*
 * getById goes through getAllByIds with a single id and throws when nothing comes back.
 * getAllByIds first fetches collection rows paired with owner ids. It then loads departments,
 * categories and users, each in one bulk call with distinct ids, and assembles collections from
 * the three maps. A collection whose department, category or owner is not found is dropped, and so
 * is any id that matches no row.
 */
package cz.sollania.portaro.record.collection.utils;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollectionEntity;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Loads collections with their owners in one query and their departments, categories and owners
 * in bulk. Collections without owner are left out. The result keeps the order of the given ids.
 */
@RequiredArgsConstructor
public class OptimizedRecordCollectionLoader implements IdAndIdsLoadable<RecordCollection, UUID> {

    /**
     * Returns each collection row together with its owner user id, which may be null.
     */
    @NonNull private final RecordCollectionUserCollectionEntitiesByCollectionIdSearchLoader collectionWithOwnerLoader;
    @NonNull private final AllByIdsLoadable<Department, Integer> departmentLoader;
    @NonNull private final AllByIdsLoadable<RecordCollectionCategory, UUID> categoryLoader;
    @NonNull private final AllByIdsLoadable<BasicUser, Integer> basicUserLoader;

    @Override
    public RecordCollection getById(@NonNull UUID id) throws ItemNotFoundException {
        List<RecordCollection> found = getAllByIds(List.of(id));
        // An unknown id ends here, and so does a collection that was left out for lacking an
        // owner, department or category.
        if (found.isEmpty()) {
            throw new ItemNotFoundException(RecordCollection.class, id);
        }
        return found.getFirst();
    }

    @Override
    public List<RecordCollection> getAllByIds(@NonNull List<UUID> ids) {
        List<RecordCollectionUserCollectionEntitiesByCollectionIdSearchLoader.CollectionWithOwner> rows = collectionWithOwnerLoader.getAllByIds(ids).stream()
                .filter(row -> row.ownerUserId() != null)
                .toList();
        // There is nothing to assemble, so none of the three bulk loaders is called.
        if (rows.isEmpty()) {
            return List.of();
        }
        // If a loader returns one id twice, the merge function keeps the first entry, so toMap
        // does not throw.
        Map<Integer, Department> departments = departmentLoader.getAllByIds(rows.stream().map(row -> row.collection().getDepartmentId()).distinct().toList())
                .stream().collect(Collectors.toMap(Department::getId, Function.identity(), (a, b) -> a));
        Map<UUID, RecordCollectionCategory> categories = categoryLoader.getAllByIds(rows.stream().map(row -> row.collection().getCategoryId()).distinct().toList())
                .stream().collect(Collectors.toMap(RecordCollectionCategory::getId, Function.identity(), (a, b) -> a));
        Map<Integer, BasicUser> owners = basicUserLoader.getAllByIds(rows.stream().map(RecordCollectionUserCollectionEntitiesByCollectionIdSearchLoader.CollectionWithOwner::ownerUserId).distinct().toList())
                .stream().collect(Collectors.toMap(BasicUser::getId, Function.identity(), (a, b) -> a));
        Map<UUID, RecordCollection> byId = rows.stream()
                .map(row -> {
                    RecordCollectionEntity entity = row.collection();
                    Department department = departments.get(entity.getDepartmentId());
                    RecordCollectionCategory category = categories.get(entity.getCategoryId());
                    BasicUser owner = owners.get(row.ownerUserId());
                    // A missing piece returns null here, and the filter below removes it, so no
                    // collection is built with a gap.
                    if (department == null || category == null || owner == null) {
                        return null;
                    }
                    return new RecordCollection(entity.getId(), entity.getName(), entity.getParentId(), category, department, owner, entity.getOrder(), entity.getCreationEventId(), entity.getLastUpdateEventId());
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(RecordCollection::getId, Function.identity(), (a, b) -> a));
        // Walking the requested ids restores their order and drops unknown ones; for ids A, B, A
        // where B has no owner, the result is A, A, because a repeated id is looked up again.
        return ids.stream().map(byId::get).filter(Objects::nonNull).toList();
    }
}
