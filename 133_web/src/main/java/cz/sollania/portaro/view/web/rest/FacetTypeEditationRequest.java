/*
 * Form-bound record for editing an existing facet type, submitted to the edit endpoint. It repeats
 * the creation record's fields, labels, editors and limits, and adds a non-null id naming the
 * facet type to change, plus a confirmed flag that carries no validation or label and is part of
 * the ConfirmableRequest contract. Unlike creation it names no defaulting bean, so order, scope,
 * definitionType, datatype and sorting must arrive filled, while null exemplarType or enabled pass
 * straight into the command.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.search.facet.FacetDefinitionType;
import cz.sollania.portaro.search.facet.FacetScope;
import cz.sollania.portaro.sorting.SortingItem;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.With;

@Form(id = "facetTypeEditationRequest", title = "{commons.Uprava}")
@FormSubmit(path = "/api/facet-types/edit")
@With
public record FacetTypeEditationRequest(

        Boolean confirmed,

        @NotNull
        Integer id,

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

) implements ConfirmableRequest<FacetTypeEditationRequest> {

}
