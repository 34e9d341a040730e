/*
 * Carries the input for creating a collection, together with two helpers used in form handling.
 * The class annotation names the defaulter bean, which fills in a missing creator, department and
 * category; RecordCollectionCreator rejects a request in which any of the three is null. The name
 * must be non-blank and at most 120 characters, and the category resolver offers every category as
 * a form choice.
 */
package cz.sollania.portaro.record.collection.api;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.form.validation.BeforeRequiredValidation;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.user.BasicUser;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Creation of a record collection; without parent a top-level collection is created.
 */
@With
@BeforeRequiredValidation(bean = "recordCollectionCreationRequestDefaulter")
public record RecordCollectionCreationRequest(
        @NotBlank @Size(max = 120) String name,
        @Nullable RecordCollection parentCollection,
        @Nullable RecordCollectionCategory recordCollectionCategory,
        @Nullable Department department,
        @Nullable BasicUser creator
) {

    /**
     * Offers every category from the provider, whatever the form contents or the department.
     */
    @RequiredArgsConstructor
    public static class RecordCollectionCreationRequestRecordCategoryProvider implements AcceptableValuesResolver<RecordCollectionCreationRequest, RecordCollectionCategory> {

        @NonNull private final AllValuesProvider<RecordCollectionCategory> categoriesProvider;

        @Override
        public List<RecordCollectionCategory> resolveAcceptableValues(RecordCollectionCreationRequest formObject, Department department) {
            return categoriesProvider.getAll();
        }
    }

    /**
     * Fills the creator (active user), department (current one) and the private category where
     * missing. A subcollection takes the category of its parent.
     */
    @RequiredArgsConstructor
    public static class RecordCollectionCreationRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<RecordCollectionCreationRequest> {

        @NonNull private final Provider<RecordCollectionCategory> privateCategoryProvider;

        @Override
        public RecordCollectionCreationRequest modify(RecordCollectionCreationRequest request, Department ctx, UserAuthentication currentAuth) {
            if (request.creator() == null) {
                // The active user of the current authentication becomes the creator, and through
                // RecordCollectionCreator also the owner.
                request = request.withCreator(currentAuth.getActiveUser());
            }
            if (request.department() == null) {
                // A subcollection takes its parent's department rather than the current one; only
                // a top-level collection gets ctx.
                request = request.withDepartment(request.parentCollection() != null ? request.parentCollection().getDepartment() : ctx);
            }
            if (request.recordCollectionCategory() == null) {
                // Example: under a parent in category X, the new collection gets X; without a
                // parent, it gets the private category, which the provider is asked for on each
                // call.
                request = request.withRecordCollectionCategory(request.parentCollection() != null ? request.parentCollection().getRecordCollectionCategory() : privateCategoryProvider.get());
            }
            return request;
        }
    }
}
