/*
 * Builds a form package for showing again a form object whose submission failed validation, or
 * returns empty when that is not possible. The form object is first adapted for the current
 * department, and the factory must support the adapted object. The errors are then vetted against
 * the original object. The form is created from the adapted object and widened with fields when an
 * error is recoverable. It is then paired with its submit target and finally passed through the
 * package modifier. The department is read once and reused for every department-dependent step.
 */
package cz.sollania.portaro.form.spring;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.submit.FormSubmitTarget;
import cz.sollania.portaro.form.submit.FormSubmitTargetByFormObjectResolver;
import cz.sollania.portaro.object.DepartmentedObjectModifier;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;

import java.util.Collection;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ValidationErrorFormResolver<FIELD_ERROR> {

    @NonNull private final FormSubmitTargetByFormObjectResolver submitPathByFormObjectFactory;
    @NonNull private final DepartmentedObjectModifier formObjectModifier;
    @NonNull private final FormByFormObjectFactory formByFormObjectFactory;
    @NonNull private final Provider<Department> currentDepartmentProvider;
    @NonNull private final RecoverableErrorResolver<FIELD_ERROR> byFormRecoverableErrorPredicate;
    @NonNull private final TypedDepartmentedObjectModifier<SubmittingFormPackage<?>> formSubmitPackageModifier;

    public Optional<SubmittingFormPackage<?>> resolve(@NonNull Object originalFormObject,
                                                      @NonNull Collection<FIELD_ERROR> fieldErrors) {
        Department currentDepartment = currentDepartmentProvider.get();
        // The modified object drives form support, creation, submit target and the package. The
        // error checks below use the original object, which is the object the errors were reported
        // on.
        Object modifiedFormObject = formObjectModifier.modify(originalFormObject, currentDepartment);
        if (!formByFormObjectFactory.supports(modifiedFormObject)) {
            return Optional.empty();
        }
        // Because the support check runs first, an unsupported object returns empty before any
        // error is inspected. A single unrecoverable error among many also gives empty.
        if (byFormRecoverableErrorPredicate.hasAnyNotRecoverableError(originalFormObject, fieldErrors)) {
            // Validation error form cannot handle errors that cannot be recovered by automatical form generating
            return Optional.empty();
        }
        Form formSetting = formByFormObjectFactory.createFormByFormObject(modifiedFormObject, currentDepartment);
        // After the previous check every error is recoverable, so this is true exactly when at
        // least one error exists. Example: two empty required fields make it true and fields are
        // added. An empty error collection keeps the base form unchanged.
        if (byFormRecoverableErrorPredicate.hasAnyErrorRecoverableByForm(originalFormObject, fieldErrors)) {
            formSetting = formByFormObjectFactory.addFieldsByFormObject(
                    formSetting, modifiedFormObject, currentDepartment);
        }
        FormSubmitTarget submitTarget = submitPathByFormObjectFactory.resolve(modifiedFormObject);
        SubmittingFormPackage<?> formPackage = new SubmittingFormPackage<>(
                formSetting,
                modifiedFormObject,
                submitTarget);
        // The modifier's result, not formPackage, is what gets returned.
        SubmittingFormPackage<?> modifiedFormPackage = formSubmitPackageModifier.modify(formPackage, currentDepartment);
        return Optional.of(modifiedFormPackage);
    }

}
