/*
 * Holds the validation settings of a date editor as an immutable value: a required flag, an async
 * check, and optional providers for the earliest and latest allowed instant. With-methods return
 * changed copies, and getters report unset fields as empty Optionals.
 */
package cz.sollania.portaro.form.editor2.date;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;
import cz.sollania.portaro.form.validation.ValueEditorAsyncValidation;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.With;

@Value
@With
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "required", "async", "minDateProvider", "maxDateProvider",
}))
public class DateValueEditorValidations implements ValueEditorValidations {

    public static DateValueEditorValidations getEmptyValidations() {
        // Every field is null, so each getter returns an empty Optional.
        return new DateValueEditorValidations(null, null, null, null);
    }

    Boolean required;
    ValueEditorAsyncValidation async;

    @JsonIgnore
    Provider<Instant> minDateProvider;

    @JsonIgnore
    Provider<Instant> maxDateProvider;

    @Override
    public Optional<Boolean> getRequired() {
        return Optional.ofNullable(this.required);
    }

    @Override
    public Optional<ValueEditorAsyncValidation> getAsync() {
        return Optional.ofNullable(this.async);
    }

    public Optional<Instant> getMinDate() {
        // Calls the provider on every invocation, so the bound may differ between calls; a
        // provider returning null also yields empty.
        return Optional.ofNullable(this.minDateProvider).map(Provider::get);
    }

    public Optional<Instant> getMaxDate() {
        return Optional.ofNullable(this.maxDateProvider).map(Provider::get);
    }

}
