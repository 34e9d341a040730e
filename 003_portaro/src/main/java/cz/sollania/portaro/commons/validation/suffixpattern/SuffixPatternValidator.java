/*
 * A Bean Validation check that a String ends with one of the suffixes listed in its SuffixPattern
 * annotation. initialize stores the annotation, isValid checks against it, and formatErrorMessage
 * builds a localized message from the same annotation.
 */
package cz.sollania.portaro.commons.validation.suffixpattern;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import jakarta.annotation.Nullable;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.List;

import org.springframework.util.Assert;

public class SuffixPatternValidator implements ConstraintValidator<SuffixPattern, String> {
    @Nullable
    private SuffixPattern constraintAnnotation;

    @Override
    public void initialize(SuffixPattern constraintAnnotation) {
        this.constraintAnnotation = constraintAnnotation;
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // These asserts fail if isValid runs before initialize has stored the annotation.
        Assert.notNull(constraintAnnotation, "Annotation must not be null!");
        Assert.notNull(constraintAnnotation.suffixes(), "Suffixes must not be null!");
        Assert.notNull(constraintAnnotation.message(), "Message must not be null!");
        List<String> suffixes = List.of(constraintAnnotation.suffixes());
        // Null never matches and fails. An empty-string suffix in the list lets every non-null
        // value pass.
        if (value != null) {
            for (String suffix : suffixes) {
                if (value.endsWith(suffix)) {
                    return true;
                }
            }
        }
        // The default violation is dropped and replaced by one that lists the allowed suffixes,
        // for example "Suffix is not from allowed list! [.jpg,.png]".
        context.disableDefaultConstraintViolation();
        context.buildConstraintViolationWithTemplate(
            "Suffix is not from allowed list! " + formatSuffixes(constraintAnnotation.suffixes()))
            .addConstraintViolation();
        return false;
    }

    /**
     * Joins the annotation message, treated as a curly-brace template, with native text "! [...]"
     * that lists the suffixes.
     */
    public static Text formatErrorMessage(SuffixPattern annotation) {
        return MultiText.ofTexts(
            Texts.ofCurlyBracesFormat(annotation.message()),
            Texts.ofNative("! " + formatSuffixes(annotation.suffixes()))
        );
    }

    private static String formatSuffixes(String[] suffixes) {
        return "[" + String.join(",", suffixes) + "]";
    }
}
