/*
 * Exposes the current user's record collections over REST: own, favourite and public listings, the
 * hierarchy tree, and single collections with their events. It also handles creation, editing and
 * deletion, and the items inside a collection. Path variables arrive already resolved to
 * RecordCollection or RecordCollectionItem objects. Every endpoint that acts on a given collection
 * calls throwIfCannot on toViewableRecordCollectionConverter with a
 * RecordCollectionSecurityActions value before it loads or changes data. Listings are repository
 * searches built with StaticParamsModifier, and items are written through the inserter, remover
 * and bulk saver.
 */
package cz.sollania.portaro.record.collection.api;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.RecordCollectionCreator;
import cz.sollania.portaro.record.collection.RecordCollectionItemInserter;
import cz.sollania.portaro.record.collection.RecordCollectionItemRemover;
import cz.sollania.portaro.record.collection.RecordCollectionRemover;
import cz.sollania.portaro.record.collection.RecordCollectionSecurityActions;
import cz.sollania.portaro.record.collection.RecordCollectionUpdater;
import cz.sollania.portaro.record.collection.hierarchy.RecordCollectionHierarchyTreeLoader;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.record.collection.recordcollectionitem.RecordCollectionItem;
import cz.sollania.portaro.record.collection.recordcollectionitem.RecordCollectionItemEntity;
import cz.sollania.portaro.record.collection.utils.RecordCollectionsSubtree;
import cz.sollania.portaro.record.collection.utils.SecuritySearchParamsProvider;
import cz.sollania.portaro.record.collection.utils.ShowableRecordCollectionsSearchParameter;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchableRepository;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.web.GenericApiController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Record collections (favourites, private and public reading lists) of the current user and their
 * items.
 */
@RequiredArgsConstructor
@RequestMapping(RecordCollectionsApiController.ROOT_PATH)
@ResponseBody
public class RecordCollectionsApiController extends GenericApiController {

    /**
     * Shared with RecordCollectionPageApiController, whose mappings sit under the same path.
     */
    public static final String ROOT_PATH = "/api/record-collections";

    @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;
    @NonNull private final SearchableRepository<MapBackedParams, RecordCollectionItem, UUID> recordCollectionItemSearchableRepository;
    @NonNull private final RecordCollectionItemInserter recordCollectionItemInserter;
    @NonNull private final RecordCollectionItemRemover recordCollectionItemRemover;
    /**
     * Loads item entities only to read their record ids in getRecordIds.
     */
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, RecordCollectionItemEntity> recordCollectionItemEntitySearchLoader;
    @NonNull private final RecordCollectionCreator recordCollectionCreator;
    @NonNull private final RecordCollectionRemover recordCollectionRemover;
    @NonNull private final RecordCollectionUpdater recordCollectionUpdater;
    /**
     * Supplies the showable-collections search parameter used in getPublicCollections.
     */
    @NonNull private final SecuritySearchParamsProvider securitySearchParamsProvider;
    /**
     * Besides converting collections to their viewable form, this performs every permission check
     * of the controller through throwIfCannot.
     */
    @NonNull private final ToViewableRecordCollectionConverter toViewableRecordCollectionConverter;
    /**
     * Private category, passed to the showable parameter in getPublicCollections.
     */
    @NonNull private final Provider<RecordCollectionCategory> privateCategoryProvider;
    /**
     * Category that marks a user's favourites collection in getFavourites.
     */
    @NonNull private final Provider<RecordCollectionCategory> favouritesCategoryProvider;
    /**
     * Public categories are handed to the showable parameter and also used as the category filter,
     * so only public collections come back.
     */
    @NonNull private final AllValuesProvider<RecordCollectionCategory> publicCategoriesProvider;
    @NonNull private final IdAndIdsLoadable<Event, UUID> eventLoader;
    @NonNull private final RecordCollectionHierarchyTreeLoader recordCollectionHierarchyTreeLoader;
    /**
     * Saves all renumbered items of a collection in one call in reorderItems.
     */
    @NonNull private final Saver<List<RecordCollectionItem>, List<RecordCollectionItem>> recordCollectionItemBulkSaver;
    @NonNull private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordsConverter;

