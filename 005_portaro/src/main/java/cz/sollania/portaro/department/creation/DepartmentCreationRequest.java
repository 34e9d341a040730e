/*
 * Record bound to the department-creation form. Each component is shown through a labelled editor
 * with its own validation constraints, and the form submits to /api/departments. The class
 * annotation refers to a bean named departmentCreationRequestDefaulter. The nested defaulter fills
 * in the parent department when the user can edit exactly one department.
 */
package cz.sollania.portaro.department.creation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.With;

@Form(id = "departmentCreationRequest", title = "{department.creation.title}")
@FormSubmit(path = "/api/departments")
@AfterRequiredValidationViolation(bean = "departmentCreationRequestDefaulter")
public record DepartmentCreationRequest(

        @FormPropertyLabel("{department.ParentDepartment}")
        @SingleAcceptableEditor(valuesSourceBean = "editableDepartmentsAuthenticatedContextualProvider", switchToInlineModeThreshold = 1, visibleIfSingleValue = true)
        @NotNull
        @With
        Department parentDepartment,

        @FormPropertyLabel("{commons.nazev}")
        @TextEditor
        @NotBlank
        @Size(min = 4, max = 40)
        String name,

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

) {

    @RequiredArgsConstructor
    public static class DepartmentCreationRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<DepartmentCreationRequest> {

        private final @NonNull AuthenticatedContextualProvider<Department, List<Department>> editableDepartmentsAuthenticatedContextualProvider;
        
        @Override
        public DepartmentCreationRequest modify(DepartmentCreationRequest formObject, Department ctx, UserAuthentication currentAuth) {
            // Acts only when no parent was chosen, so a user's selection is never overwritten.
            if (formObject.parentDepartment() == null) {
                List<Department> acceptableParentDepartments = editableDepartmentsAuthenticatedContextualProvider.getOn(currentAuth, ctx);
                // With zero candidates or several, the request comes back unchanged and the parent
                // stays missing. With exactly one candidate, that department becomes the parent.
                if (acceptableParentDepartments.size() == 1) {
                    // Records are immutable, so the local variable is rebound to the modified copy
                    // that is returned.
                    formObject = formObject.withParentDepartment(acceptableParentDepartments.getFirst());
                }
            }
            return formObject;
        }
        
    }

}
