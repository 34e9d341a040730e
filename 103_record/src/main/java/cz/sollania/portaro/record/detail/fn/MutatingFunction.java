package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Set;
import java.util.function.Function;

import lombok.NonNull;

/**
 * Function type which produces new value originating in the target field type's own fond. Eg {@link Replace}
 */
public interface MutatingFunction<RES extends FieldValue<?, ?>> extends ResolvableFunction<RES> {

    @Override
    @NonNull
    default Set<Fond> resolveOriginFonds (EditableFieldType<?> fieldType, Function<Formula<?>, @NonNull Set<Fond>> subformulasOriginFondsResolver) {
        // The result is attributed to the target field's own fond, whatever fonds the subformulas
        // come from.
        return Set.of(fieldType.getEffectiveFond());
    }

}
