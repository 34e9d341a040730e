/*
 * Turns a Spring BindException into an optional form package. It takes the binding result's target
 * object and all of its errors and hands both to the injected ValidationErrorFormResolver. The
 * request parameter is not used.
 */
package cz.sollania.portaro.form.spring;

import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.web.exception.ExceptionObjectResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;

@RequiredArgsConstructor
public class BindExceptionObjectResolverByForm implements ExceptionObjectResolver<BindException> {

    @NonNull private final ValidationErrorFormResolver<ObjectError> bindingResultFormResolver;

    @Override
    public Optional<SubmittingFormPackage<?>> resolve(BindException exception, HttpServletRequest request) {
        BindingResult bindingResult = exception.getBindingResult();
        // A binding result without a target fails here with a NullPointerException whose message
        // includes the binding result. It does not yield an empty Optional.
        Object formObject = Objects.requireNonNull(bindingResult.getTarget(),
                "Target of failed binding result is null (exception %s)".formatted(bindingResult));
        return bindingResultFormResolver.resolve(formObject, bindingResult.getAllErrors());
    }

}
