/*
 * Wraps a record collection with flags for the UI. Each of five actions (show content, insert,
 * edit, delete, create subcollection) gets one security check for the current user in the given
 * department. A sixth flag tells whether any direct child collection is showable. Children are
 * found by a repository search on the parent id, so each converted collection costs one search
 * plus one check per child examined. The list overload maps the single overload in order, and
 * throwIfCannot passes straight to the security manager.
 */
package cz.sollania.portaro.record.collection.api;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.RecordCollectionSecurityActions;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchableRepository;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.security.SecurityManager;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adds to a collection what the current user may do with it and whether it has subcollections.
 */
@RequiredArgsConstructor
public class ToViewableRecordCollectionConverter {

    @NonNull private final SecurityManager securityManager;
    @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;

    /**
     * hasSubcollections is true only if at least one direct child passes the show-content check,
     * so a collection whose children are all hidden from the user reports false. The child search
     * is unpaged, and anyMatch stops checking at the first showable child.
     */
    public ViewableRecordCollection convert(@NonNull RecordCollection collection, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        return new ViewableRecordCollection(
                collection,
                recordCollectionSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_PARENT, collection.getId())).stream()
                        .anyMatch(child -> securityManager.can(RecordCollectionSecurityActions.RECORD_COLLECTION_SHOW_CONTENT, currentAuth, ctx, child)),
                securityManager.can(RecordCollectionSecurityActions.RECORD_COLLECTION_SHOW_CONTENT, currentAuth, ctx, collection),
                securityManager.can(RecordCollectionSecurityActions.RECORD_COLLECTION_INSERT, currentAuth, ctx, collection),
                securityManager.can(RecordCollectionSecurityActions.RECORD_COLLECTION_EDIT, currentAuth, ctx, collection),
                securityManager.can(RecordCollectionSecurityActions.RECORD_COLLECTION_DELETE, currentAuth, ctx, collection),
                securityManager.can(RecordCollectionSecurityActions.RECORD_COLLECTION_CREATE_SUBCOLLECTION, currentAuth, ctx, collection)
        );
    }

    /**
     * Throws AccessDeniedException when the current user may not do the action on the subject.
     */
    public <S> void throwIfCannot(@NonNull Action<S> action, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull S subject) {
        securityManager.throwIfCannot(action, currentAuth, ctx, subject);
    }

    /**
     * Keeps input order and size; an empty list gives an empty, unmodifiable list, as
     * Stream.toList does.
     */
    public List<ViewableRecordCollection> convert(@NonNull List<RecordCollection> collections, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        return collections.stream().map(collection -> convert(collection, currentAuth, ctx)).toList();
    }

    /**
     * Component order matters to the constructor call above: the five action flags follow
     * hasSubcollections in exactly this order.
     */
    public record ViewableRecordCollection(
            @NonNull RecordCollection recordCollection,
            boolean hasSubcollections,
            boolean contentShowable,
            boolean insertable,
            boolean editable,
            boolean deletable,
            boolean subcollectionCreatable
    ) {
    }
}
