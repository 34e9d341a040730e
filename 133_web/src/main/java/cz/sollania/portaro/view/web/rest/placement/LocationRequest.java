/*
 * Holds the values of the location form: annotations give each property a label, an editor and
 * validation limits, and the filled form is posted to /api/locations. The converter below turns a
 * request into a location paired with its departments.
 */
package cz.sollania.portaro.view.web.rest.placement;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableEditor;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.With;

@With
@Form(id = "locationRequest", title = "{location.EditOrCreateLocation}")
@FormSubmit(path = "/api/locations")
public record LocationRequest (Boolean confirmed,
                               @Nullable Integer id,
                               @FormPropertyLabel("{commons.Oznaceni}") @TextEditor @Size(min = 1, max = 20) @NotBlank String code,
                               @FormPropertyLabel("{commons.nazev}") @TextEditor @Size(min = 1, max = 80) @NotBlank String name,
                               @FormPropertyLabel("{commons.Poradi}") @NumberEditor @NotNull @Min(0) Integer order,
                               @FormPropertyLabel("{commons.Departments}")
                               @MultipleAcceptableEditor(valuesSourceBean = "editableDepartmentsAuthenticatedContextualProvider", visibleIfSingleValue = true)
                               List<Department> departments) implements ConfirmableRequest<LocationRequest> {}
