/*
 * Converts field codes between the prefixed form and plain or zero-padded numbers, where the
 * prefix is the authority or document number prefix from FieldTypeId. fieldCodeTo does the shared
 * parsing. The public methods differ in what they map the number to and in whether a bad code
 * throws or gives an empty Optional.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public class FieldHelper {

    public static String fieldCodeToMarc21Tag(@NonNull String prefixedCode) {
        // For a code made of a known prefix followed by 7, the number 7 is padded to the tag 007.
        Function<Integer, String> fn = (fieldNumber) -> FieldHelper.toNumber3Char(String.valueOf(fieldNumber));
        return fieldCodeTo(prefixedCode, fn)
            .orElseThrow(() -> new IllegalArgumentException("Invalid field code: %s".formatted(prefixedCode)));
    }

    public static Integer fieldCodeToNumber(@NonNull String prefixedCode) {
        return fieldCodeToNumberOpt(prefixedCode)
            .orElseThrow(() -> new IllegalArgumentException("Invalid field code: %s".formatted(prefixedCode)));
    }

    public static Optional<Integer> fieldCodeToNumberOpt(@NonNull String prefixedCode) {
        return fieldCodeTo(prefixedCode, Function.identity());
    }

    private static <E> Optional<E> fieldCodeTo(@NonNull String prefixedCode, Function<Integer, E> fn) {
        Optional<String> authorityCode = StringUtil.removePrefixOpt(prefixedCode, FieldTypeId.NEW_AUTHORITY_NUMBER_PREFIX);
        Optional<String> documentCode = StringUtil.removePrefixOpt(prefixedCode, FieldTypeId.NEW_DOCUMENT_NUMBER_PREFIX);
        // The authority prefix wins if both prefixes can be removed. A code with neither prefix,
        // or with a remainder that is not a valid integer, yields empty.
        Optional<String> restOfCode = authorityCode.or(() -> documentCode);
        if (restOfCode.isPresent()) {
            String code = restOfCode.get();
            if (StringToIntegerConverter.isValidInteger(code)) {
                Integer fieldNumber = StringToIntegerConverter.strict().convert(code);
                return Optional.of(fn.apply(fieldNumber));
            }
        }
        return Optional.empty();
    }

    public static String toNumber3Char(@NonNull String number) {
        return StringUtil.prependToSize(number, '0', 3);
    }

    /**
     * Reverses the padding by parsing strictly, so 007 becomes 7.
     */
    public static String fromNumber3Char(@NonNull String number3Char) {
        Integer number = StringToIntegerConverter.strict().convert(number3Char);
        return String.valueOf(number);
    }

    public static String convertLegacyCodeToNewPrefixedCode(@NonNull String code,
                                                            @Nullable Provider<Boolean> recordIsAuthorityResolver) {
        // Codes that already have a prefix, and codes that are not numeric, come back unchanged,
        // so applying this method twice gives the same result.
        if (code.startsWith(FieldTypeId.NEW_DOCUMENT_NUMBER_PREFIX) ||
            code.startsWith(FieldTypeId.NEW_AUTHORITY_NUMBER_PREFIX)) {
            return code; // nothing to convert
        }
        if (StringToIntegerConverter.isValidInteger(code)) {
            // numeric code -> new format
            boolean isAuthority = (recordIsAuthorityResolver != null) && recordIsAuthorityResolver.get();
            return (isAuthority ? FieldTypeId.NEW_AUTHORITY_NUMBER_PREFIX : FieldTypeId.NEW_DOCUMENT_NUMBER_PREFIX) + code;
        }
        return code;
    }

    public static boolean anyFieldContainsSameValue(List<Field<?>> fields, Field<?> referenceField) {
        // Returns false for an empty list; otherwise it returns true as soon as one field reports
        // hasSameValue against the reference.
        return fields.stream().anyMatch(field -> field.hasSameValue(referenceField));
    }
}
