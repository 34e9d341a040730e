/*
 * Builds the tree of collections a user may see. A single unpaged search returns every collection
 * the showable parameter allows, optionally limited to one subtree. The tree is then assembled in
 * memory from parent ids. Roots and every level of children are sorted by order.
 */
package cz.sollania.portaro.record.collection.hierarchy;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.record.collection.utils.SecuritySearchParamsProvider;
import cz.sollania.portaro.record.collection.utils.ShowableRecordCollectionsSearchParameter;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchableRepository;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.BasicUser;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Tree of the (non-favourites) collections the user may see: own private ones and public ones of
 * the department family.
 */
@RequiredArgsConstructor
public class RecordCollectionHierarchyTreeLoader {

    @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;
    @NonNull private final SecuritySearchParamsProvider securitySearchParamsProvider;
    @NonNull private final Provider<RecordCollectionCategory> privateCategoryProvider;
    @NonNull private final AllValuesProvider<RecordCollectionCategory> publicCategoriesProvider;

    public List<Node> getTree(@NonNull BasicUser user, @NonNull Department ctx, @Nullable UUID rootId) {
        // The showable parameter is made for this user and department with the single private
        // category and all public categories, so only those categories are considered.
        ShowableRecordCollectionsSearchParameter showable = securitySearchParamsProvider.<ShowableRecordCollectionsSearchParameter>getParameter(RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER)
                .create(user, ctx, List.of(privateCategoryProvider.get()), publicCategoriesProvider.getAll());
        // With a root id, the search also gets the ancestor param, which the database and
        // in-memory collection loaders resolve to the root and all its descendants.
        StaticParamsModifier params = rootId == null
                ? StaticParamsModifier.of(RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER, showable)
                : StaticParamsModifier.of(RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER, showable, RecordCollectionConstants.SearchParams.RECORD_COLLECTION_ANCESTOR, rootId);
        List<RecordCollection> collections = recordCollectionSearchableRepository.getContent(RangePaging.forAll(), params);
        Set<UUID> ids = collections.stream().map(RecordCollection::getId).collect(Collectors.toSet());
        // Without a root, a collection starts a tree when it has no parent or its parent was not
        // loaded; for example, a visible child of a hidden collection surfaces at the top. With a
        // root id, only the root itself starts a tree, so a root the user may not see gives an
        // empty list.
        return collections.stream()
                .filter(collection -> rootId == null ? (collection.getParentId() == null || !ids.contains(collection.getParentId())) : collection.getId().equals(rootId))
                .sorted(Comparator.comparingInt(RecordCollection::getOrder))
                .map(root -> toNode(root, collections))
                .toList();
    }

    /**
     * Recursive: each level rescans the whole list for children, so the cost grows with the square
     * of the collection count. Under a given root, a descendant whose parent was not loaded is
     * attached nowhere. Children with equal order keep the repository's order, because sorted is
     * stable.
     */
    private Node toNode(RecordCollection collection, List<RecordCollection> collections) {
        List<Node> children = collections.stream()
                .filter(child -> Objects.equals(child.getParentId(), collection.getId()))
                .sorted(Comparator.comparingInt(RecordCollection::getOrder))
                .map(child -> toNode(child, collections))
                .toList();
        return new Node(collection, children);
    }

    public record Node(@NonNull RecordCollection recordCollection, @NonNull List<Node> children) {
    }
}
