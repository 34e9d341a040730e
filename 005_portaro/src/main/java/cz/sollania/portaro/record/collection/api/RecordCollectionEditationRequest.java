/*
 * Form request for editing a collection, with two nested resolvers that supply the acceptable
 * values of its category and parent fields. The category resolver hands back every category of its
 * provider, whatever the form or department. The parent resolver searches the active user's
 * collections in those categories. When a collection is being edited, it then drops that
 * collection and every collection found with it as ancestor.
 */
package cz.sollania.portaro.record.collection.api;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchableRepository;
import cz.sollania.portaro.search.StaticParamsModifier;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Change of name, parent and category of a record collection; null parent makes it top-level.
 */
public record RecordCollectionEditationRequest(
        @NotNull RecordCollection recordCollection,
        @NotBlank @Size(max = 120) String name,
        @Nullable RecordCollection parentCollection,
        @NotNull RecordCollectionCategory recordCollectionCategory
) {

    @RequiredArgsConstructor
    public static class RecordCollectionEditationRequestRecordCategoryProvider implements AcceptableValuesResolver<RecordCollectionEditationRequest, RecordCollectionCategory> {

        @NonNull private final AllValuesProvider<RecordCollectionCategory> categoriesProvider;

        @Override
        public List<RecordCollectionCategory> resolveAcceptableValues(RecordCollectionEditationRequest formObject, Department department) {
            // Neither the form object nor the department is read, so the offered categories cannot
            // depend on the edited collection.
            return categoriesProvider.getAll();
        }
    }

    /**
     * The user's own collections (of the offered categories) which are not the edited collection
     * or its descendants.
     */
    @RequiredArgsConstructor
    public static class AvailableParentCollectionsByUserProvider implements AuthenticatedAcceptableValuesResolver<RecordCollectionEditationRequest, RecordCollection> {

        /**
         * Limits the parent search to these categories, so a parent is only offered from them.
         */
        @NonNull private final AllValuesProvider<RecordCollectionCategory> categoriesProvider;
        @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;

        @Override
        public List<RecordCollection> resolveAcceptableValues(RecordCollectionEditationRequest formObject, Department ctx, UserAuthentication currentAuth) {
            // The owner filter holds just the active user's id, so other users' collections are
            // never offered as parents.
            List<RecordCollection> usersCollections = recordCollectionSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(
                    RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER, List.of(currentAuth.getActiveUser().getId()),
                    RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY, categoriesProvider.getAll()
            ));
            // With no form object, or no collection in it, there is nothing to exclude, and all
            // owned collections are offered.
            if (formObject == null || formObject.recordCollection() == null) {
                return usersCollections;
            }
            // Collections that have the edited one as ancestor are its descendants; their ids go
            // into a set used by the filter below.
            Set<UUID> excluded = recordCollectionSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_ANCESTOR, formObject.recordCollection().getId()))
                    .stream().map(RecordCollection::getId).collect(Collectors.toSet());
            // The edited collection itself is excluded too, so it is never offered as its own
            // parent.
            excluded.add(formObject.recordCollection().getId());
            // Filtering keeps the search order. Example: the user owns A, B and C, where C is a
            // child of B; editing B excludes {C, B} and offers only A.
            return usersCollections.stream().filter(collection -> !excluded.contains(collection.getId())).toList();
        }
    }
}
