/*
 * Maps a ConstraintViolationException to an optional form package. It first finds the single bean
 * that all violations were reported on, then passes that bean and every violation to the injected
 * ValidationErrorFormResolver. When the violations concern several distinct beans, no form object
 * can be chosen and the result is empty.
 */
package cz.sollania.portaro.form.spring;

import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.web.exception.ExceptionObjectResolver;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ConstraintViolationExceptionObjectResolverByForm implements ExceptionObjectResolver<ConstraintViolationException> {

    @NonNull private final ValidationErrorFormResolver<ConstraintViolation<?>> constraintViolationFormResolver;

    @Override
    public Optional<SubmittingFormPackage<?>> resolve(ConstraintViolationException exception, HttpServletRequest request) {
        Set<ConstraintViolation<?>> constraintViolations = exception.getConstraintViolations();
        Optional<Object> violatedObject = findViolatedObject(constraintViolations);
        if (violatedObject.isEmpty()) {
            return Optional.empty();
        }
        Object formObject = violatedObject.get();
        return constraintViolationFormResolver.resolve(formObject, constraintViolations);
    }

    /**
     * Beans are compared with equals through distinct, so equal leaf beans count as one object. A
     * set of violations on one bean gives that bean. Callers must pass at least one violation:
     * with an empty set the list is empty and get(0) throws IndexOutOfBoundsException.
     */
    public static Optional<Object> findViolatedObject(Set<ConstraintViolation<?>> constraintViolations) {
        List<Object> validatedObjects = constraintViolations.stream()
                .map(ConstraintViolation::getLeafBean)
                .distinct()
                .toList();
        if (validatedObjects.size() > 1) {
            // Violations of more than one object
            return Optional.empty();
        }
        return Optional.of(validatedObjects.get(0));
    }



}
