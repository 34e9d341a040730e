/*
 * Bean Validation validator for ExemplarRequest that requires content only in fields which are
 * both annotated @PotentiallyRequired and listed by a provider for the current department. The
 * provider is resolved per request, so the same request class can have different required fields
 * depending on its contents and the department. Failures are reported per field instead of as one
 * default violation.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.validation.ValidationUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.FieldsWhiteListResolverAllValuesProviderFactory;
import cz.sollania.portaro.form.editor2.annotation.PotentiallyRequired;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class AllExemplarRequestRequiredFieldsFilledValidator implements ConstraintValidator<AllExemplarRequestRequiredFieldsFilled, ExemplarRequest> {

    /**
     * Resolves, for a given request, a provider that yields field names per department.
     */
    @NonNull private final FieldsWhiteListResolverAllValuesProviderFactory<ExemplarRequest> editableExemplarRequestPropsProvider;
    @NonNull private final Provider<Department> currentDepartmentProvider;

    @Override
    public boolean isValid(ExemplarRequest fl, ConstraintValidatorContext context) {
        // The default violation is disabled, so only the per-field messages added through
        // setFieldFailedValidationToContextWithMessage are reported.
        context.disableDefaultConstraintViolation();
        // A null request passes, leaving null checks to other constraints.
        if (fl == null) return true;

        ContextualProvider<Department, List<String>> exemplarRequestPropsProvider = editableExemplarRequestPropsProvider.resolveProvider(fl);
        List<String> exemplarRequestVisibleFields = exemplarRequestPropsProvider.getOn(currentDepartmentProvider.get());
        // Only fields declared directly on ExemplarRequest are scanned, so annotated fields
        // inherited from a superclass are ignored.
        Set<String> declaredFieldNamesWithPotentiallyRequiredAnnotation = Arrays.stream(ExemplarRequest.class.getDeclaredFields())
                .filter(f -> f.isAnnotationPresent(PotentiallyRequired.class))
                .map(Field::getName)
                .collect(Collectors.toSet());
        // Keeps the intersection of the two sets. For example, annotated {a, b} and provided [b,
        // c] leave only b to be checked.
        declaredFieldNamesWithPotentiallyRequiredAnnotation.retainAll(exemplarRequestVisibleFields);
        // Each remaining field is checked for content, failures are written into the context, and
        // the overall result is returned.
        return ValidationUtils.HAS_CONTENT_VALIDATOR
                .validateFields(fl, declaredFieldNamesWithPotentiallyRequiredAnnotation)
                .setFieldFailedValidationToContextWithMessage(context)
                .isValid();

    }

}
