/*
 * Remote validation request that also carries the whole form model, so a check on one field can
 * look at the other fields; fieldName, value and staticParams are passed to the parent unchanged.
 */
package cz.sollania.portaro.form.validation;

import java.util.Map;
import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.lang.Nullable;

public class ModelRemoteValidationRequest<FIELD, MODEL> extends RemoteValidationRequest<FIELD> {

    @NonNull
    @Getter
    private final MODEL formModel;

    public ModelRemoteValidationRequest(@NonNull String fieldName, @Nullable FIELD value, @NonNull Map<String, Object> staticParams, @NonNull MODEL formModel) {
        super(fieldName, value, staticParams);
        // The value may be null, but a null fieldName, staticParams or formModel is rejected with
        // NullPointerException.
        Objects.requireNonNull(fieldName, "fieldName is marked non-null but is null");
        Objects.requireNonNull(staticParams, "staticParams is marked non-null but is null");
        Objects.requireNonNull(formModel, "formModel is marked non-null but is null");
        this.formModel = formModel;
    }

    public MODEL formModel() {
        return formModel;
    }

}
