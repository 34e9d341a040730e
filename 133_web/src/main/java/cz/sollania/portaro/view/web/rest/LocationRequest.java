/*
 * Carries the create-or-edit form for a location. Its annotations describe both the form shown to
 * users (labels, editors, submit path /api/locations) and the bean validation applied when the
 * save endpoint receives it. @With gives each component a copy method that returns a new record
 * with just that value changed.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableEditor;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.With;

/**
 * Checks on submit: code must be non-blank and at most 20 characters, name non-blank and at most
 * 80, and order present and at least 0. Departments has no constraint, so it may arrive null or
 * empty, and its choices come from the bean named departmentLoader. Confirmed and id carry no
 * constraints.
 */
@Form(id = "{commons.Uprava}")
@FormSubmit(path = "/api/locations")
public record LocationRequest(@With
                              Boolean confirmed,
                              @With
                              Integer id,
                              @FormPropertyLabel("{commons.Oznaceni}")
                              @TextEditor
                              @NotBlank
                              @Size(max = 20)
                              @With
                              String code,
                              @FormPropertyLabel("{commons.nazev}")
                              @TextEditor
                              @NotBlank
                              @Size(max = 80)
                              @With
                              String name,
                              @FormPropertyLabel("{commons.Poradi}")
                              @NumberEditor
                              @NotNull
                              @Min(0)
                              @With
                              Integer order,
                              @FormPropertyLabel("{commons.Departments}")
                              @MultipleAcceptableEditor(valuesSourceBean = "departmentLoader")
                              @With
                              List<Department> departments)
		implements ConfirmableRequest<LocationRequest> {
}
