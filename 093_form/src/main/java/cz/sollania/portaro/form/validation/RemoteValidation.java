package cz.sollania.portaro.form.validation;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Vzdalena validace volana na dane ceste se statickymi parametry (napr. id editovaneho uzivatele).
 * Nemenna: addStaticParam vraci novou instanci.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class RemoteValidation {

    public static final String VALIDATION_PATH_URL_PARAM = "validationPathUrl";

    @NonNull
    private final String path;

    @NonNull
    private final Map<String, Object> staticParams;

    public static RemoteValidation getEmptyValidation(@NonNull String path) {
        return new RemoteValidation(path, Map.of());
    }

    public RemoteValidation addStaticParam(@NonNull String name, Object value) {
        Map<String, Object> params = new LinkedHashMap<>(staticParams);
        params.put(name, value);
        return new RemoteValidation(path, params);
    }

    /**
     * Stejny tvar jako u anotace RemoteValidator: cesta pod "validationPathUrl", pak staticke parametry.
     */
    public ValueEditorAsyncValidation toValueEditorAsyncValidation() {
        Map<String, Object> additionalParameters = new LinkedHashMap<>();
        additionalParameters.put(VALIDATION_PATH_URL_PARAM, path);
        additionalParameters.putAll(staticParams);
        return new ValueEditorAsyncValidation(null, additionalParameters);
    }
}
