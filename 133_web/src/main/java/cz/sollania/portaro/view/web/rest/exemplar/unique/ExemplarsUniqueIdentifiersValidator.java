/*
 * Bean Validation check that fails an exemplar request when any exemplar built from it is not
 * reported unique on access number, signature or bar code. The injected converter first turns the
 * request into exemplars. Each exemplar is then checked field by field through
 * ExemplarValidator.isUnique against the current department. The failing exemplars are listed in a
 * violation attached to the identifiers property.
 */
package cz.sollania.portaro.view.web.rest.exemplar.unique;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.validation.ValidationUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.edit.ExemplarValidator;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequest;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class ExemplarsUniqueIdentifiersValidator implements ConstraintValidator<ExemplarsUniqueIdentifiers, ExemplarRequest> {

    @NonNull
    private final Converter<ExemplarRequest, List<Exemplar>> exemplarRequestToExemplarsConverter;
    @NonNull
    private final ExemplarValidator exemplarValidator;
    @NonNull
    private final Provider<Department> currentDepartmentProvider;

    @Override
    public boolean isValid(ExemplarRequest exemplarRequest, ConstraintValidatorContext constraintValidatorContext) {
        // Suppressing the default violation leaves only the custom identifiers message below, and
        // the passing paths add no violation at all.
        constraintValidatorContext.disableDefaultConstraintViolation();
        // With no request or no identifiers there is nothing to compare, so the constraint passes.
        if (Objects.isNull(exemplarRequest) || Objects.isNull(exemplarRequest.identifiers()) || exemplarRequest.identifiers().isEmpty()) {
            return true;
        }
        List<Exemplar> exemplars = exemplarRequestToExemplarsConverter.convert(exemplarRequest);
        if (Objects.isNull(exemplars) || exemplars.isEmpty()) {
            return true;
        }
        if (doExemplarsContainNonUniqueIds(exemplars)) {
            // The checks run again here to build the message list: anyMatch stops at the first
            // failure, but the filter re-checks every exemplar.
            ValidationUtils.setFieldFailedValidationToContextWithMessage("identifiers", constraintValidatorContext, "Exemplars contains non unique ids: %s".formatted(getExemplarsWithNonUniqueIds(exemplars)));
            return false;
        }
        return true;
    }

    private boolean doExemplarsContainNonUniqueIds(List<Exemplar> exemplars) {
        return exemplars.stream().anyMatch(Predicate.not(this::hasExemplarUniqueIds));
    }

    private List<Exemplar> getExemplarsWithNonUniqueIds(List<Exemplar> exemplars) {
        return ListUtil.filter(exemplars, Predicate.not(this::hasExemplarUniqueIds));
    }

    /**
     * All three lookups run even after one fails, and the department is fetched anew for each, so
     * an exemplar passes only when every field is unique.
     */
    private boolean hasExemplarUniqueIds(Exemplar exemplar) {
        boolean accessNumberIsUnique = this.exemplarValidator.isUnique(exemplar, "accessNumber", exemplar.getAccessNumber(), this.currentDepartmentProvider.get());
        boolean signatureIsUnique = this.exemplarValidator.isUnique(exemplar, "signature", exemplar.getSignature(), this.currentDepartmentProvider.get());
        boolean barCodeIsUnique = this.exemplarValidator.isUnique(exemplar, "barCode", exemplar.getBarCode(), this.currentDepartmentProvider.get());
        return accessNumberIsUnique && signatureIsUnique && barCodeIsUnique;
    }

}
