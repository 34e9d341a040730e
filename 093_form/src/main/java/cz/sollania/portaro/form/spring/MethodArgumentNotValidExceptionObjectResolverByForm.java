/*
 * Turns a Spring MethodArgumentNotValidException into an optional form package. It follows the
 * same path as the BindException resolver: it takes the target of the exception's binding result
 * and all of its errors and hands both to the injected ValidationErrorFormResolver, ignoring the
 * request.
 */
package cz.sollania.portaro.form.spring;

import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.web.exception.ExceptionObjectResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;

@RequiredArgsConstructor
public class MethodArgumentNotValidExceptionObjectResolverByForm implements ExceptionObjectResolver<MethodArgumentNotValidException> {

    @NonNull private final ValidationErrorFormResolver<ObjectError> bindingResultFormResolver;

    @Override
    public Optional<SubmittingFormPackage<?>> resolve(MethodArgumentNotValidException exception, HttpServletRequest request) {
        BindingResult bindingResult = exception.getBindingResult();
        // A missing target fails here with a NullPointerException naming the binding result,
        // instead of returning empty. Callers therefore get an exception rather than a fallback
        // for target-less results.
        Object formObject = Objects.requireNonNull(bindingResult.getTarget(),
                "Target of failed binding result is null (exception %s)".formatted(bindingResult));
        return bindingResultFormResolver.resolve(formObject, bindingResult.getAllErrors());
    }

}
