package cz.sollania.portaro.commons.barcode;

import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Contract shared by all barcode formats; callers pass the bare code without any wrapping prefix
 * or suffix.
 */
public interface BarCodeValidator {

    String getTypeName();

    /**
     * Metoda pro validaci čístého čárového kódu (bez prefixů a sufixů typu 'CODE://[]' a podobně)
     *
     * @param code Validovaný kód
     * @return Indikace zda je kód validní
     */
    boolean isValid(@NonNull String code);

    /**
     * Metoda pro výjimkovou validaci čístého čárového kódu (bez prefixů a sufixů typu 'CODE://[]' a podobně)
     *
     * @param code Validovaný kód
     * @throws InvalidBarCodeException Pokud není předaný kód validní
     */
    default void throwIfInvalid(@NonNull String code) throws InvalidBarCodeException {
        // Reuses isValid, so implementations only decide validity and get the exception for free.
        if (!isValid(code)) {
            throw new InvalidBarCodeException("Given string '%s' is not valid %s barcode".formatted(code, getTypeName()));
        }
    }

    /**
     * Varianta metody pro vypuštění nadbytečných číslic za validní částí kódu (v případě, že řetězec obsahuje kontrolní součet za
     * očekávaným kódem)
     */
    String trimToValidLength(@NonNull String code) throws InvalidBarCodeException;

    int getCodeOverallLengthIncludingPotentialChecksumDigits();

    int getCodeValidLengthWithoutCheckDigit();

    String getEditorValidationPattern();

    /**
     * Metoda pro provedení transformací příchozího řetězce na "validní" řetězce použitelné a akceptovatelné v rámci všech
     * navazujících procesů
     */
    default List<String> getAllValidVariants(@NonNull String code) {
        // Invalid input yields an empty list; valid input yields the code itself plus its trimmed
        // form, collapsed to one entry when trimming changes nothing.
        if (isValid(code)) {
            return Stream.of(code, trimToValidLength(code)).distinct().toList();
        } else {
            return List.of();
        }
    }

    /**
     * Po validaci předaného čárového kódu se vrátí kód bez vzbtečného kontrolního součtu
     */
    default String trimIfValidOrLetAsIs(@NonNull String code) {
        // Trimming only happens after validation, so trimToValidLength never throws here and
        // invalid input is returned unchanged.
        if (isValid(code)) {
            return trimToValidLength(code);
        } else {
            return code;
        }
    }

}
