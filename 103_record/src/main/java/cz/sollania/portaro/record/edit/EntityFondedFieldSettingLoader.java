/*
 * Builds per-fond field settings from every fonded field type row that the provider returns. Each
 * call scans all rows and keeps only those matching the fond, or the field type, that was asked
 * for. A LinkedHashMap keeps the rows' order, and putIfAbsent keeps the first row for each key.
 * Every setting value carries a FieldSettingId of its fond and field type as its origin.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Field settings built from the fonded field type rows (styles): the rows of a fond are its effective settings.
 * The first row of a field type in a fond wins.
 */
@RequiredArgsConstructor
public class EntityFondedFieldSettingLoader implements FondedFieldSettingLoader {

    @NonNull private final AllValuesProvider<FondedFieldTypeEntity> fondedFieldTypeEntityLoader;
    /**
     * Only the by-field-type lookup uses this, to turn each matching row's fond id into the Fond
     * that serves as the map key.
     */
    @NonNull private final ByIdLoadable<Fond, Integer> fondLoader;

    @Override
    public Map<FieldTypeId, FieldSettings> getFieldTypedByEffectiveFond(@NonNull Fond fond) {
        Map<FieldTypeId, FieldSettings> result = new LinkedHashMap<>();
        for (FondedFieldTypeEntity entity : fondedFieldTypeEntityLoader.getAll()) {
            // The match is exact: rows of parent or other fonds are not merged into this fond's
            // result.
            if (entity.fondId().equals(fond.getId())) {
                // If two rows name the same field type in this fond, the later one is ignored.
                result.putIfAbsent(entity.fieldTypeId(), toSettings(fond, entity));
            }
        }
        return result;
    }

    @Override
    public Map<Fond, FieldSettings> getEffectiveFondedByFieldTypeId(@NonNull FieldTypeId fieldTypeId) {
        Map<Fond, FieldSettings> result = new LinkedHashMap<>();
        for (FondedFieldTypeEntity entity : fondedFieldTypeEntityLoader.getAll()) {
            if (entity.fieldTypeId().equals(fieldTypeId)) {
                // The fond is loaded once per matching row, and two rows of one fond collapse into
                // one entry.
                Fond fond = fondLoader.getById(entity.fondId());
                result.putIfAbsent(fond, toSettings(fond, entity));
            }
        }
        return result;
    }

    private static FieldSettings toSettings(@NonNull Fond fond, @NonNull FondedFieldTypeEntity entity) {
        // Only display type, requirement, order and force search subject come from the row.
        // Constraints are always NO_CONSTRAINTS and the last tracked value is always empty.
        FieldSettingId origin = new FieldSettingId(fond, entity.fieldTypeId());
        return new FieldSettings(
                new OriginTracker<>(entity.fieldDisplayType(), origin),
                new OriginTracker<>(entity.fieldRequirementType(), origin),
                new OriginTracker<>(entity.order(), origin),
                new OriginTracker<>(FieldSettings.NO_CONSTRAINTS, origin),
                new OriginTracker<>(Optional.empty(), origin),
                entity.fieldForceSearchSubject()
        );
    }
}
