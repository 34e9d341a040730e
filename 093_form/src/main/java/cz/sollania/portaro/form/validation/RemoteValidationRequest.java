package cz.sollania.portaro.form.validation;

import java.util.Map;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

/**
 * Single-field validation request; value may be null, fieldName and staticParams may not.
 */
@Data
@RequiredArgsConstructor
public class RemoteValidationRequest<T> {

    @NonNull
    private final String fieldName;

    @Nullable
    private final T value;

    @NonNull
    private final Map<String, Object> staticParams;
    /**
     * Id of the object whose field is validated (e.g. the user whose ISIC card is checked), if any.
     */
    @Nullable
    private String id;

    public String fieldName() {
        return fieldName;
    }

    public @Nullable T value() {
        return value;
    }

    public @Nullable String id() {
        return id;
    }

}
