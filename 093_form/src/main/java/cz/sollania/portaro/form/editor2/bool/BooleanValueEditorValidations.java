/*
 * Immutable set of validation constraints for a boolean editor. A null field means the constraint
 * is not set, and each getter wraps its value in Optional.
 */
package cz.sollania.portaro.form.editor2.bool;

import cz.sollania.portaro.form.editor2.ValueEditorValidations;
import cz.sollania.portaro.form.validation.ValueEditorAsyncValidation;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.With;

@Getter
@With
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"required", "async", "assertTrue", "assertFalse"})))
@EqualsAndHashCode
@ToString
public final class BooleanValueEditorValidations implements ValueEditorValidations {

    private final Boolean required;
    private final ValueEditorAsyncValidation async;
    // The resolver sets this field and assertFalse only to true or null.
    private final Boolean assertTrue;
    private final Boolean assertFalse;

    // All four constraints are null, which is the same as having no constraints.
    public static BooleanValueEditorValidations getEmptyValidations() {
        return new BooleanValueEditorValidations(null, null, null, null);
    }

    @Override
    public Optional<Boolean> getRequired() {
        return Optional.ofNullable(required);
    }

    @Override
    public Optional<ValueEditorAsyncValidation> getAsync() {
        return Optional.ofNullable(async);
    }

    // These two getters are not interface overrides; only code that knows the boolean type can
    // read the assert flags.
    public Optional<Boolean> getAssertTrue() {
        return Optional.ofNullable(assertTrue);
    }

    public Optional<Boolean> getAssertFalse() {
        return Optional.ofNullable(assertFalse);
    }

}
