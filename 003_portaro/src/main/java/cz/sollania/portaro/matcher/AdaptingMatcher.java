/*
 * Matches a source value by first converting it to the target type and then applying the target
 * matcher to the result. A null conversion result either fails the match or throws, depending on
 * throwWhenNullConvertedTarget. The description is built from the target matcher.
 */
package cz.sollania.portaro.matcher;

import cz.sollania.portaro.commons.convert.ConversionException;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;

/**
 * Pomocí konvertoru transformuje se SOURCE na TARGET a na tento se posléze aplikuje matcher.
 */
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class AdaptingMatcher<SOURCE, TARGET> implements DescriptedMatcher<SOURCE>, DelegatingMatcher<SOURCE, TARGET> {
    @NonNull Converter<SOURCE, TARGET> converter;
    /**
     * Pokud hodnota {@code TARGET} bude {@code null}, nastavením této konfigurace {@code TRUE} vzníkne výjimka.
     */
    boolean throwWhenNullConvertedTarget;
    @NonNull Matcher<TARGET> targetMatcher;

    @Override
    public Optional<String> description() {
        return Optional.of(toString());
    }

    @Override
    public Matcher<TARGET> target() {
        return targetMatcher;
    }

    @Override
    public String toString() {
        // With a target whose text is "X" this gives "-> [X]"; description() reuses it.
        return "-> [%s]".formatted(targetMatcher);
    }

    @Override
    public boolean matches(SOURCE source) {
        TARGET target = converter.convert(source);
        // A null target never reaches targetMatcher; the source is reported as not matching unless
        // the flag asks for an exception.
        if (target == null) {
            if (throwWhenNullConvertedTarget) {
                throw new ConversionException("Source %s converted to null, cannot resolve in target matcher %s".formatted(source, targetMatcher));
            }
            return false;
        }
        return targetMatcher.matches(target);
    }
}
