package cz.sollania.portaro.form.spring;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;

import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;

/**
 * User text of a bean validation failure: each violation as "property: message", joined by
 * semicolons.
 */
public class ConstraintViolationTextResolver implements Converter<ConstraintViolationException, Text> {

    @Override
    public Text convert(ConstraintViolationException exception) {
        if (exception.getConstraintViolations() == null || exception.getConstraintViolations().isEmpty()) {
            return Texts.ofNativeOrEmpty(exception.getMessage());
        }
        return Texts.ofNative(exception.getConstraintViolations().stream()
                .map(this::violationText)
                .sorted()
                .collect(Collectors.joining("; ")));
    }

    private String violationText(ConstraintViolation<?> violation) {
        String path = violation.getPropertyPath() == null ? "" : violation.getPropertyPath().toString();
        return path.isEmpty() ? violation.getMessage() : path + ": " + violation.getMessage();
    }
}
