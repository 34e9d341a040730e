/*
 * Chains three steps: the format validator, then an optional modifier named by
 * BeforeRequiredValidation on the form's class, then the required-field validator. Each step
 * receives the object the previous step returned, so a modifier can fill in or replace values
 * before required fields are checked. A ConstraintViolationException from either validator stops
 * the chain, and later steps do not run.
 */
package cz.sollania.portaro.form.validation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;

import jakarta.validation.ConstraintViolationException;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;

/**
 * Introduces {@link BeforeRequiredValidation} annotation to adhoc AdhocValidator
 */
@RequiredArgsConstructor
public class BeforeRequiredSupportingAdhocValidator implements AdhocValidator {

    @NonNull
    private final AdhocValidator formatValidator;

    @NonNull
    private final AdhocValidator requiredValidator;

    @NonNull
    private final BeanFactory applicationContext;

    @NonNull
    private final Supplier<UserAuthentication> currentAuthSupplier;

    @Override
    public <FORM_OBJECT> FORM_OBJECT validate(@NonNull FORM_OBJECT formObject, @NonNull Department ctx) throws ConstraintViolationException {
        // Both arguments are checked up front, so a null fails with NullPointerException before
        // either validator runs.
        Objects.requireNonNull(formObject, "formObject is marked non-null but is null");
        Objects.requireNonNull(ctx, "ctx is marked non-null but is null");

        formObject = formatValidator.validate(formObject, ctx);

        // Runs only once formatValidator has returned without throwing, and before
        // requiredValidator, so fields the modifier sets are seen by the required check.
        formObject = modifyBeforeRequiredValidation(formObject, ctx);

        formObject = requiredValidator.validate(formObject, ctx);

        return formObject;
    }

    private <FORM_OBJECT> FORM_OBJECT modifyBeforeRequiredValidation(FORM_OBJECT formObject, Department ctx) {
        Optional<BeforeRequiredValidation> annotation = AnnotationUtil.findClassLevelAnnotation(formObject, BeforeRequiredValidation.class);
        if (annotation.isEmpty()) {
            return formObject;
        }

        // The bean is looked up by name each call; an unknown name or a bean of the wrong type
        // fails at runtime. A modifier that needs the sign-in gets the current one.
        Object objectModifier = applicationContext.getBean(annotation.get().bean());
        // The authentication is fetched only for modifiers that take it; a bean implementing both
        // interfaces goes this way because it is tested first.
        if (objectModifier instanceof TypedAuthenticatedContextualObjectModifier authenticatedModifier) {
            return (FORM_OBJECT) authenticatedModifier.modify(formObject, ctx, currentAuthSupplier.get());
        }
        return ((TypedDepartmentedObjectModifier<FORM_OBJECT>) objectModifier).modify(formObject, ctx);
    }

}
