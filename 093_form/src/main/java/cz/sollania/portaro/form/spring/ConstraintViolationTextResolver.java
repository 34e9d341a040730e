/*
 * Converts a ConstraintViolationException into one localizable Text. With no violations it falls
 * back to the exception message; otherwise it sorts the violations and joins their texts.
 */
package cz.sollania.portaro.form.spring;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;

import java.util.Comparator;

import org.springframework.core.convert.converter.Converter;

/**
 * User text of a bean validation failure: each violation as "property: message", joined by
 * semicolons. A message given as "{code}" is the text of that code.
 */
public class ConstraintViolationTextResolver implements Converter<ConstraintViolationException, Text> {

    @Override
    public Text convert(ConstraintViolationException exception) {
        // A null or empty violation set, as in an exception built from a message only, gives a
        // text of the exception message instead.
        if (exception.getConstraintViolations() == null || exception.getConstraintViolations().isEmpty()) {
            return Texts.ofNativeOrEmpty(exception.getMessage());
        }
        // Sorting by path and then by message gives the same output for the same violations,
        // because the violation set has no defined order.
        return MultiText.ofTexts(exception.getConstraintViolations().stream()
                .sorted(Comparator.comparing(this::path).thenComparing(ConstraintViolation::getMessage))
                .map(this::violationText)
                .toList()).withDelimiter("; ");
    }

    private String path(ConstraintViolation<?> violation) {
        // A null path counts as empty, so such violations sort before all others and show their
        // message with no prefix.
        return violation.getPropertyPath() == null ? "" : violation.getPropertyPath().toString();
    }

    private Text violationText(ConstraintViolation<?> violation) {
        Text message = Texts.ofCurlyBracesFormat(violation.getMessage());
        // For example, path name with message must not be blank gives name: must not be blank,
        // with the message put in at the {} placeholder.
        return path(violation).isEmpty() ? message : MultiText.ofTexts(path(violation) + ": {}", message);
    }
}
