package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.department.Department;

import lombok.NonNull;

/**
 * Commandová třída pro předdefinovanou hodnotu pole s jedním reprezentačním textem (label).
 * Je možné uložit pole, reprezentující label entity, které odkazovalo na neexistující entitu.
 */
@Deprecated
public record SinglelabeledPredefinedMissingRecordValueCommand(
        @NonNull String fieldLabel,
        @NonNull Department ctx
) implements RecordFieldValueCommand {
}
