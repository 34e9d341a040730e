/*
 * Carries the department edit form and the values submitted from it. The form annotations set its
 * id and title, and a submit path built from the edited department's id. They also name a bean
 * that supplies the whitelisted and required fields. Bean Validation constraints bound the values,
 * @With adds copy-with methods and @FieldNameConstants adds field-name constants.
 * DefaultDepartmentUpdater reads the name, order, parent, flags and sigla from it.
 */
package cz.sollania.portaro.department.editation;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.editor2.annotation.FieldsWhiteList;
import cz.sollania.portaro.formannotation.annotations.formfield.RequiredFormFields;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.With;
import lombok.experimental.FieldNameConstants;

@Form(
        id = "departmentEditationRequest",
        title = "{commons.Uprava}"
)
@FormSubmit(path = "/api/departments/#{formObject.department.id}")
@FieldsWhiteList(bean = "departmentEditationRequestRequiredPropsProvider", resolveOnlyExplicitlyInvolved = false)
@RequiredFormFields(bean = "departmentEditationRequestRequiredPropsProvider", resolveOnlyExplicitlyInvolved = true)
@With
@FieldNameConstants
public record DepartmentEditationRequest(
        Boolean confirmed,
        @NotNull Department department,
        @FormPropertyLabel("{department.ParentDepartment}")
        @RequiredFormFields.Involve
        @SingleAcceptableEditor(valuesSourceBean = "departmentEditationAllowedParentDepartmentsResolver", switchToInlineModeThreshold = 1, visibleIfSingleValue = true)
        Department parentDepartment,
        @FormPropertyLabel("{commons.nazev}")
        @TextEditor
        @NotBlank
        @Size(min = 3, max = 40)
        String name,
        @FormPropertyLabel("{commons.Poradi}")
        @NumberEditor
        @RequiredFormFields.Involve
        @Min(0L)
        Integer order,
        @FormPropertyLabel("{department.Exemplarable}")
        @BooleanEditor
        @NotNull
        Boolean exemplarable,
        @FormPropertyLabel("{department.Online}")
        @BooleanEditor
        @NotNull
        Boolean online,
        @FormPropertyLabel("{department.Central}")
        @BooleanEditor
        @NotNull
        Boolean central,
        @FormPropertyLabel("{department.Sigla}")
        @TextEditor
        @Size(min = 6, max = 6)
        @NullableNotBlank
        String sigla
) implements ConfirmableRequest<DepartmentEditationRequest> {
}
