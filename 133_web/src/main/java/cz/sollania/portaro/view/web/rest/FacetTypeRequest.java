/*
 * Carries the fields of the facet type edit form submitted to /api/facet-types, with the
 * bean-validation limits, editor and label for each field. FacetTypeRequestDefaulter fills in
 * missing values, and FacetTypeRequestToFacetTypeConverter copies the completed request into a
 * FacetType.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.search.facet.FacetDefinitionType;
import cz.sollania.portaro.search.facet.FacetScope;
import cz.sollania.portaro.search.sorting.Sorting;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.With;

@With
@Form(id = "facetType", title = "{commons.Uprava}")
@FormSubmit(path = "/api/facet-types")
@AfterRequiredValidationViolation(
		bean = "facetTypeRequestDefaulter"
)
public record FacetTypeRequest(
		Boolean confirmed,
		@NotNull
		Integer id,
		@FormPropertyLabel("{commons.nazev}")
		@TextEditor
		@Size(max = 80)
		@NotNull
		String name,
		@FormPropertyLabel("{commons.Poradi}")
		@NumberEditor
		@Min(0)
		@NotNull
		Integer order,
		@FormPropertyLabel("Množina")
		@SingleAcceptableEditor(
				valuesSourceBean = "facetScopeLoader"
		)
		@NotNull
		FacetScope scope,
		@FormPropertyLabel("{util.TypDefinice}")
		@SingleAcceptableEditor(
				valuesSourceBean = "facetDefinitionTypeLoader"
		)
		@NotNull
		FacetDefinitionType definitionType,
		@FormPropertyLabel("{util.Definice}")
		@TextEditor
		@Size(max = 2000)
		@NullableNotBlank String definition,
		@FormPropertyLabel("{util.ExemplarovyTyp}")
		@BooleanEditor
		Boolean exemplarType,
		@FormPropertyLabel("{commons.Zapnuto}")
		@BooleanEditor
		Boolean enabled,
		@FormPropertyLabel("Datový typ")
		@TextEditor
		@Size(max = FacetTypeRequest.PROPERTY_DATATYPE_MAX_LENGTH)
		String datatype,
		@FormPropertyLabel("Řazení")
		@SingleAcceptableEditor(
				valuesSourceBean = "facetTypeSortingLoader"
		)
		@NotNull
		Sorting sorting
) implements ConfirmableRequest<FacetTypeRequest> {

	public static final int PROPERTY_DATATYPE_MAX_LENGTH = 20;

}