    /**
     * Collections of the current user (favourites included).
     */
    @GetMapping
    public List<ToViewableRecordCollectionConverter.ViewableRecordCollection> getUsersCollections(UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // The search filters by owner only, with no category filter, so collections of every
        // category the user owns are listed.
        List<RecordCollection> collections = recordCollectionSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(
                RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER, List.of(currentAuth.getActiveUser().getId())
        ));
        return toViewableRecordCollectionConverter.convert(collections, currentAuth, ctx);
    }

    /**
     * The favourites collection of the current user; created when missing.
     */
    @GetMapping("favourites")
    public ToViewableRecordCollectionConverter.ViewableRecordCollection getFavourites(UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // The search combines the owner, the favourites category and root-level only; of several
        // matches, only the first in the search's order is returned.
        RecordCollection favourites = recordCollectionSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(
                RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER, List.of(currentAuth.getActiveUser().getId()),
                RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY, List.of(favouritesCategoryProvider.get()),
                RecordCollectionConstants.SearchParams.ROOT_RECORD_COLLECTIONS, true
        )).getFirst();
        return toViewableRecordCollectionConverter.convert(favourites, currentAuth, ctx);
    }

    /**
     * Public collections of the department family.
     */
    @GetMapping("public")
    public List<ToViewableRecordCollectionConverter.ViewableRecordCollection> getPublicCollections(UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // The parameter object is fetched by its key from the security provider, then created for
        // the active user, the department, the private category and the public categories.
        ShowableRecordCollectionsSearchParameter showable = securitySearchParamsProvider.<ShowableRecordCollectionsSearchParameter>getParameter(RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER)
                .create(currentAuth.getActiveUser(), ctx, List.of(privateCategoryProvider.get()), publicCategoriesProvider.getAll());
        // Both conditions apply together: a collection must pass the showable parameter and belong
        // to a public category.
        List<RecordCollection> collections = recordCollectionSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(
                RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER, showable,
                RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY, publicCategoriesProvider.getAll()
        ));
        return toViewableRecordCollectionConverter.convert(collections, currentAuth, ctx);
    }

    @GetMapping("tree")
    public List<RecordCollectionHierarchyTreeLoader.Node> getTree(UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // Passes null as the root id, where getSubtree passes the collection's id.
        return recordCollectionHierarchyTreeLoader.getTree(currentAuth.getActiveUser(), ctx, null);
    }

    @GetMapping("{id}")
    public ToViewableRecordCollectionConverter.ViewableRecordCollection getById(@PathVariable("id") RecordCollection recordCollection, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // Showing one collection, its subtree, events, items or record ids all require
        // RECORD_COLLECTION_SHOW_CONTENT; the listings above check nothing per collection.
        toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_SHOW_CONTENT, currentAuth, ctx, recordCollection);
        return toViewableRecordCollectionConverter.convert(recordCollection, currentAuth, ctx);
    }

    @GetMapping("{id}/tree")
    public List<RecordCollectionHierarchyTreeLoader.Node> getSubtree(@PathVariable("id") RecordCollection recordCollection, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_SHOW_CONTENT, currentAuth, ctx, recordCollection);
        return recordCollectionHierarchyTreeLoader.getTree(currentAuth.getActiveUser(), ctx, recordCollection.getId());
    }

    @GetMapping("{id}/events")
    public List<Event> getEvents(@PathVariable("id") RecordCollection recordCollection, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_SHOW_CONTENT, currentAuth, ctx, recordCollection);
        List<Event> events = new ArrayList<>();
        // The creation event is always requested and comes first in the list.
        events.addAll(eventLoader.getAllByIds(List.of(recordCollection.getCreationEventId())));
        // A null update event id is skipped, leaving a list of just the creation event; otherwise
        // the update event follows it.
        if (recordCollection.getLastUpdateEventId() != null) {
            events.addAll(eventLoader.getAllByIds(List.of(recordCollection.getLastUpdateEventId())));
        }
        return events;
    }

    @PostMapping
    public FinishedSaveResponse<RecordCollection> create(@ValidFormObject @RequestBody RecordCollectionCreationRequest request, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // Checked against the request itself, since no collection exists yet.
        toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_CREATE, currentAuth, ctx, request);
        if (request.parentCollection() != null) {
            // Adding under a parent also needs RECORD_COLLECTION_CREATE_SUBCOLLECTION on that
            // parent; a top-level collection skips this check.
            toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_CREATE_SUBCOLLECTION, currentAuth, ctx, request.parentCollection());
        }
        return FinishedSaveResponse.saved(recordCollectionCreator.create(request, currentAuth, ctx));
    }

    @PutMapping("{id}")
    public FinishedSaveResponse<RecordCollection> edit(@PathVariable("id") RecordCollection recordCollection, @ValidFormObject @RequestBody RecordCollectionEditationRequest request, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // The body's collection must equal the path's, otherwise an IllegalArgumentException is
        // thrown. This stops a permission checked on one collection from being used to edit
        // another.
        if (!recordCollection.equals(request.recordCollection())) {
            throw new IllegalArgumentException("Edited record collection %s does not match the path %s".formatted(request.recordCollection().getId(), recordCollection.getId()));
        }
        // Edit permission is checked on the path collection, which equals the request's after the
        // check above.
        toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_EDIT, currentAuth, ctx, recordCollection);
        // only a move into another parent creates a subcollection there; a collection left in its parent is just edited
        if (request.parentCollection() != null && !request.parentCollection().getId().equals(recordCollection.getParentId())) {
            toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_CREATE_SUBCOLLECTION, currentAuth, ctx, request.parentCollection());
        }
        return FinishedSaveResponse.saved(recordCollectionUpdater.update(request, currentAuth, ctx));
    }

    @DeleteMapping("{id}")
    public ActionResponse delete(@PathVariable("id") RecordCollection recordCollection, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // Delete permission on the root collection is checked before its subtree is loaded.
        toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_DELETE, currentAuth, ctx, recordCollection);
        RecordCollectionsSubtree subtree = recordCollectionRemover.getSubtree(recordCollection);
        // The whole subtree must also pass RECORD_COLLECTION_SUBTREE_DELETE. Both checks come
        // before remove, so a denial leaves every collection in place.
        toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_SUBTREE_DELETE, currentAuth, ctx, subtree);
        recordCollectionRemover.remove(subtree);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

    /**
     * Items of the collection, in their order, with viewable records.
     */
    @GetMapping("{id}/items")
    public List<ViewableRecordCollectionItem> getItems(@PathVariable("id") RecordCollection recordCollection, UserAuthentication currentAuth, @CurrentDepartment Department ctx, Locale locale) {
        toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_SHOW_CONTENT, currentAuth, ctx, recordCollection);
        // Items are read in the order the repository search returns them.
        List<RecordCollectionItem> items = recordCollectionItemSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION, recordCollection.getId()));
        // All records are converted in one call, and the loop pairs each item with the viewable
        // record at the same index. The converter must therefore return one viewable record per
        // record, in the same order.
        List<ViewableRecord> viewableRecords = recordsToViewableRecordsConverter.convert(items.stream().map(RecordCollectionItem::getRecord).toList(), currentAuth, ctx, locale);
        List<ViewableRecordCollectionItem> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            RecordCollectionItem item = items.get(i);
            result.add(new ViewableRecordCollectionItem(item.getId(), item.getRecordCollectionId(), item.getOrder(), viewableRecords.get(i)));
        }
        return result;
    }

    /**
     * Ids of the records in the collection (e.g. to mark favourite records in a list).
     */
    @GetMapping("{id}/record-ids")
    public List<UUID> getRecordIds(@PathVariable("id") RecordCollection recordCollection, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_SHOW_CONTENT, currentAuth, ctx, recordCollection);
        // Reads only the record id of each item entity, keeping the search's order, one id per
        // item.
        return recordCollectionItemEntitySearchLoader.getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION, recordCollection.getId()))
                .stream().map(RecordCollectionItemEntity::getRecordId).toList();
    }

    /**
     * Inserts a record into the chosen collections.
     */
    @PostMapping("items")
    public FinishedSaveResponse<List<RecordCollectionItem>> insert(@ValidFormObject @RequestBody RecordCollectionInsertRequest request, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // The record itself needs COLLECTIONS_INSERT_RECORD before any collection is touched.
        toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.COLLECTIONS_INSERT_RECORD, currentAuth, ctx, request.record());
        List<RecordCollectionItem> inserted = new ArrayList<>();
        for (RecordCollection recordCollection : request.recordCollections()) {
            // Each collection is checked just before its insert. A denial on a later collection is
            // therefore thrown after earlier collections were already passed to the inserter.
            toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_INSERT, currentAuth, ctx, recordCollection);
            // The inserter is called once per collection with a one-element list; all returned
            // items are collected in collection order.
            inserted.addAll(recordCollectionItemInserter.insert(recordCollection, List.of(request.record()), currentAuth, ctx));
        }
        return FinishedSaveResponse.saved(inserted);
    }

    @DeleteMapping("{id}/items/{itemId}")
    public ActionResponse removeItem(@PathVariable("id") RecordCollection recordCollection, @PathVariable("itemId") RecordCollectionItem item, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // The item must belong to the path collection, so a permission on one collection cannot be
        // used to remove another collection's item.
        if (!item.getRecordCollectionId().equals(recordCollection.getId())) {
            throw new IllegalArgumentException("Item %s is not in record collection %s".formatted(item.getId(), recordCollection.getId()));
        }
        // Removal is allowed by the same RECORD_COLLECTION_INSERT permission that allows adding.
        toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_INSERT, currentAuth, ctx, recordCollection);
        recordCollectionItemRemover.remove(item, currentAuth, ctx);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

    /**
     * Reorders the items of the collection by the given item ids; items not named keep their
     * relative order after the named ones.
     */
    @PutMapping("{id}/items/order")
    public FinishedSaveResponse<List<RecordCollectionItem>> reorderItems(@PathVariable("id") RecordCollection recordCollection, @RequestBody List<UUID> itemIds, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // Reordering also requires RECORD_COLLECTION_INSERT.
        toViewableRecordCollectionConverter.throwIfCannot(RecordCollectionSecurityActions.RECORD_COLLECTION_INSERT, currentAuth, ctx, recordCollection);
        List<RecordCollectionItem> items = recordCollectionItemSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION, recordCollection.getId()));
        // Item ids must be unique, since Collectors.toMap throws IllegalStateException on a
        // duplicate key.
        Map<UUID, RecordCollectionItem> byId = items.stream().collect(Collectors.toMap(RecordCollectionItem::getId, Function.identity()));
        List<RecordCollectionItem> ordered = new ArrayList<>();
        // remove returns null for an id that is not in the collection or is named a second time.
        // Such ids are dropped, so each item lands in ordered at most once.
        itemIds.stream().map(byId::remove).filter(java.util.Objects::nonNull).forEach(ordered::add);
        // Iterating items rather than byId keeps the original order of the unnamed items, which
        // the HashMap from toMap would not.
        items.stream().filter(item -> byId.containsKey(item.getId())).forEach(ordered::add);
        List<RecordCollectionItem> reordered = new ArrayList<>();
        // Orders are renumbered from 1. Example: items A(1), B(2), C(3) and ids [C, X, A, C] give
        // C, A, then B, saved as C=1, A=2, B=3.
        for (int i = 0; i < ordered.size(); i++) {
            RecordCollectionItem item = ordered.get(i);
            // The new item object carries over everything except the order, including isPrimary.
            reordered.add(new RecordCollectionItem(item.getId(), item.getRecordCollectionId(), item.getRecord(), i + 1, item.isPrimary()));
        }
        return FinishedSaveResponse.saved(recordCollectionItemBulkSaver.save(reordered));
    }

    /**
     * Item as returned by getItems: the item's ids and order plus the viewable form of its record.
     */
    public record ViewableRecordCollectionItem(@NonNull UUID id, @NonNull UUID recordCollectionId, int order, @NonNull ViewableRecord record) {
    }
}
