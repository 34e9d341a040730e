/*
 * Form object for a department deletion request. It carries the same department and flags as the
 * deletion command, plus a confirmed flag for ConfirmableRequest. The form annotations give it an
 * id and a localized title, and its submit path is an expression that inserts the department's id.
 * Only includingOrphanLocations is shown with a boolean editor, label and hint, while the two
 * ignore flags may stay null.
 */
package cz.sollania.portaro.department.deletion;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyHint;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.bool.BooleanEditor;

import jakarta.validation.constraints.NotNull;

import lombok.With;
import lombok.experimental.FieldNameConstants;

import org.springframework.lang.Nullable;

@FieldNameConstants
@With
@FormSubmit(path = "/api/departments/#{formObject.department.id}/delete")
@Form(id = "departmentDeletionRequest", title = "{department.deletion.title}")
public record DepartmentDeletionRequest(Boolean confirmed,
                                        @NotNull Department department,
                                        @NotNull @BooleanEditor
                                        @FormPropertyLabel("{department.deletion.includingOrphanLocations}")
                                        @FormPropertyHint("{department.deletion.includingOrphanLocations.hint}")
                                        Boolean includingOrphanLocations,
                                        @Nullable
                                        Boolean ignoreDepartmentHasUsers,
                                        @Nullable
                                        Boolean ignoreDepartmentHasHoldings)
        implements ConfirmableRequest<DepartmentDeletionRequest> {
}
