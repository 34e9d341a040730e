/*
 * Form-bound record for creating a facet type: its annotations define the form id, submit path,
 * field labels, editors and Bean Validation limits. Under standard Bean Validation, @Size and @Min
 * accept null, so name is enforced by @NotBlank and the others by @NotNull where present;
 * definition, exemplarType and enabled may be omitted. The record names the
 * facetTypeRequestDefaulter bean for the point after required-field violations, and the nested
 * defaulter fills several missing values. Because the record is immutable, defaults are applied by
 * building copies through the @With methods.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.search.facet.FacetDefinitionType;
import cz.sollania.portaro.search.facet.FacetScope;
import cz.sollania.portaro.search.facet.FacetType;
import cz.sollania.portaro.search.facet.FacetTypeSorting;
import cz.sollania.portaro.sorting.SortingItem;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.With;

@Form(id = "facetTypeCreationRequest", title = "{commons.Uprava}")
@FormSubmit(path = "/api/facet-types/create")
@AfterRequiredValidationViolation(bean = "facetTypeRequestDefaulter")
@With
public record FacetTypeCreationRequest(

        @Size(min = 1, max = 80)
        @NotBlank
        @FormPropertyLabel("{commons.nazev}")
        @TextEditor
        String name,

        @NotNull
        @Min(0)
        @FormPropertyLabel("{commons.Poradi}")
        @NumberEditor
        Integer order,

        @NotNull
        @FormPropertyLabel("Množina")
        @SingleAcceptableEditor(valuesSourceBean = "facetScopeLoader")
        FacetScope scope,

        @NotNull
        @FormPropertyLabel("{util.TypDefinice}")
        @SingleAcceptableEditor(valuesSourceBean = "facetDefinitionTypeLoader")
        FacetDefinitionType definitionType,

        @Size(min = 1, max = 2000)
        @FormPropertyLabel("{util.Definice}")
        @TextEditor
        @NullableNotBlank String definition,

        @FormPropertyLabel("{util.ExemplarovyTyp}")
        @BooleanEditor
        Boolean exemplarType,

        @FormPropertyLabel("{commons.Zapnuto}")
        @BooleanEditor
        Boolean enabled,

        @NotNull
        @Size(min = 1, max = 30)
        @FormPropertyLabel("Datový typ")
        @TextEditor
        String datatype,

        @NotNull
        @FormPropertyLabel("Řazení")
        @SingleAcceptableEditor(valuesSourceBean = "facetTypeSortingLoader")
        SortingItem sorting
) {

    /**
     * Fills only definitionType, sorting, exemplarType, enabled and order; a missing name, scope
     * or datatype is left null so validation still reports it.
     */
    @AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"facetTypeLoader"})))
    public static class FacetTypeRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<FacetTypeCreationRequest> {

        // Needed only to compute a new order from the existing facet types.
        @NonNull
        private final Codebook<FacetType, Integer> facetTypeLoader;

        @Override
        public FacetTypeCreationRequest modify(FacetTypeCreationRequest request, Department ctx, UserAuthentication currentAuth) {
            // Each with call returns a new record, so the result must be assigned back to request;
            // otherwise the default would be lost.
            if (request.definitionType() == null) {
                request = request.withDefinitionType(FacetDefinitionType.LIST);
            }
            if (request.sorting() == null) {
                // A missing sorting becomes frequency-descending and a missing definition type
                // becomes LIST.
                request = request.withSorting(FacetTypeSorting.SORTING_FREQ_DESC);
            }
            if (request.exemplarType() == null) {
                // A missing flag counts as off, so a new facet type is disabled and not an
                // exemplar type unless the form says otherwise.
                request = request.withExemplarType(false);
            }
            if (request.enabled() == null) {
                request = request.withEnabled(false);
            }
            // Order is filled last and only when missing, because computing it loads every facet
            // type.
            if (request.order() == null) {
                Integer newOrder = getNewOrder();
                request = request.withOrder(newOrder);
            }
            return request;
        }

        private Integer getNewOrder() {
            // The new order comes from Ordered.getNewOrder applied to the full list of current
            // facet types, so it depends on what is stored at the moment of the request.
            return Ordered.getNewOrder(facetTypeLoader.getAll());
        }
    }
}
