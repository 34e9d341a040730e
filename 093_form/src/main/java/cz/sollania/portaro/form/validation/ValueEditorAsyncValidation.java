package cz.sollania.portaro.form.validation;

import java.util.Map;

import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Vzdalena (asynchronni) validace hodnoty editoru: parametry obsahuji cestu validace
 * ("validationPathUrl") a staticke parametry; null polozky se klientovi neposilaji.
 */
@Value
public class ValueEditorAsyncValidation {

    @Nullable Boolean sendWholeForm;

    @Nullable Map<String, Object> additionalParameters;
}
